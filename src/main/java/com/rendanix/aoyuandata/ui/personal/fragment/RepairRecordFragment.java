/*
 * Lists one user's repair records in pages, either personal or public, chosen by the "flag"
 * argument (1 or 2). initListener builds the status-label map, wires the pull-to-refresh view and
 * the adapter, and loads page one unless the user has no rooms. loadRecords sends the request
 * through the presenter. On success the presenter calls setRepairList or setPublicRepairList, and
 * on failure showListError or onPublicListError. These callbacks read the shared pageNum field to
 * decide whether to replace the rows or append to them.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.DividerItemDecoration;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.personal.PublicRepairListBean;
import com.rendanix.aoyuandata.bean.personal.RepairListBean;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.personal.activity.RepairDetailsActivity;
import com.rendanix.aoyuandata.ui.personal.contract.RepairListContract;
import com.rendanix.aoyuandata.ui.personal.presenter.RepairListPresenter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：报修记录的fragment
 */

public class RepairRecordFragment extends BaseFragment implements ItemEventListener, RefreshLoadView.RefreshListener,
        RepairListContract.RepairListView {
    private View rootView;

    private RecyclerView repairList;
    private RefreshLoadView refreshLayout;
    private HeaderFooterAdapter adapter;
    private RepairListPresenter presenter;
    /**
     * The page being shown or requested, starting at 1. onRefresh resets it, onLoadMore advances
     * it, and the error callbacks step it back.
     */
    private int pageNum = 1;
    private int pageSize = 15;
    private String[] repairStatusNames;
    /**
     * Maps a personal repair's status code string to its display label. It is filled once in
     * initListener.
     */
    private HashMap<String, String> statusMap = new HashMap<>();
    private Button emptyButton;
    private int repairType;

    /**
     * Rows for the personal list (flag 1). This list object is given to the adapter at creation
     * and afterwards is only cleared and appended, never reassigned.
     */
    private List<RepairListBean.DataBean> repairRecords = new ArrayList<>();
    //公共的报修记录
    private List<PublicRepairListBean.DatalistBean> publicRepairRecords = new ArrayList<>();

    /**
     * Builds the fragment with the list kind stored under "flag": 1 gives personal repairs and 2
     * gives public repairs. initListener reads it back.
     */
    public static RepairRecordFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("flag", index);
        RepairRecordFragment fragment = new RepairRecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_repair_record, null);
        return rootView;

    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        presenter = new RepairListPresenter(this);
    }

    @Override
    public void initListener(View rootView) {
        repairType = getArguments().getInt("flag");
        repairStatusNames = getResources().getStringArray(R.array.array_repair_status);
        // The labels come from a string array resource, which must hold at least nine entries
        // because indices 0 to 8 are used. Codes "103" and "104" both map to index 3, so they show
        // the same label. A code not listed here gives null from the map.
        statusMap.put("101", repairStatusNames[0]);
        statusMap.put("102", repairStatusNames[1]);
        statusMap.put("109", repairStatusNames[2]);
        statusMap.put("103", repairStatusNames[3]);
        statusMap.put("104", repairStatusNames[3]);
        statusMap.put("105", repairStatusNames[4]);
        statusMap.put("106", repairStatusNames[5]);
        statusMap.put("107", repairStatusNames[6]);
        statusMap.put("108", repairStatusNames[7]);
        statusMap.put("110", repairStatusNames[8]);

        repairList = ((RecyclerView) viewHolder.getView(R.id.lv_repair_record));
        refreshLayout = (RefreshLoadView) viewHolder.getView(R.id.refreshload_view);

        refreshLayout.setRefreshListener(this, true, true);
        refreshLayout.setBackgroundColor(Color.parseColor("#f0f0f0"));

        repairList.setLayoutManager(new LinearLayoutManager(getContext()));
        repairList.setHasFixedSize(true);
        repairList.setItemAnimator(null);
        repairList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));

        // Only flags 1 and 2 create an adapter, each over its own list with the same row layout.
        if (repairType == 1) {
            adapter = new HeaderFooterAdapter(getContext(), repairRecords, R.layout.item_repair_record);
        }
        if (repairType == 2) {
            adapter = new HeaderFooterAdapter(getContext(), publicRepairRecords, R.layout.item_repair_record);
        }
        adapter.setItemEventListener(this, true, true, true);
        repairList.setAdapter(adapter);
        //房产信息
        if (userCache.getUser().getRoomList().size() == 0) {
            // If the user has no rooms, the empty page shows at once and no request is made;
            // otherwise page one loads.
            showEmptyView();
        } else {
            pageNum = 1;
            loadRecords(pageNum);
        }

    }

    @Override
    public void onPermissionResult(int requestCode, String resultName, boolean granted) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The parameter shadows the field, and callers pass the field's current value. Personal
     * records go out as a JSON body with page, size and token to the "lUserRepairs" request, while
     * public records go out as plain arguments.
     */
    private void loadRecords(int pageNum) {
        if (repairType == 1) {
            JsonObject object = new JsonObject();
            object.addProperty("pageNum", pageNum);
            object.addProperty("pageSize", pageSize);
            object.addProperty("repairStatus", "");
            object.addProperty("token", userCache.getToken());
            presenter.loadRepairList(getActivity(), "lUserRepairs", object);
        } else if (repairType == 2) {
            presenter.loadPublicRepairList(getActivity(), pageNum, pageSize, userCache.getToken());
        }
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1 so that the success callback clears the list before adding
        // rows.
        pageNum = 1;
        loadRecords(pageNum);
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request. If the request fails, the error callback steps it
        // back: from page 3, a failure returns pageNum to 2, and the next load-more asks for page
        // 3 again.
        pageNum++;
        loadRecords(pageNum);
    }

    @Override
    public void setRepairList(RepairListBean repairListBean) {
        // Reads the field when the response arrives. Page 1 replaces the rows and ends the refresh
        // spinner, while any later page appends and ends the load-more spinner.
        if (pageNum == 1) {
            repairRecords.clear();
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        repairRecords.addAll(repairListBean);
        adapter.notifyDataSetChanged();
        // Runs after every load, so an empty result switches to the empty page.
        showEmptyView();
    }

    @Override
    public void showListError() {
        // On error the indicator stops, a failed later page is counted back, and the rows already
        // shown stay. The empty check then runs against them.
        if (pageNum == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
            pageNum--;
        }
        showEmptyView();
    }

    @Override
    public void setPublicRepairList(PublicRepairListBean publicRepairListBean) {
        // Uses the same page logic as setRepairList, applied to the public list and its datalist
        // field.
        if (pageNum == 1) {
            publicRepairRecords.clear();
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        publicRepairRecords.addAll(publicRepairListBean.datalist);
        adapter.notifyDataSetChanged();
        showEmptyView();

    }

    @Override
    public void onPublicListError() {
        // Mirrors showListError, but for public records.
        if (pageNum == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
            pageNum--;
        }
        showEmptyView();
    }

    /* 显示空缺省页 */
    private void showEmptyView() {
        // A new empty layout is inflated on each call. When the active list is empty,
        // setRefreshListener turns off both refresh and load-more, and the adapter gets this view
        // as its empty view. The public branch also asks the adapter to redraw.
        View empty_view = LayoutInflater.from(activity).inflate(R.layout.layout_empty_pagers, null);

        if (repairType == 1) {
            if (repairRecords != null && repairRecords.size() == 0) {
                refreshLayout.setRefreshListener(this, false, false);
                adapter.setEmptyView(empty_view);
            }
        }
        if (repairType == 2) {
            if (publicRepairRecords != null && publicRepairRecords.size() == 0) {
                refreshLayout.setRefreshListener(this, false, false);
                adapter.setEmptyView(empty_view);
                adapter.notifyDataSetChanged();
            }
        }

        // The button on the empty page sets the main tab index to 0 in the user cache and closes
        // the activity.
        emptyButton = ((Button) empty_view.findViewById(R.id.empty_layout_btn));
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userCache.setMainTab(0);
                activity.finish();
            }
        });
    }

    /**
     * Rows bind from whichever list the flag selects. Personal status goes through statusMap.
     * Public status is an int mapped here to four fixed labels for 0 to 3, and any other value
     * leaves the state view untouched.
     */
    @Override
    public void onItemBound(ViewHolder holder, int position) {
        //个人报修
        if (repairType == 1) {
            holder.setText(R.id.tv_order_number, repairRecords.get(position).repairCode);
            holder.setText(R.id.tv_repair_body, repairRecords.get(position).description);
            holder.setText(R.id.tv_repair_site, repairRecords.get(position).address);
            holder.setText(R.id.tv_repair_state, statusMap.get(repairRecords.get(position).repairStatus));
        }
        //公共报修
        if (repairType == 2) {
            holder.setText(R.id.tv_order_number, publicRepairRecords.get(position).publicRepairsCode);
            holder.setText(R.id.tv_repair_body, publicRepairRecords.get(position).content);
            holder.setText(R.id.tv_repair_site, publicRepairRecords.get(position).address);
            switch (publicRepairRecords.get(position).status) {
                case 0:
                    holder.setText(R.id.tv_repair_state, "待确定");
                    break;
                case 1:
                    holder.setText(R.id.tv_repair_state, "维修中");
                    break;
                case 2:
                    holder.setText(R.id.tv_repair_state, "已完成");
                    break;
                case 3:
                    holder.setText(R.id.tv_repair_state, "已取消");
                    break;
            }
        }


    }

    @Override
    public void onItemEvent(int eventType, int position, View view, Object viewData) {
        // Only event type 2 opens a record. Personal rows start RepairDetailsActivity with the
        // repair code under "REPAIRCODE". Public rows start ContainerActivity with fragment flag
        // 1037 and the public repair id under "intent_index".
        if (eventType == 2) {
            if (repairType == 1) {
                Intent intent = new Intent(activity, RepairDetailsActivity.class);
                intent.putExtra("REPAIRCODE", repairRecords.get(position).repairCode);
                startActivity(intent);
            }
            if (repairType == 2) {
                Intent intent = new Intent(activity, ContainerActivity.class);
                intent.putExtra("fragment_flag", 1037);
                intent.putExtra("intent_index", publicRepairRecords.get(position).publicRepairsId);
                startActivity(intent);
            }
        }
    }
}
