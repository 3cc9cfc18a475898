/*
 * Shows a full-screen dropdown of classification beans, drawing each row yellow with a check mark
 * when its checkSelect flag is set. The popup never changes those flags. A row tap only forwards
 * its position to the SelectListener, so the caller updates the beans in the shared list and then
 * calls refresh to redraw. Tapping the backdrop layout dismisses the popup, and every dismissal,
 * whether by backdrop, back key or dismiss(), reaches the DismissListener.
 */
package com.rendanix.aoyuandata.common.widget.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.bean.business.GoodClassifyBean;

import java.util.List;

public class ClassifyPopup {

    private Context context;
    private int selectedIndex;
    private List<GoodClassifyBean> classes;
    private PopupWindow popup;
    private RecyclerView recyclerView;
    private HeaderFooterAdapter adapter;
    private LinearLayout layout;
    private SelectListener selectListener;
    private DismissListener dismissListener;

    /**
     * onItemBound reads the caller's list object directly, so flag changes the caller makes later
     * show up on the next refresh.
     */
    public ClassifyPopup(final Context context, final List<GoodClassifyBean> classes) {
        this.context = context;
        this.selectedIndex = selectedIndex;
        this.classes = classes;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_selectclassify, null);
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A non-null background lets the focusable popup close on the back key and on outside
        // touches.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_selectclass);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new HeaderFooterAdapter(context, classes, R.layout.item_selectclassify);
        adapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemBound(ViewHolder holder, int position) {
                // Both branches set color and visibility because recycled row views keep whatever
                // the previously bound item left on them.
                if (classes.get(position).checkSelect) {
                    ((TextView) holder.getView(R.id.tv_name)).setTextColor(context.getResources().getColor(R.color.main_color_yellow));
                    holder.getView(R.id.im_check).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) holder.getView(R.id.tv_name)).setTextColor(context.getResources().getColor(R.color.text_main_color));
                    holder.getView(R.id.im_check).setVisibility(View.INVISIBLE);
                }
                holder.setText(R.id.tv_name, classes.get(position).name);
            }

            @Override
            public void onItemEvent(int eventType, int position, View convertView, Object obj) {
                // With no listener set, the tap is ignored and the popup stays open.
                if (selectListener != null)
                    selectListener.onSelect(position);
            }
        }, false, true, false);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        layout = (LinearLayout) view.findViewById(R.id.lin_layout);
        // Backdrop taps go through dismiss, so they also trigger the dismiss listener registered
        // below.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null)
                    dismissListener.onDismiss2();
            }
        });

    }


    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Needed after the caller toggles checkSelect, since a row tap does not redraw rows by itself.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public void showAsDropDown(View v) {
        popup.showAsDropDown(v);
    }

    public interface DismissListener {
        void onDismiss2();
    }

    public interface SelectListener {
        void onSelect(int position);
    }
}
