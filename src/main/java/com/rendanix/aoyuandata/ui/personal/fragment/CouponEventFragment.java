/*
 * Paged list of promotional activity messages for the signed-in member. Each start, refresh and
 * load-more calls requestPage, which sends the member id, message type, page number and a page
 * size of 15 through MessageListPresenter. onMessageList replaces or extends couponList depending
 * on the pageIndex field, updates the adapter and shows the empty view when nothing is there. It
 * then asks the presenter to mark this message type as read, and onMessagesRead records that in
 * userCache. onLoadFailed ends the pending refresh or load-more and steps the page back.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.personal.MessageListBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.ui.MainActivity;
import com.rendanix.aoyuandata.ui.personal.contract.MessageListContract;
import com.rendanix.aoyuandata.ui.personal.presenter.MessageListPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠消息
 */

public class CouponEventFragment extends BaseFragment implements ItemEventListener, RefreshLoadView.RefreshListener, MessageListContract.MessageListView {

    private RecyclerView recyclerView;
    private HeaderFooterAdapter adapter;
    private RefreshLoadView refreshLoadView;
    private List<MessageListBean.ListBean> couponList = new ArrayList<>();
    /**
     * Page the last request asked for. onMessageList and onLoadFailed read it to tell a first-page
     * answer from a load-more answer.
     */
    private int pageIndex = 1;
    private MessageListPresenter presenter;
    /**
     * Message id taken from the "intent_data" argument. It is only sent back in the mark-read
     * request.
     */
    private String messageId;

    // what 0 ends a refresh, what 1 ends a load-more
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    finishRefresh(true);
                    break;
                case 1:
                    finishRefresh(false);
                    break;
                default:
                    break;
            }
        }
    };

    public static CouponEventFragment newInstance(String intentData) {

        Bundle bundle = new Bundle();
        bundle.putString("intent_data", intentData);
        CouponEventFragment couponEventFragment = new CouponEventFragment();
        couponEventFragment.setArguments(bundle);
        return couponEventFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_coupon_event,null);

        return view;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        presenter = new MessageListPresenter(this);
    }

    /**
     * Runs on every start, so coming back to the fragment reloads page 1 and resets the paging.
     */
    @Override
    public void onStart() {
        super.onStart();
        pageIndex = 1;
        requestPage(1);
    }

    /**
     * The parameter shadows the pageIndex field. Callers set the field first and then pass the
     * same value.
     */
    private void requestPage(int pageIndex) {
        JsonArray array = new JsonArray();
        array.add("UMP_ACTIVITY");

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("memberId", userCache.getUser().getMemberId());
        jsonObject.add("messageTypes", array);
        jsonObject.addProperty("pageNum", pageIndex);
        // pageSize 15 and readState 1 are sent unchanged with every page; only pageNum varies.
        jsonObject.addProperty("pageSize", 15);
        jsonObject.addProperty("readState", 1);
        presenter.loadMessageList(activity, "getMessageList.do", jsonObject);
    }

    @Override
    public void initListener(View view) {
        initHeader(view);

        Bundle bundle = getArguments();
        messageId = bundle.getString("intent_data");
        refreshLoadView = (RefreshLoadView) view.findViewById(R.id.refreshload_view);
        refreshLoadView.setRefreshListener(this, true, true);
        refreshLoadView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        adapter = new HeaderFooterAdapter(activity, couponList, R.layout.item_coupon_event);
        adapter.setItemEventListener(this, true, true, false);
        recyclerView.setAdapter(adapter);
    }

    private void initHeader(View view){
        HeaderLayout headerLayout = (HeaderLayout) view.findViewById(R.id.title_bar);
        headerLayout.setTitle("优惠活动", R.mipmap.ic_titlebar_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGranted) {

    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {
        holder.setText(R.id.tv_date, couponList.get(position).sendTimeStr);
        holder.setText(R.id.tv_details, couponList.get(position).showContent);
        SimpleDraweeView imgView = (SimpleDraweeView) holder.findView(R.id.image_coupon);
        // The image URI comes from hideContent, while showContent is the visible text.
        imgView.setImageURI(couponList.get(position).hideContent);

    }

    @Override
    public void onItemEvent(int eventType, int position, View view, Object data) {
        switch (eventType) {
            default:
                // nothing to do
                break;
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        requestPage(pageIndex);
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        requestPage(pageIndex);
    }

    /**
     * true ends a pull refresh and false ends a load-more. onLoadFailed picks between them by
     * whether page 1 was being loaded.
     */
    private void finishRefresh(boolean isFresh) {
        if (isFresh) {
            refreshLoadView.finishRefresh();
        } else {
            refreshLoadView.finishLoadMore();
        }
    }

    /**
     * Page 1 clears the old rows before adding, and later pages append. A null listBean still ends
     * the refresh, adds nothing, and goes on to the empty-view check and the mark-read request.
     */
    @Override
    public void onMessageList(MessageListBean listBean) {
        if (pageIndex == 1) {
            refreshLoadView.finishRefresh();
            couponList.clear();
        } else {
            refreshLoadView.finishLoadMore();
        }
        if (listBean != null){
            couponList.addAll(listBean.list);
            adapter.notifyDataSetChanged();
        }

        showEmptyView();
        updateReadState(listBean);

    }

    /**
     * A new empty view is inflated on each call but only attached when couponList is empty. Its
     * button opens MainActivity, finishes this activity and sets the main tab to 0.
     */
    private void showEmptyView() {
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_common_empty_pagers, null);
        if (couponList.size() == 0) {
            adapter.setEmptyView(emptyView);
        }
        Button emptyButton = (Button) emptyView.findViewById(R.id.empty_layout_btn);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                activity.finish();
                userCache.setMainTab(0);
            }
        });
    }

    /**
     * Asks to mark messages of the UMP_ACTIVITY type as read for this member, sending messageId
     * along. The listBean argument is not read.
     */
    private void updateReadState(MessageListBean listBean) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("memberId", userCache.getUser().getMemberId());
        jsonObject.addProperty("messageId", messageId);
        jsonObject.addProperty("typeId", "UMP_ACTIVITY");
        presenter.markMessageRead(activity, "updateInboxStateByMessageType", jsonObject);

    }

    /**
     * Stepping the page back keeps the next load-more on the page that failed. For example, a
     * failed page 3 sets pageIndex to 2, and the following onLoadMore requests 3 again. A failed
     * page 1 only ends the refresh.
     */
    @Override
    public void onLoadFailed() {
        finishRefresh(pageIndex == 1);
        if (pageIndex > 1) {
            pageIndex--;
        }
    }

    @Override
    public void onMessagesRead() {
        userCache.setCouponSynced(true);
    }

    @Override
    public void onMarkReadFailure() {

    }
}
