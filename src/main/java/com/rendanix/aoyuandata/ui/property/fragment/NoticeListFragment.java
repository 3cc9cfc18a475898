/*
 * Shows the community notice list with pull-to-refresh and load-more. The page field tracks the
 * last requested page. onRefresh clears the list and asks for page 1, and onLoadMore asks for the
 * next page. onNoticeLoaded fills the shared notices list that the adapter was built on, and
 * onNoticeError steps page back so the same page is asked for again. Tapping a row opens
 * ContainerActivity with flag 1011 and passes the tapped notice.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.DividerItemDecoration;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.NoticeBeanList;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.property.contract.NoticeContract;
import com.rendanix.aoyuandata.ui.property.presenter.NoticeListPresenter;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

public class NoticeListFragment extends BaseFragment implements ItemEventListener,
        RefreshLoadView.RefreshListener, NoticeContract.NoticeListener {
    private RefreshLoadView refreshLoadView;
    private RecyclerView recyclerView;
    private HeaderFooterAdapter adapter;
    /**
     * page is the last page requested. Refresh sets it to 1, load-more increments it before the
     * request, and a failed load-more decrements it.
     */
    private int page;
    /**
     * agencyId comes from the activity's "AGENCY_ID" extra and falls back to the cached community
     * id when that extra is absent.
     */
    private int agencyId;

    /**
     * The adapter is constructed on this list, and onItemBound and onItemEvent index into it by
     * adapter position. Adapter positions and this list therefore have to stay in step.
     */
    private ArrayList<NoticeBeanList.NoticeBean> notices = new ArrayList<>();
    private NoticeListPresenter presenter;

    public static NoticeListFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("intent_index", 0);
        NoticeListFragment fragment = new NoticeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_refresh_list, null);
    }

    @Override
    public void initView() {
        agencyId = activity.getIntent().getIntExtra("AGENCY_ID",userCache.getCommunityId());
    }

    @Override
    public void initData() {
        LifecycleTransformer lifecycle = bindLifecycle(FragmentEvent.PAUSE);
        presenter = new NoticeListPresenter(this, lifecycle);
    }

    @Override
    public void initListener(View view) {
        initHeader();
        refreshLoadView = (RefreshLoadView) view.findViewById(R.id.refreshload_view);
        refreshLoadView.setRefreshListener(this, true, true);
        refreshLoadView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        // With no item animator, inserts and clears are shown without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.divider));

        adapter = new HeaderFooterAdapter(activity, notices, R.layout.item_notice);
        adapter.setItemEventListener(this, false, true, false);
        recyclerView.setAdapter(adapter);
        // The first page is requested as soon as the views and adapter are in place.
        onRefresh();
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    private void initHeader() {
        HeaderLayout mHeaderLayout = (HeaderLayout) viewHolder.findView(R.id.title_bar);
        //设置标题和左上角的返回按钮
        mHeaderLayout.setTitle("小区公告", R.mipmap.ic_back);
        //设置返回按钮的监听事件
        mHeaderLayout.setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The list is only cleared through the adapter when it has items, so a refresh on an empty
        // list does nothing extra.
        if (notices.size() > 0) {
            adapter.clearItems();
        }
        page = 1;
        presenter.loadNoticeList(activity, agencyId, page);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request. onNoticeError undoes this if the request fails.
        page++;
        presenter.loadNoticeList(activity, agencyId, page);
    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {
        NoticeBeanList.NoticeBean notice = notices.get(position);
        holder.setText(R.id.item_title, notice.title);
        holder.setText(R.id.item_time, notice.createdDate);
    }

    @Override
    public void onItemEvent(int eventType, int position, View view, Object data) {
        // 2: item clicked
        if (eventType == 2) {
            // The tapped notice is sent under "intent_data" with fragment flag 1011 for
            // ContainerActivity.
            Intent intent = new Intent(context, ContainerActivity.class);
            intent.putExtra("fragment_flag", 1011);
            intent.putExtra("intent_data", notices.get(position));
            startActivity(intent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onNoticeLoaded(int requestPage, NoticeBeanList data) {
        List<NoticeBeanList.NoticeBean> newNotices = data.list;
        // A first-page result adds everything at once and refreshes the whole adapter. Any earlier
        // items were already cleared by onRefresh.
        if (requestPage == 1) {
            refreshLoadView.finishRefresh();
            if (newNotices.size() > 0) {
                notices.addAll(newNotices);
                adapter.notifyDataSetChanged();
            }
        } else {
            refreshLoadView.finishLoadMore();
            // Later pages are inserted one by one at notices.size(). This appends in order only
            // while insertItem grows this same list.
            for (NoticeBeanList.NoticeBean notice : newNotices) {
                adapter.insertItem(notices.size(), notice);
            }
        }
        // A page shorter than 15 items is treated as the last page, so load-more is switched off
        // and a no-data footer is added. For example, page 3 returning 7 items gives 7 < 15, so
        // the footer is shown. An empty first page leaves notices empty, so no footer is added.
        if (notices.size() > 0 && newNotices.size() < 15) {
            refreshLoadView.setFootEnable(false);
            adapter.addNoDataFooter();
        }
    }

    @Override
    public void onNoticeError(String message) {
        ToastUtils.showShort("网络异常");
        // When load-more fails on page 3, page goes back to 2 so the next load-more asks for 3
        // again. A failed page 1 only stops the refresh indicator.
        if (page > 1) {
            page--;
            refreshLoadView.finishLoadMore();
        } else {
            refreshLoadView.finishRefresh();
        }
    }
}
