/*
 * Lists hosted houses page by page, with a row of filter spinners above the list. One clickable
 * spinner view is built per entry of a string array. A click opens a SpinnerPopup filled from the
 * local dictionary, and choosing an item writes it into that spinner and reloads from page 1.
 * Refresh and load-more send the text of the first four spinners plus a page number to the
 * presenter. The presenter answers through onHouseListLoaded or onHouseListFailed, which fill
 * houseList and manage the empty view, the no-data footer and the page counter. Tapping an item
 * opens a detail screen in ContainerActivity with that item's id.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.DividerItemDecoration;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.HouseBeanList.HouseBean;
import com.rendanix.aoyuandata.db.DictionaryDao;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.common.widget.popup.SpinnerPopup;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.property.contract.HouseListContract;
import com.rendanix.aoyuandata.ui.property.presenter.HouseListPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 托管房源列表页
 */
public class HostingListFragment2 extends BaseFragment implements View.OnClickListener, ItemEventListener, RefreshLoadView.RefreshListener, SpinnerPopup.SelectCallback, HouseListContract.HouseListCallback {

    /**
     * Requests are bound to the PAUSE event when the presenter is built in initData.
     */
    private HouseListPresenter presenter;

    private RefreshLoadView refreshLayout;
    private View emptyView;
    private RecyclerView recyclerView;
    private HeaderFooterAdapter listAdapter;
    /**
     * Set to 1 by onRefresh, raised by onLoadMore, and lowered again when a later page fails.
     */
    private int pageNumber;

    //筛选spinner的布局及弹窗
    private LinearLayout spinnerLayout;
    /**
     * The popup last opened. It is set back to null on each spinner click and stays null when the
     * chosen dictionary group is empty.
     */
    private SpinnerPopup popupSpinner;

    /**
     * The list given to the adapter; onItemBound and onItemEvent index into it by position.
     */
    private ArrayList<HouseBean> houseList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_hosting_list, null);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        LifecycleTransformer transformer = bindLifecycle(FragmentEvent.PAUSE);
        presenter = new HouseListPresenter(this, transformer);
    }

    @Override
    public void initListener(View view) {
        initSpinners();
        refreshLayout = (RefreshLoadView) view.findViewById(R.id.refreshload_view);
        refreshLayout.setRefreshListener(this, true, true);
        refreshLayout.setBackgroundColor(Color.parseColor("#f0f0f0"));

        // Inflated once and reused whenever a first page comes back empty or fails with nothing
        // listed.
        emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_common_empty_pagers, null);
        ((TextView) emptyView.findViewById(R.id.empty_layout_info)).setText(R.string.empty_hosting_info);
        emptyView.findViewById(R.id.empty_layout_btn).setVisibility(View.GONE);

        // Margin handed to the divider decoration.
        int margin = getResources().getDimensionPixelOffset(R.dimen.pm_normal);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        //取消recyclerView默认动画
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.bg_window, margin));
        listAdapter = new HeaderFooterAdapter(activity, houseList, R.layout.item_house_list);
        listAdapter.setItemEventListener(this, false, true, false);
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean result) {

    }

    /**
     * Spinner i gets the id R.id.spinner_0 + i, which assumes the ids run consecutively. onClick
     * only handles spinner_0 to spinner_3, and only indexes 0 to 3 are sent as filters.
     */
    private void initSpinners() {
        String[] spinners = getResources().getStringArray(R.array.array_spinner_house);
        int len = spinners.length;
        spinnerLayout = (LinearLayout) viewHolder.findView(R.id.spinner_layout);
        spinnerLayout.setPadding(40, 0, 40, 0);
        // A weight of 1 on every child splits the row evenly between the spinners.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < len; i++) {
            //创建页面筛选控件布局
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.layout_custom_spinner, null);
            itemView.setId(R.id.spinner_0 + i);
            itemView.setOnClickListener(this);
            ((TextView) itemView.findViewById(R.id.spinner_text)).setText(spinners[i]);
            spinnerLayout.addView(itemView, layoutParams);
        }
    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {
        HouseBean bean = houseList.get(position);
        DictionaryDao dictionaryDao = DictionaryDao.getInstance(context);
        ImageLoader.loadThumbnail((SimpleDraweeView) holder.getView(R.id.item_img), bean.mainImg);
        holder.setText(R.id.item_title, bean.htTitle);
        int type = bean.type;
        // Type 1 shows rent and type 2 shows price; for other types neither view is set here.
        if (type == 1) {
            //出租房才显示租金信息
            holder.setText(R.id.item_state, "租赁");
            holder.setText(R.id.item_price, bean.rent + "元/月");
        } else if (type == 2) {
            //出售房才显示售卖信息
            holder.setText(R.id.item_state, "售卖");
            holder.setText(R.id.item_price, bean.price + "万起");
        }
        holder.setText(R.id.item_name, dictionaryDao.getCommunityName(bean.agencyId));
        holder.setText(R.id.item_ways, dictionaryDao.getDepositTypeName(bean.htDtId));
        holder.setText(R.id.item_room, dictionaryDao.getHouseTypeName(bean.htId));
        holder.setText(R.id.item_area, bean.acreage + "㎡");
        holder.setText(R.id.item_toward, dictionaryDao.getHouseDirectionName(bean.htOtId));
        holder.setText(R.id.item_decorate, dictionaryDao.getRenovationTypeName(bean.htRtId));
    }

    @Override
    public void onItemEvent(int type, int postion, View view, Object obj) {
        // Event type 2 is the only one handled; others are ignored.
        if (type == 2) {
            //托管列表点击跳转详情
            Intent intent = new Intent(context, ContainerActivity.class);
            // Sends flag 1001 and the item's id under intent_data.
            intent.putExtra("fragment_flag", 1001);
            intent.putExtra("intent_data", houseList.get(postion).id);
            startActivity(intent);
        }
    }

    /**
     * Indexes past the last child return "", e.g. with three spinners getSpinnerText(3) gives "".
     */
    private String getSpinnerText(int index) {
        //安全获取页面筛选控件文本
        if (index < spinnerLayout.getChildCount()) {
            TextView textView = (TextView) spinnerLayout.getChildAt(index).findViewById(R.id.spinner_text);
            return textView.getText().toString();
        }
        return "";
    }

    @Override
    public void onRefresh() {
        // Removes a no-data footer left from the previous query and empties the list before page 1
        // is requested.
        listAdapter.removeFooter();
        if (houseList.size() > 0) {
            listAdapter.clearItems();
        }
        pageNumber = 1;
        // Filters are the texts the spinners currently show: the array labels until a selection
        // replaces them.
        presenter.loadHouseList(activity, getSpinnerText(0), getSpinnerText(1),
                getSpinnerText(2), getSpinnerText(3), pageNumber);
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request is made; a failed request rolls it back.
        pageNumber++;
        presenter.loadHouseList(activity, getSpinnerText(0), getSpinnerText(1),
                getSpinnerText(2), getSpinnerText(3), pageNumber);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A second tap on the spinner whose popup is showing only closes that popup.
        if (popupSpinner != null && id == popupSpinner.getCallbackId() && popupSpinner.isShowing()) {
            //弹窗已显示，收起弹窗
            popupSpinner.dismiss();
        } else {
            // Closes any other open popup before a new one opens; the return value is not used
            // here.
            interceptBack();
            popupSpinner = null;
            // The arrow is rotated on every open attempt and reset below if no popup was created.
            AnimationUtils2.rotate(v.findViewById(R.id.spinner_img), null);
            switch (id) {
                case R.id.spinner_0: {
                    //地址筛选控件
                    LinkedHashMap<String, ArrayList<String>> cbParents = DictionaryDao.getInstance(context).getCommunityGroups();
                    // With an empty dictionary group no popup is created, and popupSpinner stays
                    // null.
                    if (!cbParents.isEmpty()) {
                        String text = ((TextView) v.findViewById(R.id.spinner_text)).getText().toString();
                        popupSpinner = SpinnerPopup.create(activity).setParentItems(text, cbParents).setCallback(id, this);
                        popupSpinner.showAsDropDown(v);
                    }
                    break;
                }
                case R.id.spinner_1: {
                    //售卖价格筛选控件
                    LinkedHashMap<String, ArrayList<String>> prParents = DictionaryDao.getInstance(context).getHousePriceGroups();
                    if (!prParents.isEmpty()) {
                        String text = ((TextView) v.findViewById(R.id.spinner_text)).getText().toString();
                        popupSpinner = SpinnerPopup.create(activity).setParentItems(text, prParents).setCallback(id, this);
                        popupSpinner.showAsDropDown(v);
                    }
                    break;
                }
                case R.id.spinner_2: {
                    //房间类型筛选控件
                    ArrayList<String> rtChilds = DictionaryDao.getInstance(context).getHouseTypes();
                    if (!rtChilds.isEmpty()) {
                        String text = ((TextView) v.findViewById(R.id.spinner_text)).getText().toString();
                        popupSpinner = SpinnerPopup.create(activity).setChildItems(text, rtChilds).setCallback(id, this);
                        popupSpinner.showAsDropDown(v);
                    }
                    break;
                }
                case R.id.spinner_3: {
                    //装修类型筛选控件
                    ArrayList<String> tsChilds = DictionaryDao.getInstance(context).getRenovationTypes();
                    if (!tsChilds.isEmpty()) {
                        String text = ((TextView) v.findViewById(R.id.spinner_text)).getText().toString();
                        popupSpinner = SpinnerPopup.create(activity).setChildItems(text, tsChilds).setCallback(id, this);
                        popupSpinner.showAsDropDown(v);
                    }
                    break;
                }
            }
            // Closing the popup clears the arrow animation on every spinner, not just the one
            // tapped.
            if (popupSpinner != null) {
                popupSpinner.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        int len = spinnerLayout.getChildCount();
                        for (int i = 0; i < len; i++) {
                            spinnerLayout.getChildAt(i).findViewById(R.id.spinner_img).clearAnimation();
                        }
                    }
                });
            } else {
                // No popup was created, so the rotation just started is undone.
                v.findViewById(R.id.spinner_img).clearAnimation();
            }
        }
    }

    @Override
    public void onItemSelected(int callbackId, String selection) {
        // The callback id is the spinner view id given to setCallback in onClick.
        View view = viewHolder.findView(callbackId);
        if (view != null) {
            // An empty selection only resets the arrow; the filter text stays and nothing reloads.
            if (TextUtils.isEmpty(selection)) {
                view.findViewById(R.id.spinner_img).clearAnimation();
            } else {
                ((TextView) view.findViewById(R.id.spinner_text)).setText(selection);
                // Reloads from page 1 with the new filter text.
                onRefresh();
            }
        }
    }

    @Override
    public void onHouseListLoaded(int pageIndex, List<HouseBean> list) {
        // Page 1 answers a refresh, and onRefresh has already emptied the list.
        if (pageIndex == 1) {
            refreshLayout.finishRefresh();
            // An empty first page shows the empty view instead of rows.
            if (list.size() == 0) {
                listAdapter.setEmptyView(emptyView);
            } else {
                listAdapter.clearEmptyView();
                for (HouseBean bean : list) {
                    houseList.add(bean);
                }
                listAdapter.notifyDataSetChanged();
            }
        } else {
            // Later pages are inserted one by one at the end of houseList.
            refreshLayout.finishLoadMore();
            for (HouseBean bean : list) {
                listAdapter.insertItem(houseList.size(), bean);
            }
        }
        // A page with fewer than 15 items ends paging once anything is listed. For example, page 3
        // returning 7 items turns off load-more and adds the no-data footer. An empty first page
        // gets no footer because houseList is still empty.
        if (houseList.size() > 0) {
            if (list.size() < 15) {
                refreshLayout.setFootEnable(false);
                listAdapter.addNoDataFooter();
            }
        }
    }

    @Override
    public void onHouseListFailed(int pageIndex) {
        // A failed refresh keeps any rows already shown, and shows the empty view only when there
        // are none.
        if (pageIndex == 1) {
            refreshLayout.finishRefresh();
            if (houseList.size() == 0) {
                listAdapter.setEmptyView(emptyView);
            }
        } else {
            pageNumber--;
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public boolean interceptBack() {
        // Returning true consumes the back press while a popup is showing; otherwise the base
        // class decides.
        if (popupSpinner != null && popupSpinner.isShowing()) {
            //点击返回键关闭弹窗
            popupSpinner.dismiss();
            return true;
        }
        return super.interceptBack();
    }
}
