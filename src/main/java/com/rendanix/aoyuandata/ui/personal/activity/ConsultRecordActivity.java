/*
 * Lists the logged-in user's consultations with pull-to-refresh and load-more, and opens one when
 * it is tapped. onRefresh and onLoadMore set pageIndex and call loadRecords. onListSuccess
 * replaces the list for page 1 and appends for later pages. onListFailure rolls pageIndex back, so
 * the next load-more asks for the same page again. records is the adapter's backing list and is
 * only changed in place.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.personal.ConsultListBean;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.ui.personal.contract.ConsultListContract;
import com.rendanix.aoyuandata.ui.personal.presenter.ConsultListPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询记录: the user's consultations, 15 a page, laid out like the complaint records; an item opens
 * ConsultDetailActivity.
 */
public class ConsultRecordActivity extends BaseActivity implements ItemEventListener, RefreshLoadView.RefreshListener, ConsultListContract.ConsultListView {
    private ConsultListPresenter presenter;
    private RefreshLoadView refreshView;
    private HeaderFooterAdapter recordAdapter;
    private List<ConsultListBean.ListBean> records = new ArrayList<>();
    /**
     * The page last requested, read again when the reply arrives to choose between replacing and
     * appending.
     */
    private int pageIndex = 1;

    @Override
    public void initBundle() {
        setContentView(R.layout.activity_complaint_record);
    }

    @Override
    public void initView() {
        createHeader().setTitle("咨询记录", R.mipmap.ic_titlebar_back);
        refreshView = (RefreshLoadView) findViewById(R.id.refreshload_view_complaint);
        refreshView.setRefreshListener(this, true, true);
        RecyclerView recordList = (RecyclerView) findViewById(R.id.lv_complaint_record);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        recordAdapter = new HeaderFooterAdapter(this, records, R.layout.item_complaint_record);
        recordAdapter.setItemEventListener(this, true, true, false);
        recordList.setAdapter(recordAdapter);
    }

    @Override
    public void initData() {
        presenter = new ConsultListPresenter(this);
        onRefresh();
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    private void loadRecords() {
        JsonObject params = new JsonObject();
        // The community id from userCache is sent as agencyId. consultStatus goes as an empty
        // string, and each page holds 15 records.
        params.addProperty("agencyId", userCache.getCommunityId());
        params.addProperty("consultStatus", "");
        params.addProperty("operUser", userCache.getUser().getUserName());
        params.addProperty("pageIndex", pageIndex);
        params.addProperty("pageSize", 15);
        presenter.loadConsultList(this, params);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadRecords();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request. If loading page 4 fails, onListFailure sets it back to 3.
        pageIndex++;
        loadRecords();
    }

    @Override
    public void onListSuccess(ConsultListBean listBean) {
        // Old rows are cleared only when the new page arrives, so the list stays visible during a
        // refresh.
        if (pageIndex == 1) {
            refreshView.finishRefresh();
            records.clear();
        } else {
            refreshView.finishLoadMore();
        }
        records.addAll(listBean.list);
        recordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onListFailure() {
        // Page 1 stays at 1. Both indicators are stopped because either gesture may have started
        // the failed request.
        if (pageIndex > 1) {
            pageIndex--;
        }
        refreshView.finishRefresh();
        refreshView.finishLoadMore();
    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {
        ConsultListBean.ListBean record = records.get(position);
        holder.setText(R.id.tv_complaint_content, record.consultContent);
        holder.setText(R.id.tv_complaint_record_site, record.consultType);
        holder.setText(R.id.tv_complaint_time, record.createdDate);
    }

    @Override
    public void onItemEvent(int eventType, int position, View view, Object data) {
        if (eventType == 2) {
            Intent intent = new Intent(this, ConsultDetailActivity.class);
            // ConsultDetailActivity reads this extra as the consultation id it requests.
            intent.putExtra("intent_data", records.get(position).id);
            startActivity(intent);
        }
    }
}
