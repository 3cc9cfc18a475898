/*
 * Full-screen selector popup with two radio columns. setParentItems fills parent names from a map
 * and fills the child column for the chosen parent, while setChildItems instead puts a flat list
 * into the parent column and hides the child column. Tapping a child reports "parent child", or
 * just the child when no parent is set, through SelectCallback with the id from setCallback, then
 * closes. Tapping the backdrop closes with the parent plus a fixed suffix, or with null when no
 * parent was picked. selectedParent is shared across these paths and setChildItems does not clear
 * it.
 */
package com.rendanix.aoyuandata.common.widget.popup;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.rendanix.aoyuandata.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 弹出选择框
 */

public class SpinnerPopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private LayoutInflater inflater;
    private SelectCallback listener;
    private RadioGroup parentGroup;
    private RadioGroup childGroup;
    private String selectedParent;
    private int callbackId;
    private RadioGroup.LayoutParams layoutParams;

    /**
     * The constructor is private; setters return this so a popup can be configured in one chained
     * expression.
     */
    public static SpinnerPopup create(Activity context) {
        return new SpinnerPopup(context);
    }

    private SpinnerPopup(Activity a) {
        super();
        activity = a;
        inflater = LayoutInflater.from(a);

        setBackgroundDrawable(a.getResources().getDrawable(R.drawable.touming));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);

        View pop = inflater.inflate(R.layout.layout_popwindow, null);
        parentGroup = (RadioGroup) pop.findViewById(R.id.spinner_layout_parent);
        childGroup = (RadioGroup) pop.findViewById(R.id.spinner_layout_childs);
        // Every button, parent or child, uses this one layout param: full width and the
        // spinner_height dimension.
        layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, a.getResources().getDimensionPixelSize(R.dimen.spinner_height));
        pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpinnerPopup.this.dismissWithSelection(true);
            }
        });
        setContentView(pop);
    }

    /**
     * selected is split on spaces: "Fruit Apple" selects parent Fruit and child Apple, while a
     * value with no space, such as "Fruit", is ignored and the first parent is used. In that case
     * items must not be empty, since the first button is read.
     */
    public SpinnerPopup setParentItems(String selected, final LinkedHashMap<String, ArrayList<String>> items) {
        // Parent ids start at R.id.tab_rb_0 and go up by one per key, so the first parent carries
        // tab_rb_0 and check(R.id.tab_rb_0) below picks it.
        int index = R.id.tab_rb_0;
        String unselectParent = "";
        String unselectChild = "";
        if (!TextUtils.isEmpty(selected) && selected.contains(" ")) {
            String[] s = selected.split(" ");
            unselectParent = s[0];
            unselectChild = s.length > 1 ? s[1] : "";
        }

        parentGroup.clearCheck();
        if (parentGroup.getChildCount() > 0) {
            parentGroup.removeAllViews();
        }

        for (String name : items.keySet()) {
            RadioButton btn = (RadioButton) inflater.inflate(R.layout.item_spinner, null);
            btn.setText(name);
            btn.setId(index++);
            btn.setBackgroundResource(R.drawable.line_bottom);
            btn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton btn = (RadioButton) v;
                    selectedParent = btn.getText().toString();
                    fillChildren(items.get(selectedParent), null);
                }
            });

            parentGroup.addView(btn, layoutParams);

            // If no key matches, the first parent is checked below.
            if (!TextUtils.isEmpty(unselectParent) && name.equals(unselectParent)) {
                selectedParent = unselectParent;
                btn.setChecked(true);
            }
        }

        // A parent name that is not a key also drops the wanted child, so the first child of the
        // first parent ends up checked.
        if (TextUtils.isEmpty(unselectParent) || !items.containsKey(unselectParent)) {
            unselectChild = "";
            parentGroup.check(R.id.tab_rb_0);

            selectedParent = ((RadioButton) parentGroup.getChildAt(0)).getText().toString();
        }

        fillChildren(items.get(selectedParent), unselectChild);

        return this;
    }

    /**
     * The flat list reuses the parent column. checked must be non-null, and the first item equal
     * to it is checked.
     */
    public SpinnerPopup setChildItems(String checked, final ArrayList<String> items) {
        if (parentGroup.getChildCount() > 0) {
            parentGroup.removeAllViews();
        }
        ((ScrollView) childGroup.getParent()).setVisibility(View.GONE);
        int childSize = items.size();
        int checkedId2 = R.id.tab_rb_0;
        for (int j = 0; j < childSize; j++) {
            RadioButton btn = (RadioButton) inflater.inflate(R.layout.item_spinner, null);
            btn.setText(items.get(j));
            btn.setId(2131755042 + j);
            btn.setBackgroundResource(R.drawable.line_bottom);

            btn.setOnClickListener(this);
            parentGroup.addView(btn, layoutParams);

            // checkedId2 still equal to tab_rb_0 means no match yet, so only the first equal item
            // is taken.
            if (checkedId2 == R.id.tab_rb_0 && checked.equals(items.get(j))) {
                checkedId2 = 2131755042 + j;
            }
        }

        parentGroup.check(checkedId2);

        return this;
    }

    public SpinnerPopup setBackgroundColor2(int color) {
        getContentView().setBackgroundColor(color);
        return this;
    }

    public SpinnerPopup setCallback(int callbackId, SelectCallback c) {
        this.callbackId = callbackId;
        listener = c;
        return this;
    }

    /**
     * unselect names the child to check. Null or empty checks the first child, so items must have
     * at least one entry.
     */
    private void fillChildren(final ArrayList<String> items, String unselect) {
        childGroup.clearCheck();

        if (childGroup.getChildCount() > 0) {
            childGroup.removeAllViews();
        }
        int childSize = items.size();
        for (int j = 0; j < childSize; j++) {
            RadioButton btn = (RadioButton) inflater.inflate(R.layout.item_spinner, null);
            btn.setText(items.get(j));
            btn.setId(2131755042 + j);

            if (j != childSize - 1) {
                btn.setBackgroundResource(R.drawable.line_bottom);
            }
            // Child taps go to onClick, which reports the choice and then closes the popup.
            btn.setOnClickListener(SpinnerPopup.this);
            childGroup.addView(btn, layoutParams);

            if (!TextUtils.isEmpty(unselect) && items.get(j).equals(unselect)) {
                btn.setChecked(true);
            }
        }

        if (TextUtils.isEmpty(unselect)) {
            ((RadioButton) childGroup.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * fullSelect is true for a backdrop tap, which reports a whole-parent choice. It is false from
     * onClick, which has already reported, so no second callback is sent.
     */
    public void dismissWithSelection(boolean fullSelect) {
        if (fullSelect && listener != null) {
            if (TextUtils.isEmpty(selectedParent)) {
                listener.onItemSelected(callbackId, null);
            } else {
                // "不限"
                String selection = selectedParent + " \u4e0d\u9650";
                listener.onItemSelected(callbackId, selection);
            }
        }
        super.dismiss();
    }

    public void onClick(View v) {
        final RadioButton btn = (RadioButton) v;
        btn.setChecked(true);
        // The button is checked at once, but the callback and close run 200 ms later through the
        // view's message queue.
        btn.postDelayed(new Runnable() {

            public void run() {
                if (listener != null) {
                    if (TextUtils.isEmpty(selectedParent)) {
                        listener.onItemSelected(callbackId, btn.getText().toString());
                    } else {
                        String selection = selectedParent + " " + btn.getText().toString();
                        listener.onItemSelected(callbackId, selection);
                    }
                }
                dismissWithSelection(false);
            }
        }, 200);
    }

    public void showAsDropDown(View v) {
        // Only on API level 24 is the height cut to fit below the anchor: with a 1920-pixel screen
        // and an anchor bottom at 300, the popup gets 1620 pixels.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            Rect visibleRect = new Rect();
            v.getGlobalVisibleRect(visibleRect);
            int height = v.getResources().getDisplayMetrics().heightPixels - visibleRect.bottom;//锚点下方剩余的屏幕高度
            setHeight(height);
        }
        super.showAsDropDown(v);
    }

    public int getCallbackId() {
        return callbackId;
    }

    public interface SelectCallback {
        void onItemSelected(int callbackId, String item);
    }
}
