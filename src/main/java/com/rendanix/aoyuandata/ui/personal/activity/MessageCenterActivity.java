package com.rendanix.aoyuandata.ui.personal.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.personal.MessageListBean;
import com.rendanix.aoyuandata.bean.personal.UnReadMessageBean;
import com.rendanix.aoyuandata.common.event.NotifyEvent;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.personal.contract.UnReadMessageContract;
import com.rendanix.aoyuandata.ui.personal.presenter.UnReadMessagePresenter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener,
        ItemEventListener, UnReadMessageContract.UnReadMessageView, Observer {

    private View headerView;
    private RelativeLayout noticeLayout;
    private RelativeLayout tradeLayout;
    private RelativeLayout couponLayout;
    private TextView noticeCountText;
    private TextView tradeCountText;
    private TextView couponCountText;
    private TextView noticeTitleText;
    private TextView tradeTitleText;
    private TextView tradeDateText;
    private TextView couponTitleText;

    private RecyclerView messageRecyclerView;
    private HeaderFooterAdapter adapter;
    private List<MessageListBean.ListBean> messages = new ArrayList<>();
    private List<MessageListBean.ListBean> pendingMessages = new ArrayList<>();
    private UnReadMessagePresenter unReadMessagePresenter;
    private List<UnReadMessageBean.UnReadCountBean> unReadCounts;
    private JsonArray typeIds;
    private TextView couponDateText;
    private TextView noticeDateText;
    private String noticeMessageId;
    private String couponMessageId;

    @Override
    public void initView() {
        setContentView(R.layout.activity_message_center);
    }

    @Override
    public void initData() {
        userCache.addObserver(this);
        initTitleBar();
        initHeader();
        messageRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_message);
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageRecyclerView.setHasFixedSize(true);
        messageRecyclerView.setItemAnimator(null);

        adapter = new HeaderFooterAdapter(this, messages, R.layout.item_push_information);
        adapter.setItemEventListener(this, true, true, false);
        messageRecyclerView.setAdapter(adapter);
        adapter.addHeader(headerView);
    }

    private void initHeader() {
        headerView = getLayoutInflater().inflate(R.layout.header_message_center, null, false);
        noticeLayout = (RelativeLayout) headerView.findViewById(R.id.notice_messages);
        tradeLayout = (RelativeLayout) headerView.findViewById(R.id.trade_messages);
        couponLayout = (RelativeLayout) headerView.findViewById(R.id.coupon_messages);
        noticeCountText = (TextView) headerView.findViewById(R.id.tv_notice_count);
        tradeCountText = (TextView) headerView.findViewById(R.id.tv_trade_count);
        couponCountText = (TextView) headerView.findViewById(R.id.tv_coupon_count);
        noticeTitleText = (TextView) headerView.findViewById(R.id.tv_notice_title);
        tradeTitleText = (TextView) headerView.findViewById(R.id.tv_trade_title);
        couponTitleText = (TextView) headerView.findViewById(R.id.tv_coupon_title);
        noticeDateText = (TextView) headerView.findViewById(R.id.tv_notice_date);
        tradeDateText = (TextView) headerView.findViewById(R.id.tv_trade_date);
        couponDateText = (TextView) headerView.findViewById(R.id.tv_coupon_date);

        noticeLayout.setOnClickListener(this);
        tradeLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);

        tradeLayout.setVisibility(View.GONE);
    }

    private void loadUnreadCount() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("memberId", userCache.getUser().getMemberId());
        unReadMessagePresenter.loadUnReadMessages(context, "getUnReadMsgCount.do", jsonObject);
    }

    @Override
    public void initBundle() {
        unReadMessagePresenter = new UnReadMessagePresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadUnreadCount();
        loadMessageList();
    }

    private void loadMessageList() {
        JsonArray typeIds = new JsonArray();
        typeIds.add("MESSAGE_NOTICE");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("memberId", userCache.getUser().getMemberId());
        jsonObject.add("messageTypes",typeIds);
        jsonObject.addProperty("pageNum", 1);
        jsonObject.addProperty("pageSize", 15);
        unReadMessagePresenter.loadMessages(this, "getMessageList.do", jsonObject);
    }

    private void initTitleBar() {
        HeaderLayout headerLayout = (HeaderLayout) findViewById(R.id.title_bar);
        headerLayout.setTitle("消息中心", R.mipmap.ic_titlebar_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_messages:
                Intent noticeIntent = new Intent(this, ContainerActivity.class);
                noticeIntent.putExtra("fragment_flag", 1018);
                noticeIntent.putExtra("intent_data",noticeMessageId);
                startActivity(noticeIntent);
                break;
            case R.id.trade_messages:
                ToastUtils.showShort(getResources().getString(R.string.feature_in_development));
                break;
            case R.id.coupon_messages:
                Intent couponIntent = new Intent(this, ContainerActivity.class);
                couponIntent.putExtra("fragment_flag", 1013);
                couponIntent.putExtra("intent_data",couponMessageId);
                startActivity(couponIntent);
                break;
        }
    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {
        if (messages.size() > 0) {
            holder.setText(R.id.tv_date, messages.get(position).sendTimeStr);
            holder.setText(R.id.tv_details,messages.get(position).showContent);
        }
    }

    @Override
    public void onItemEvent(int eventType, int position, View v, Object data) {
        if (eventType == 2) {
            ToastUtils.showShort("查看消息推送详情");
        }
    }

    @Override
    public void onUnReadMessage(UnReadMessageBean unReadMessages) {
        if (unReadMessages!=null){
            unReadCounts = unReadMessages.unReadCount;
            if (unReadCounts!=null && unReadCounts.size()!=0){
                typeIds = new JsonArray();
                for (int i = 0; i < unReadCounts.size(); i++) {
                    String typeId = unReadCounts.get(i).typeId;
                    int count = unReadCounts.get(i).count;
                    String title = unReadCounts.get(i).title;
                    String content = unReadCounts.get(i).content;
                    String sendTime = unReadCounts.get(i).sendTime;
                    typeIds.add(typeId);
                    if ("MESSAGE_NOTICE".equals(typeId)) {
                        noticeMessageId = unReadCounts.get(i).messageId;
                        if (count<=0){
                            headerView.findViewById(R.id.image_notice).setVisibility(View.INVISIBLE);
                        }else {
                            headerView.findViewById(R.id.image_notice).setVisibility(View.VISIBLE);
                            noticeCountText.setText(count+"");
                        }
                        noticeTitleText.setText(content);
                        noticeDateText.setText(sendTime);
                    } else if ("UMP_ACTIVITY".equals(typeId)) {
                        couponMessageId = unReadCounts.get(i).messageId;
                        if (count<=0){
                            headerView.findViewById(R.id.image_coupon).setVisibility(View.INVISIBLE);
                        }else {
                            headerView.findViewById(R.id.image_coupon).setVisibility(View.VISIBLE);
                            couponCountText.setText(count+"");
                        }
                        couponTitleText.setText(title);
                        couponDateText.setText(sendTime);
                    }
                }
            }
        }
    }

    @Override
    public void onError(ApiError.ApiException ex) {

    }

    @Override
    public void onMessageList(MessageListBean messageListBean) {
        if (messageListBean!=null){
            if (messageListBean.size > 1) {
                String content1 = messageListBean.list.get(0).showContent;
                noticeTitleText.setText(content1);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        NotifyEvent event = (NotifyEvent) data;
        if (event.matches("notity_notice_message_sync")) {
            if (userCache.isNoticeSynced()) {
                noticeCountText.setText("");
                headerView.findViewById(R.id.image_notice).setVisibility(View.INVISIBLE);
            }
        } else if (event.matches("notity_coupon_message_sync")) {
            if (userCache.isCouponSynced()) {
                couponCountText.setText("");
                headerView.findViewById(R.id.image_coupon).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userCache.deleteObserver(this);
    }
}
