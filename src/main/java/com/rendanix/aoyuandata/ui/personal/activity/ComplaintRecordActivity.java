/*
 * Shows a paged list of the user's complaints for the current community, with pull-to-refresh and
 * load-more. Each onStart resets to page 1 and loads, unless the user has no rooms, in which case
 * no request is made and the empty page is shown. When a page arrives, page 1 replaces the list
 * and later pages append to it; a failed load-more steps the page counter back. Every result
 * re-checks whether the empty page is needed. Each row shows a status icon, the complaint text, a
 * site name matched from the user's rooms and the date, and tapping a row opens its detail.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.personal.ComplaintListBean;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.ui.MainActivity;
import com.rendanix.aoyuandata.ui.personal.contract.ComplaintListContract;
import com.rendanix.aoyuandata.ui.personal.presenter.ComplaintListPresenter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉记录页面
 */

public class ComplaintRecordActivity extends BaseActivity implements ItemEventListener, RefreshLoadView.RefreshListener, ComplaintListContract.ComplaintListView {
    private ComplaintListPresenter presenter;
    private RefreshLoadView refreshView;
    private Button emptyButton;
    private RecyclerView recordList;
    private List<ComplaintListBean.ListBean> records = new ArrayList<>();
    private HeaderFooterAdapter recordAdapter;
    /**
     * The number of records asked for in each request.
     */
    private int pageSize = 15;
    /**
     * The current 1-based page. The success and failure callbacks read it to choose between
     * replacing and appending.
     */
    private int pageIndex = 1;

    @Override
    public void initBundle() {
        setContentView(R.layout.activity_complaint_record);
    }

    @Override
    public void initView() {
        createHeader().setTitle("", R.mipmap.ic_titlebar_back);

        recordList = (RecyclerView) findViewById(R.id.lv_complaint_record);
        refreshView = (RefreshLoadView) findViewById(R.id.refreshload_view_complaint);
        refreshView.setRefreshListener(this, true, true);
        refreshView.setBackgroundColor(getResources().getColor(R.color.div_bg_color));
        recordList.setLayoutManager(new LinearLayoutManager(this));
        recordList.setHasFixedSize(true);
        recordList.setItemAnimator(null);

        // The adapter keeps the records reference, so every update changes that list in place and
        // then notifies.
        recordAdapter = new HeaderFooterAdapter(this, records, R.layout.item_complaint_record);
        recordAdapter.setItemEventListener(this, true, true, true);
        recordList.setAdapter(recordAdapter);

    }

    private void showEmptyView(){
        // Once inflated, the stub is replaced in the hierarchy and this lookup returns null, so
        // the null check below blocks a second inflate.
        ViewStub emptyPage = (ViewStub) findViewById(R.id.viewstub_empty_pager);
        // 投诉列表为空时显示空页面，空页面只填充一次
        if (records.size() == 0 && emptyPage != null) {
            emptyPage.inflate();
            emptyButton = (Button) findViewById(R.id.empty_layout_btn);
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The empty page's button goes to the main screen and closes this one.
                    Intent intent = new Intent(ComplaintRecordActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void initData() {
        presenter = new ComplaintListPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A user with no rooms gets the empty page and no request is sent.
        if (userCache.getUser().getRoomList().size() == 0) {
            showEmptyView();
        } else {
            // Back at page 1 on every start, so returning from a detail reloads the list from the
            // top.
            pageIndex = 1;
            loadRecords(pageIndex);
        }
    }

    private void loadRecords(int pageNum) {
        JsonObject queryJson = new JsonObject();
        queryJson.addProperty("agencyId", userCache.getCommunityId());
        queryJson.addProperty("complantStatus", "");
        queryJson.addProperty("operUser", userCache.getUser().getUserName());
        queryJson.addProperty("pageIndex", pageNum);
        queryJson.addProperty("pageSize", this.pageSize);
        presenter.loadComplaintList(this, queryJson);
    }

    @Override
    public void onPermissionResult(int requestCode, String tag, boolean isCreate) {

    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadRecords(pageIndex);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; onListFailure undoes it if the load fails.
        pageIndex++;
        loadRecords(pageIndex);
    }

    @Override
    public void onListSuccess(ComplaintListBean listBean) {
        // Page 1 replaces the list. For example, after pages 1 and 2 (30 records), a refresh
        // clears them and adds the new first 15.
        if (pageIndex == 1) {
            refreshView.finishRefresh();
            records.clear();
        } else {
            refreshView.finishLoadMore();
        }
        records.addAll(listBean.list);
        recordAdapter.notifyDataSetChanged();
        // The empty page is inflated only if the list is still empty after the update.
        showEmptyView();
    }

    @Override
    public void onListFailure() {
        if (pageIndex == 1) {
            refreshView.finishRefresh();
        } else {
            refreshView.finishLoadMore();
            // Steps back after a failed load-more: if page 3 fails, pageIndex returns to 2, so the
            // next load-more asks for page 3 again.
            pageIndex--;
        }
        showEmptyView();
    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {
        // Statuses other than "0" to "3" set no icon here.
        switch (records.get(position).complantStatus) {
            case "0":
                holder.setImageResource(R.id.image_complaint_label, R.mipmap.ic_complaints_submitted);
                break;
            case "1":
                holder.setImageResource(R.id.image_complaint_label, R.mipmap.ic_complaints_label);
                break;
            case "2":
                holder.setImageResource(R.id.image_complaint_label, R.mipmap.ic_complaints_processed);
                break;
            case "3":
                holder.setImageResource(R.id.image_complaint_label, R.mipmap.ic_complaints_refuses);
                break;

        }
        holder.setText(R.id.tv_complaint_content, records.get(position).complantContent);
        for (int i = 0; i < userCache.getUser().getRoomList().size(); i++) {
            // agencyId is parsed as an integer and compared with each room's agId; if several
            // rooms match, the text of the last match is the one that stays.
            if (userCache.getUser().getRoomList().get(i).agId == Integer.valueOf(records.get(position).agencyId)) {
                holder.setText(R.id.tv_complaint_record_site, userCache.getUser().getRoomList().get(i).redundancyInfo);
            }
        }
        if (records.get(position).createdDate != null) {
            // Only the text before the first space is shown, so a value of the form "date time"
            // displays just "date".
            holder.setText(R.id.tv_complaint_time, records.get(position).createdDate.split(" ")[0]);
        }
    }

    @Override
    public void onItemEvent(int eventType, int position, View view, Object data) {
        if (eventType == 2) {
            Intent intent = new Intent(getApplicationContext(), ComplaintDetailsActivity.class);
            // Passes the id under "intent_data", the key that ComplaintDetailsActivity reads in
            // initBundle.
            intent.putExtra("intent_data", records.get(position).id);
            startActivity(intent);
        }
    }
}
