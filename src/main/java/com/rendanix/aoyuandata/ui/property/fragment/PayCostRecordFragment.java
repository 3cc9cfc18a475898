/*
 * Shows a paged list of payment records for the room currently chosen, with a year heading above
 * the first row of each year. initData builds the presenter, and initListener reads the current
 * room from userCache, fills the room header, builds the list and asks for page 1. Results come
 * back through onRecordLoaded, which appends to records, the same list the adapter draws. The
 * adapter's item event asks for the next page, and choosing another room in RoomDialog resets page
 * to 1 and reloads. Tapping a row opens ContainerActivity with fragment flag 1040 and that record.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.DividerItemDecoration;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.PayCostRecordBean;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.dates.DateUtils;
import com.rendanix.aoyuandata.pop.ResultCallback;
import com.rendanix.aoyuandata.pop.RoomDialog;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.property.contract.PayCostRecordContract;
import com.rendanix.aoyuandata.ui.property.presenter.PayCostRecordPresenter;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 家居缴费--缴费记录
 */

public class PayCostRecordFragment extends BaseFragment implements View.OnClickListener, ItemEventListener, ResultCallback,
        PayCostRecordContract.PayCostRecordListener {
    private RecyclerView recyclerView;
    private PayCostRecordPresenter presenter;
    private HeaderFooterAdapter adapter;
    private RoomBean room;
    /**
     * The adapter draws this same list, so rows change only by editing it and then notifying the
     * adapter.
     */
    private ArrayList<PayCostRecordBean.DatalistEntity> records = new ArrayList<>();

    /**
     * The page number starts at 1; onItemEvent assumes 15 rows per full page.
     */
    private int page = 1;
    /**
     * Each onItemBound call rewrites this from the previous row, so it carries nothing from one
     * call to the next.
     */
    private String lastYear = "";

    public static PayCostRecordFragment newInstance() {
        return new PayCostRecordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_paycost_record, null);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // Presenter requests are tied to the fragment's PAUSE event.
        com.trello.rxlifecycle.LifecycleTransformer life = bindLifecycle(com.trello.rxlifecycle.android.FragmentEvent.PAUSE);
        presenter = new PayCostRecordPresenter(this, life);

    }

    @Override
    public void initListener(View view) {
        initTitleBar();
        viewHolder.setOnClickListener(R.id.paycost_room_switch, this);
        // Rooms are looked up by the current address string; if no room is found, room is null and
        // showRoomInfo leaves the header unchanged.
        room = userCache.getRoom(userCache.getCurrentAddress().toString());
        showRoomInfo();
        recyclerView = (RecyclerView) viewHolder.getView(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.divider));
        adapter = new HeaderFooterAdapter(activity, records, R.layout.item_paycost_record);
        adapter.setItemEventListener(this, true, false, false);
        recyclerView.setAdapter(adapter);
        viewHolder.setOnClickListener(R.id.paycost_wuye_btn, this);

        // This runs after the adapter is built, because loadRecords may notify it.
        loadRecords();
    }

    private void initTitleBar() {
        HeaderLayout headerLayout = (HeaderLayout) viewHolder.getView(R.id.title_bar);
        headerLayout.setTitle("缴费记录", R.mipmap.ic_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!interceptBack()) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * 刷新房间信息（房间可切换）
     */
    private void showRoomInfo() {
        if (room != null) {
            String redundancy = room.redundancyInfo;
            // The title is the text before the first "-", and the address is the rest:
            // "Tower1-Unit2-301" gives the title "Tower1" and the address "Unit2-301". With no
            // "-", both show the whole string.
            String title = redundancy.split("-")[0];
            viewHolder.setText(R.id.paycost_room_title, title);
            String address = redundancy.replace(title + "-", "");
            viewHolder.setText(R.id.paycost_room_address, address);
        }
    }


    @Override
    public void onPermissionResult(int requestCode, String permission, boolean result) {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.paycost_room_switch:
                ArrayList<String> rooms = Utils.toList(userCache.getRoomAddresses());
                // The dialog opens only if the user has at least one room address; the current
                // room's text is passed as the selection, or "" when there is no room.
                if (!rooms.isEmpty()) {
                    RoomDialog dialog = new RoomDialog(getActivity(), this);
                    dialog.setRooms(rooms, room != null ? room.redundancyInfo : "");
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemBound(ViewHolder viewHolder, final int position) {
        PayCostRecordBean.DatalistEntity item = records.get(position);
        if (item != null) {
            String year = DateUtils.formatDate("yyyy", item.payTime) + "年";
            // A heading shows on row 0, or where the previous row's year differs: rows from years
            // A, A, B get headings on rows 0 and 2 only.
            lastYear = position > 0 && records.get(position - 1) != null
                    ? DateUtils.formatDate("yyyy", records.get(position - 1).payTime) + "年" : "";
            if (TextUtils.isEmpty(lastYear) || !lastYear.equals(year)) {
                lastYear = year;
                viewHolder.setVisibility(R.id.item_title, View.VISIBLE);
                viewHolder.setText(R.id.item_title, year);
            } else {
                viewHolder.setVisibility(R.id.item_title, View.GONE);
            }

            if (TextUtils.isEmpty(item.recordType + "")) {
                viewHolder.setText(R.id.item_fee_title, "暂时无法获取支付类型");
            } else {
                viewHolder.setText(R.id.item_fee_title, item.recordType + "");
            }

            String payTime = DateUtils.formatDate("yyyy-MM-dd HH:mm", item.payTime);
            viewHolder.setText(R.id.item_fee_data_time, payTime);

            // The pattern keeps two decimals and at least one whole digit: 5 becomes "¥5.00" and
            // 0.5 becomes "¥0.50".
            String pay = "¥" + new DecimalFormat("##0.00").format(item.payMoney);
            viewHolder.setText(R.id.item_fee_all, pay);
        }
        try {
            // The click reads records at click time using the bound position and sends that record
            // as the Serializable "intent_data".
            viewHolder.setOnClickListener(R.id.item_paycost_record, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ContainerActivity.class);
                    intent.putExtra("fragment_flag", 1040);
                    intent.putExtra("intent_data", (Serializable) records.get(position));
                    startActivity(intent);
                }
            });
        } catch (Exception e) {

        }

    }

    @Override
    public void onItemEvent(int event, int position, View view, Object object) {
        // The next page is asked for only when the list holds exactly page × 15 rows. With 30 rows
        // on page 2 it asks for page 3, and 27 rows means the last page was short. While a request
        // is pending the count is below the new page × 15, so a repeated event asks for nothing.
        if (event == 1 && records.size() == page * 15) {
            page++;
            loadRecords();
        }
    }

    @Override
    public void onResult(int requestCode, int result, Object extra) {//房间切换
        // The dialog returns the chosen room's text, which is also the key used to look up the
        // RoomBean.
        String roomInfo = extra.toString();
        room = userCache.getRoom(roomInfo);
        showRoomInfo();
        // Going back to page 1 makes loadRecords drop the old room's rows before the request.
        page = 1;
        loadRecords();
    }

    private void loadRecords() {
        // If loadRecords runs before initData, the presenter is built here first.
        if(presenter == null){
            initData();
        }
        // On page 1 old rows are dropped and the adapter is told at once, so it never shows rows
        // that no longer exist. Later pages are appended.
        if (page == 1 && records.size() > 0) {
            records.clear();
            adapter.notifyDataSetChanged();
        }
        // The request carries the current page and room; room may be null.
        presenter.loadPayCostHistory(activity, this.page, room);
    }

    @Override
    public void onRecordLoaded(PayCostRecordBean bean) {
        // A null response or a null datalist leaves the list as it is.
        if (bean != null) {
            if (bean.datalist != null) {
                records.addAll(bean.datalist);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRecordError(String msg) {

    }
}
