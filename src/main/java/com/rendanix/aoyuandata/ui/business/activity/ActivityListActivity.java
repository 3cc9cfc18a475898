/*
 * Shows a paged list of activities for one mall. The mall id comes from the intent, and the
 * presenter loads one page at a time: pull-to-refresh resets to page 1 and load-more moves to the
 * next page. Each response lands in activityList, the same list the adapter reads by position.
 * pageNum is shared between requests and responses: showList adopts the page number the response
 * reports, and showError steps it back after a failed load-more. An empty view appears whenever
 * the list is still empty after a load or an error.
 */
package com.rendanix.aoyuandata.ui.business.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.business.ActivityListBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.EmptyView;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.ui.business.request.ActivityListContract;
import com.rendanix.aoyuandata.ui.business.request.ActivityListPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class ActivityListActivity extends BaseActivity implements RefreshLoadView.RefreshListener, ActivityListContract.ActivityListView {

    private RefreshLoadView refreshLoadView;
    private RecyclerView recyclerView;
    private HeaderLayout header3;
    private HeaderFooterAdapter adapter;
    /**
     * The adapter is built around this very list, so clearing or appending it and then notifying
     * the adapter updates the rows. It must not be reassigned after initAdapter.
     */
    List<ActivityListBean.ListBean> activityList;
    private ActivityListPresenter presenter;
    private int pageNum = 1;
    private int mallId;//商场id

    @Override
    public void initView() {
        setContentView(R.layout.activity_acivitylist);
    }

    @Override
    public void initData() {
        header3 = (HeaderLayout) findViewById(R.id.title_bar);
        header3.setTitle("活动列表", R.mipmap.ic_titlebar_back, "");
        header3.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityListActivity.this.finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLoadView = (RefreshLoadView) findViewById(R.id.refreshload_view);
        refreshLoadView.setRefreshListener(this, true, true);
        // Must come before initAdapter, which hands activityList to the adapter, and before the
        // first load, which needs mallId.
        initData2();
        initAdapter();
        presenter.loadList(this, pageNum, mallId);
    }

    private void initAdapter() {
        adapter = new HeaderFooterAdapter(this, activityList, R.layout.item_acivitydetails);
        adapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemBound(ViewHolder holder, int position) {

                ((SimpleDraweeView) holder.getView(R.id.im_activity)).setImageURI(Uri.parse(activityList.get(position).img));
                // Start and end time are shown with a separator placed between them.
                holder.setText(R.id.tv_activity_date, activityList.get(position).startTime + " - " + activityList.get(position).endTime);
                holder.setText(R.id.tv_activity_name, activityList.get(position).name);
            }

            @Override
            public void onItemEvent(int tag, int position, View view, Object object) {
                // tag 2 is a click on the item itself
                if (tag == 2) {
                    Intent intent = new Intent(ActivityListActivity.this, ActivityFavorableActivity.class);
                    // The id goes under "activityId", the key ActivityFavorableActivity reads.
                    intent.putExtra("activityId", activityList.get(position).id);
                    startActivity(intent);
                }
            }
        }, true, true, false);
        recyclerView.setAdapter(adapter);

    }

    private void initData2() {
        Intent intent = getIntent();
        // -1 is sent to the presenter when the intent has no "mallId" extra.
        mallId = intent.getIntExtra("mallId", -1);
        activityList = new ArrayList<>();
    }

    @Override
    public void initBundle() {
        LifecycleTransformer lifecycle = bindLifecycle(ActivityEvent.PAUSE);
        presenter = new ActivityListPresenter(this, lifecycle);
    }

    @Override
    public void onPermissionResult(int requesetCode, String permission, boolean granted) {

    }

    @Override
    public void onRefresh() {
        // The adapter's items are cleared only when something is shown, then page 1 is requested
        // again.
        if (activityList.size() > 0) {
            adapter.clearItems();
        }
        pageNum = 1;
        presenter.loadList(this, pageNum, mallId);
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request, and showError lowers it again if the
        // request fails.
        pageNum++;
        presenter.loadList(this, pageNum, mallId);
    }

    @Override
    public void showList(ActivityListBean bean) {
        adapter.clearEmptyView();
        refreshLoadView.finishRefresh();
        refreshLoadView.finishLoadMore();
        // A page-1 response replaces the list, while later pages are appended, e.g. after a
        // refresh the old rows are dropped before the new page is added.
        if (pageNum == 1) {
            activityList.clear();
        }
        // The next load-more continues from the page the response reports, not from the local
        // counter.
        pageNum = bean.pageNum;
        // A response with a null list adds nothing and counts as no items.
        if (bean.list != null) {
            activityList.addAll(bean.list);
        }
        adapter.notifyDataSetChanged();
        if (activityList.size() == 0) {
            EmptyView emptyView=new EmptyView(this);
            emptyView.setMessage(getResources().getString(R.string.empty_text));
            adapter.setEmptyView(emptyView.getView());
        }
    }

    @Override
    public void showError(String message) {
        // A failed load more goes back to the last loaded page so that the retry asks for it again.
        if (pageNum > 1) {
            // For example, a failed request for page 3 sets the counter back to 2, so the next
            // load-more asks for page 3 again.
            pageNum--;
        }
        refreshLoadView.finishRefresh();
        refreshLoadView.finishLoadMore();
        adapter.clearEmptyView();
        // Rows already loaded stay on screen, and the error message is shown only when nothing has
        // been loaded yet.
        if (activityList.size() == 0) {
            EmptyView emptyView = new EmptyView(this);
            emptyView.setMessage(message);
            adapter.setEmptyView(emptyView.getView());
        }
    }
}
