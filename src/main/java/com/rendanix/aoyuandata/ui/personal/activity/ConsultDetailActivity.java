/*
 * Shows one consultation: its text and photos in a list header, the message thread below, and a
 * reply box. initData creates the presenter and requests the detail by consultId. onDetailSuccess
 * refills the photos and the replies. A successful reply clears the box and requests the whole
 * detail again, so the new message appears. photoUrls is shared by the horizontal photo strip and
 * the full-screen pager opened from it.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.adapter.list.AdapterViewHolder;
import com.rendanix.aoyuandata.adapter.list.BaseGridAdapter;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.personal.ConsultDetailBean;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.ui.personal.contract.ConsultDetailContract;
import com.rendanix.aoyuandata.ui.personal.presenter.ConsultDetailPresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import me.iwf.photopicker.PhotoPagerActivity;

/**
 * 咨询详情 ("intent_data" = consultation id): the question, its photos and the replies, laid out like
 * the complaint details; a reply is sent as in ComplaintDetailsActivity.
 */
public class ConsultDetailActivity extends BaseActivity implements View.OnClickListener, ItemEventListener, ConsultDetailContract.ConsultDetailView {
    private ConsultDetailPresenter presenter;
    private String consultId;
    private EditText replyInput;
    private TextView contentView;
    private HeaderFooterAdapter photoAdapter;
    /**
     * Backing list handed to photoAdapter. It is cleared and refilled in place, never replaced, so
     * the adapter keeps the same object.
     */
    private ArrayList<String> photoUrls = new ArrayList<>();
    private BaseGridAdapter<ConsultDetailBean.ConsultMsgListBean> replyAdapter;

    @Override
    public void initBundle() {
        // The layout is set here, before initView looks up its views.
        setContentView(R.layout.activity_complaint_details);
        consultId = getIntent().getStringExtra("intent_data");
    }

    @Override
    public void initView() {
        createHeader().setTitle("咨询详情", R.mipmap.ic_titlebar_back);
        View headerView = getLayoutInflater().inflate(R.layout.header_complaint_detail, null, false);
        contentView = (TextView) headerView.findViewById(R.id.tv_consult_detail);
        // The shared header layout holds a recording player and a divider; both are hidden for
        // consultations.
        headerView.findViewById(R.id.layout_record_play).setVisibility(View.GONE);
        headerView.findViewById(R.id.view_divide_record).setVisibility(View.GONE);
        RecyclerView photoRecycler = (RecyclerView) headerView.findViewById(R.id.recyclerview_photo);
        photoRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoAdapter = new HeaderFooterAdapter(this, photoUrls, R.layout.item_consult_photo);
        // Taps from this adapter arrive in onItemEvent below, which acts only on event type 2.
        photoAdapter.setItemEventListener(this, false, true, false);
        photoRecycler.setAdapter(photoAdapter);
        replyAdapter = new BaseGridAdapter<ConsultDetailBean.ConsultMsgListBean>(this, R.layout.item_complaint_reply) {
            @Override
            protected void convert(AdapterViewHolder holder, ConsultDetailBean.ConsultMsgListBean msg) {
                holder.setText(R.id.tv_chat_part, msg.userName);
                holder.setText(R.id.tv_chat_date, msg.createdDate);
                holder.setText(R.id.tv_chat_detail, msg.msgContent);
            }
        };
        ListView replyList = (ListView) findViewById(R.id.lv_complaint_reply);
        // The header is added before setAdapter, the order ListView requires on older platform
        // versions.
        replyList.addHeaderView(headerView);
        replyList.setAdapter(replyAdapter);
        replyInput = (EditText) findViewById(R.id.et_reply);
        findViewById(R.id.tv_send).setOnClickListener(this);
    }

    @Override
    public void initData() {
        presenter = new ConsultDetailPresenter(this);
        requestDetail();
    }

    private void requestDetail() {
        JsonObject params = new JsonObject();
        params.addProperty("consultId", consultId);
        presenter.loadConsultDetail(this, params);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    @Override
    public void onClick(View v) {
        // An empty box sends nothing. Text made only of spaces passes this check and is sent as an
        // empty string after trim.
        if (!TextUtils.isEmpty(replyInput.getText())) {
            JsonObject params = new JsonObject();
            params.addProperty("consultId", consultId);
            params.addProperty("msgContent", replyInput.getText().toString().trim());
            params.addProperty("msgType", "0");
            // operTime is the device's local time as yyyy-MM-dd HH:mm:ss, so five past two in the
            // afternoon ends in "14:05:00".
            params.addProperty("operTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            // The logged-in user's name from userCache; msgType and operUserRole go as the fixed
            // string "0".
            params.addProperty("operUser", userCache.getUser().getUserName());
            params.addProperty("operUserRole", "0");
            presenter.sendConsultReply(this, params);
        }
    }

    @Override
    public void onDetailSuccess(ConsultDetailBean detail) {
        contentView.setText(detail.consultContent);
        photoUrls.clear();
        if (!TextUtils.isEmpty(detail.consultImgsUrl)) {
            // consultImgsUrl is comma-separated: "a.jpg,b.jpg" becomes two photos, and an empty or
            // null value leaves the strip empty.
            photoUrls.addAll(Arrays.asList(detail.consultImgsUrl.split(",")));
        }
        photoAdapter.notifyDataSetChanged();
        replyAdapter.setData(detail.consultMsgList);
    }

    @Override
    public void onReplySuccess() {
        replyInput.setText("");
        // The new reply is not appended locally; the whole detail, thread included, is fetched
        // again.
        requestDetail();
    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {
        // position indexes photoUrls directly, the same list the adapter was built on, so the two
        // stay aligned.
        ImageLoader.loadThumbnail((SimpleDraweeView) holder.getView(R.id.photo_view), photoUrls.get(position));
    }

    @Override
    public void onItemEvent(int eventType, int position, View view, Object data) {
        if (eventType == 2) {
            Intent intent = new Intent(this, PhotoPagerActivity.class);
            // The pager gets the whole list and opens at the tapped photo.
            intent.putStringArrayListExtra("photos", photoUrls);
            intent.putExtra("current_item", position);
            startActivity(intent);
        }
    }
}
