/*
 * Lists notice-type inbox messages page by page and opens a detail screen when a message is
 * tapped. Each onStart resets to page 1 and asks MessageListPresenter for that page.
 * Pull-to-refresh requests page 1 again, and load-more requests the next page. pageNum is the
 * shared state that tells the response and failure callbacks whether to replace or append rows and
 * which indicator to stop. After each response, the fragment also asks the presenter to mark
 * notice messages read, using the message id from the arguments.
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
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.MainActivity;
import com.rendanix.aoyuandata.ui.personal.activity.ComplaintDetailsActivity;
import com.rendanix.aoyuandata.ui.personal.activity.ConsultDetailActivity;
import com.rendanix.aoyuandata.ui.personal.activity.RepairDetailsActivity;
import com.rendanix.aoyuandata.ui.personal.contract.MessageListContract;
import com.rendanix.aoyuandata.ui.personal.presenter.MessageListPresenter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   :通知消息
 */
public class MessageNoticeFragment extends BaseFragment implements ItemEventListener, RefreshLoadView.RefreshListener, MessageListContract.MessageListView {

    private RecyclerView recyclerView;
    private RefreshLoadView refreshView;
    private HeaderFooterAdapter adapter;//数据适配器
    private List<MessageListBean.ListBean> messages = new ArrayList<>();//数据
    /**
     * Page of the latest request, starting at 1. onMessageList and onLoadFailed read it, so it
     * must be set before each request is sent.
     */
    private int pageNum = 1;//默认初始化页面
    private Intent intent;//跳到详情界面
    private MessageListPresenter presenter;//请求数据
    /**
     * Read from the arguments in initListener and sent only with the mark-read request.
     */
    private String messageId;

    public static MessageNoticeFragment newInstance(String messageId) {
        Bundle bundle = new Bundle();
        bundle.putString("intent_data", messageId);
        MessageNoticeFragment fragment = new MessageNoticeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_delivery_notice, null);
    }

    @Override
    public void initView() {
    }

    /**
     * Builds the request body: memberId, a one-element messageTypes array holding MESSAGE_NOTICE,
     * the page number and a fixed page size of 15. The presenter must already exist, and initData
     * creates it.
     */
    private void requestMessages(int pageNum) {
        JsonArray array = new JsonArray();
        array.add("MESSAGE_NOTICE");
        JsonObject o = new JsonObject();
        o.addProperty("memberId", userCache.getUser().getMemberId());
        o.add("messageTypes", array);
        o.addProperty("pageNum", pageNum);
        o.addProperty("pageSize", 15);
        presenter.loadMessageList(activity, "getMessageList.do", o);
    }

    @Override
    public void initData() {
        presenter = new MessageListPresenter(this);

    }

    @Override
    public void onStart() {
        // Runs on every start, including the return from a detail screen, so the list reloads from
        // page 1 each time.
        super.onStart();
        pageNum = 1;
        requestMessages(1);
    }

    @Override
    public void initListener(View view) {
        initTitleBar(view);
        messageId = getArguments().getString("intent_data");
        refreshView = (RefreshLoadView) view.findViewById(R.id.refreshload_view);
        refreshView.setRefreshListener(this, true, true);
        refreshView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        adapter = new HeaderFooterAdapter(activity, messages, R.layout.item_delivery_notice);
        adapter.setItemEventListener(this, true, true, false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGrant) {

    }

    /**
     * 初始化标题
     *
     * @param view
     */
    private void initTitleBar(View view) {
        HeaderLayout title_bar = (HeaderLayout) view.findViewById(R.id.title_bar);
        title_bar.setTitle("通知消息", R.mipmap.ic_titlebar_back);//设置图标
        title_bar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {
        holder.setText(R.id.tv_date, messages.get(position).sendTimeStr);
        holder.setText(R.id.tv_details, messages.get(position).showContent);
        // Recycled holders may still show the bottom view from an earlier last row, so every bind
        // sets its visibility explicitly. Only the final row shows it.
        if (position == messages.size() - 1) {
            holder.getView(R.id.view_last_bg).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.view_last_bg).setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemEvent(int action, int position, View subView, Object data) {
        // Only action 2 is handled. The size check drops events for positions that no longer exist
        // after the list was cleared or replaced.
        if (action == 2 && messages.size() > position) {
            String hideContent = messages.get(position).hideContent;
            if (hideContent != null) {
                // hideContent has the form type_data; for example, "101_R7" opens repair details
                // with R7. Parts after the second are ignored, and a value without an underscore
                // is skipped.
                String[] split = hideContent.split("_");
                if (split.length < 2) return;
                openDetail(split[0], split[1]);
            }
        }
    }

    /**
     * Maps the type code to a destination: 101 opens repair details, 102 consult details and 103
     * complaint details. 104 and 105 open ContainerActivity with fragment_flag 1015 or 1002.
     * Unknown codes return before startActivity, so nothing opens.
     */
    private void openDetail(String type, String data) {
        switch (type) {
            case "101"://报修详情
                intent = new Intent(context, RepairDetailsActivity.class);
                intent.putExtra("REPAIRCODE", data);
                break;
            case "102"://咨询详情
                intent = new Intent(context, ConsultDetailActivity.class);
                intent.putExtra("intent_data", data);
                break;
            case "103"://投诉详情
                intent = new Intent(context, ComplaintDetailsActivity.class);
                intent.putExtra("intent_data", data);
                break;
            case "104":
                intent = new Intent(context, ContainerActivity.class);
                intent.putExtra("fragment_flag", 1015);
                // For 104 and 105 the data must be a decimal integer string, because
                // Integer.parseInt throws NumberFormatException otherwise.
                intent.putExtra("intent_data", Integer.parseInt(data));
                break;
            case "105":
                intent = new Intent(context, ContainerActivity.class);
                intent.putExtra("fragment_flag", 1002);
                intent.putExtra("intent_data", Integer.parseInt(data));
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onMessageList(MessageListBean messageListBean) {
        // Page 1 replaces the list and stops the refresh indicator. Any later page appends to the
        // list and stops the load-more indicator.
        if (pageNum == 1) {
            messages.clear();
            refreshView.finishRefresh();
        } else {
            refreshView.finishLoadMore();
        }
        // A null response leaves the current rows as they are, but the empty check and the
        // mark-read request still run.
        if (messageListBean != null) {
            messages.addAll(messageListBean.list);
            adapter.notifyDataSetChanged();
        }
        showEmptyView();
        markMessagesRead(messageListBean);
    }

    /**
     * 数据为空的时候显示效果
     */
    private void showEmptyView() {
        // A new empty layout is inflated on each response but attached only when the list is
        // empty. Its button opens MainActivity, finishes this screen and sets the main tab to 0.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_common_empty_pagers, null);

        if (messages.size() == 0) {
            adapter.setEmptyView(inflate);
        }
        Button btn = (Button) inflate.findViewById(R.id.empty_layout_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, MainActivity.class);
                startActivity(i);
                activity.finish();
                userCache.setMainTab(0);
            }
        });
    }

    /**
     * Sends memberId, the message id from the arguments and the MESSAGE_NOTICE type to the
     * mark-read endpoint. The result arrives through onMessagesRead or onMarkReadFailure.
     */
    private void markMessagesRead(MessageListBean messageListBean) {
        JsonObject o = new JsonObject();
        o.addProperty("memberId", userCache.getUser().getMemberId());
        o.addProperty("messageId", messageId);
        o.addProperty("typeId", "MESSAGE_NOTICE");
        presenter.markMessageRead(activity, "updateInboxStateByMessageType", o);
    }

    @Override
    public void onLoadFailed() {
        ToastUtils.showShort("失败");
        if (pageNum == 1) {
            refreshView.finishRefresh();
        } else {
            refreshView.finishLoadMore();
            // Rolls the page back so the next load-more requests the same page again. For example,
            // if page 3 fails, pageNum becomes 2 and the next onLoadMore asks for 3.
            pageNum = pageNum - 1;
        }
    }

    @Override
    public void onMessagesRead() {
        userCache.setLoading(true);
    }

    @Override
    public void onMarkReadFailure() {

    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        requestMessages(pageNum);

    }

    @Override
    public void onLoadMore() {
        pageNum = pageNum + 1;
        requestMessages(pageNum);
    }

    /**
     * Stops the matching indicator right after sending the request, not in the response callback.
     * A refresh also empties the list before requesting page 1.
     */
    private void onRefreshAction(boolean isRefresh) {
        if (isRefresh) {
            pageNum = 1;
            messages.clear();
            requestMessages(pageNum);
            refreshView.finishRefresh();
        } else {
            pageNum = pageNum + 1;
            requestMessages(pageNum);
            refreshView.finishLoadMore();
        }
    }

    /**
     * A message with what 0 runs the refresh path and 1 the load-more path; other codes are
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://refresh
                    onRefreshAction(true);
                    break;
                case 1://load more
                    onRefreshAction(false);
                    break;
            }
        }
    };
}
