/*
 * Shows one repair order and the actions allowed at its current status. It reads the order code
 * and disclaimer flag from the launching intent, asks the presenter for the order detail, and on
 * the callback rebuilds four things: the status timeline in the list, a header view with
 * description, photos, voice note and service cost, the title, and the bottom button. The order's
 * repairStatus code decides where the bottom button and the cost row lead: disclaimer or payment
 * screens, confirming completion, loading a review, or an evaluate dialog. Cancel and action
 * results come back through the view callbacks, which request the detail again so the screen
 * redraws. Voice playback steps through a small play state and plays a cached file when one is
 * valid; otherwise it plays the URL and downloads it to the cache.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.list.AdapterViewHolder;
import com.rendanix.aoyuandata.adapter.list.BaseGridAdapter;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.personal.RepairDetailBean;
import com.rendanix.aoyuandata.bean.personal.RepairEvaluateBean;
import com.rendanix.aoyuandata.common.audio.AudioPlayer;
import com.rendanix.aoyuandata.common.executor.ThreadPoolManager;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.util.Prefs;
import com.rendanix.aoyuandata.common.files.FileUtils;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.radiogroup.MyRadioGroup;
import com.rendanix.aoyuandata.pop.RepairEvaluateDialogFragment;
import com.rendanix.aoyuandata.ui.personal.contract.RepairDetailContract;
import com.rendanix.aoyuandata.ui.personal.presenter.RepairPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPagerActivity;

/**
 * requestDetail in initData calls the presenter, which only initView creates, so the base class
 * must run initView before initData.
 */
public class RepairDetailsActivity extends BaseActivity implements View.OnClickListener, ItemEventListener, RepairDetailContract.RepairDetailView {

    /**
     * Set by showCancelDialog; the quit and confirm clicks dismiss it, so those clicks expect the
     * dialog to have been shown first.
     */
    private Dialog cancelDialog;


    private ListView listView;
    private TextView bottomButton;

    private View detailsView;

    /**
     * 是否已承诺免责
     */
    public boolean agreedDisclaimer;

    /**
     * intentdata
     */
    private Intent intent;

    /**
     * datamodel
     */
    private RepairPresenter presenter;

    /**
     * data
     */
    private RepairDetailBean detail = new RepairDetailBean();
    /**
     * Taken from the intent extra. It keys the detail and cancel requests, the stored disclaimer
     * flag and the cached voice file.
     */
    private String repairCode;
    /**
     * Starts from the intent extra. parseStatuses and initDetailHeader may overwrite it once data
     * arrives, and it decides whether the cost row click passes isPayRepairMoney on.
     */
    private boolean payRepairMoney;
    //图片询价单
    private ArrayList<String> photoUrls=new ArrayList<>();

    /**
     * 是否有维修费
     */
    private boolean hasServiceCost = false;


    /**
     * 标题栏
     */
    private HeaderLayout headerLayout;
    private View titleRightButton;

    /**
     * Hidden once a cancel is submitted, or when a payable cost is shown, so the cancel entry is
     * no longer offered.
     */
    private View rightContainer;

    /**
     * 图片
     */
    private View photoLine;
    // 图片适配器
    private HeaderFooterAdapter photoAdapter;
    private RecyclerView photoRecycler;


    /**
     * 费用
     */
    private View chargeLine;
    private LinearLayout repairMoneyLayout;
    private TextView repairMoney;
    /**
     * 录音
     */
    private TextView paidView;
    private View voiceLine;
    private TextView voiceTime;
    private TextView orderNumber;

    private TextView repairBody;
    private RelativeLayout recordLayout;

    /**
     * view bind（取消订单）
     */
    private ImageView quitImage;
    private MyRadioGroup reasonGroup;

    private EditText cancelReasonEdit;

    private TextView confirmView;

    /**
     * Holds at most the chosen cancelReasonId. It is recreated empty each time the dialog opens,
     * so confirming before picking a reason fails the size check.
     */
    private Map<String,String> cancelParams;


    /**
     * adapter
     */
    private BaseGridAdapter<RepairDetailBean.RepairStatusesBean> statusAdapter;
    /**
     * Only timeline entries with showType "3", refilled by parseStatuses; the adapter is cleared
     * and refilled from it on each load.
     */
    private List<RepairDetailBean.RepairStatusesBean> statusList = new ArrayList<>();

    private List<String> voiceUrls = new ArrayList<>();//维修语音询问单地址
    private List<String> imageUrls = new ArrayList<>();//维修图片询问单地址

    private SeekBar voiceSeekBar;
    private ImageButton voicePlayButton;

    @Override
    public void initBundle() {
        // The layout is set here so that the findViewById calls in initData can find the list and
        // bottom button.
        setContentView(R.layout.layout_listview);
        repairCode = getIntent().getStringExtra("REPAIRCODE");
        agreedDisclaimer = getIntent().getBooleanExtra("AGREEDISCLAIMER",false);
        // The intent flag wins. Otherwise the value stored in Prefs under this repair code is
        // used, and a true result is written back. For example, opening order X once with
        // AGREEDISCLAIMER true stores true under X, so a later launch without the extra still
        // reads true.
        if (!agreedDisclaimer){
            agreedDisclaimer = Prefs.getBoolean(repairCode);
        }
        if (agreedDisclaimer){
            Prefs.putBoolean(repairCode,agreedDisclaimer);
        }
    }


    @Override
    public void initData() {
        // Only a starting value; the loaded detail can change it.
        payRepairMoney = getIntent().getBooleanExtra("isPayRepairMoney",false);
        listView = ((ListView) findViewById(R.id.lv_list));
        bottomButton = ((TextView) findViewById(R.id.tv_bottom));
        bottomButton.setOnClickListener(this);
        initTitleBar();
        // The timeline adapter is attached before the request is sent, so onDetailLoaded only has
        // to refill it. The header is added later, once data exists.
        initStatusAdapter();
        requestDetail();
    }

    private void updateBottomButton() {
        // Reset to visible first, because a reload can move from a status that hides the button to
        // one that shows it.
        bottomButton.setVisibility(View.VISIBLE);
        switch (detail.repairStatus) {
            case "101":
            case "102":
            case "109":
                bottomButton.setVisibility(View.GONE);
                break;
            case "103":
            case "104":
                bottomButton.setText("");
                break;
            case "105":
                bottomButton.setVisibility(View.GONE);
                break;
            case "106":
                bottomButton.setText("确定维修完成");
                break;
            case "107":
                bottomButton.setText("");
                break;
            case "108":
                bottomButton.setText("");
                // Status 108 is the only case that changes the button background.
                bottomButton.setBackgroundResource(R.color.div_bg_color);
                break;
            case "110":
                bottomButton.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * 标题栏
     */
    private void initTitleBar() {
        headerLayout = createHeader();
        titleRightButton = headerLayout.getChildView(R.id.ib_titlebar_right);
        rightContainer = headerLayout.getChildView(R.id.header_layout_rightview_container);
        headerLayout.setTitle(getResources().getString(R.string.repair_details), R.mipmap.ic_titlebar_back);
        titleRightButton.setOnClickListener(this);
        rightContainer.setOnClickListener(this);

    }

    /**
     * 详情头部 view
     */
    private void initDetailHeader() {

        // The header is inflated once: a reload binds into the one already in the list.
        if (detailsView == null) {
            detailsView = getLayoutInflater().inflate(R.layout.activity_repair_details, null, false);
        }
        // Views are looked up again on every load, and the photo adapter is recreated over
        // photoUrls, the same list parseAttachments refills.
        repairBody = (TextView) detailsView.findViewById(R.id.tv_repair_body);
        recordLayout = (RelativeLayout) detailsView.findViewById(R.id.layout_record_play);
        voicePlayButton = (ImageButton) detailsView.findViewById(R.id.maintenance_voice_play);
        voiceSeekBar = (SeekBar) detailsView.findViewById(R.id.maintenance_voice_seekbar);
        voiceTime = (TextView) detailsView.findViewById(R.id.maintenance_voice_time);
        orderNumber = (TextView) detailsView.findViewById(R.id.tv_order_number);


        photoLine = detailsView.findViewById(R.id.parting_line_photo);
        voiceLine = detailsView.findViewById(R.id.parting_line_voice);
        chargeLine = detailsView.findViewById(R.id.parting_line_charge);
        photoRecycler = (RecyclerView) detailsView.findViewById(R.id.recyclerview_photo);
        // The photos scroll in a single horizontal row.
        photoRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoRecycler.setHasFixedSize(true);
        photoRecycler.setItemAnimator(null);
        photoAdapter = new HeaderFooterAdapter(this, photoUrls, R.layout.item_consult_photo);
        // This activity receives the adapter's callbacks: onItemBound loads each thumbnail and
        // onItemEvent opens the pager.
        photoAdapter.setItemEventListener(this, true, true, false);
        photoRecycler.setAdapter(photoAdapter);

        repairMoneyLayout = (LinearLayout) detailsView.findViewById(R.id.line_repair_money);
        repairMoney = (TextView) detailsView.findViewById(R.id.tv_repair_money);

        paidView = (TextView) detailsView.findViewById(R.id.tv_ispaid);

        voicePlayButton.setOnClickListener(this);
        repairMoneyLayout.setOnClickListener(this);

        /**
         * setdata
         */
        orderNumber.setText(detail.repairCode);
        repairBody.setText(detail.description);
        // A positive serviceCost with a status other than 103 or 104 shows the cost row, marks it
        // payable and hides the cancel entry. Status 104 shows the row only after the disclaimer
        // is agreed, and then it is not payable. Example: status "106" with cost "50.0" shows the
        // row with payRepairMoney true, while "103" with the same cost shows nothing. A cost text
        // that is not a number makes Float.valueOf throw.
        if (!detail.repairStatus.equals("104") && detail.serviceCost != null && Float.valueOf(detail.serviceCost)>0) {
            if (!detail.repairStatus.equals("103")) {
                payRepairMoney = true;
                repairMoneyLayout.setVisibility(View.VISIBLE);
                paidView.setText("");
                repairMoney.setText(detail.serviceCost);
                rightContainer.setVisibility(View.INVISIBLE);
            }
        }else if (detail.repairStatus.equals("104") && agreedDisclaimer){
            payRepairMoney = false;
            repairMoneyLayout.setVisibility(View.VISIBLE);
            paidView.setText("");
            repairMoney.setText(detail.serviceCost);
        }

        // Separators and sections are only ever switched to visible here, so an order without
        // voice, photos or cost keeps the layout's default visibility.
        if (voiceUrls.size()>0){
            recordLayout.setVisibility(View.VISIBLE);
            voiceLine.setVisibility(View.VISIBLE);
        }
        if (photoUrls.size()>0){
            photoLine.setVisibility(View.VISIBLE);
        }
        if (repairMoneyLayout.getVisibility() == View.VISIBLE){
            chargeLine.setVisibility(View.VISIBLE);
        }



        /**
         * 添加详情头部
         */
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(detailsView);
        }
    }


    /**
     * adapter（时间线）
     */
    private void initStatusAdapter() {
        // Timeline rows show each entry's description, creation date and bz note, then get styled
        // by their position.
        statusAdapter = new BaseGridAdapter<RepairDetailBean.RepairStatusesBean>(this, R.layout.item_repair_plan) {

            // These fields hold the views from the latest convert call, and applyStatusStyle reads
            // them right afterwards.
            private View topLine;
            private View bottomLine;
            private TextView titleView;
            private TextView timeView;

            @Override
            protected void convert(AdapterViewHolder holder, RepairDetailBean.RepairStatusesBean bean) {
                ImageView icon = (ImageView) holder.getView(R.id.img_repair_line);
                topLine = holder.getView(R.id.view_0);
                bottomLine = holder.getView(R.id.view_1);
                titleView = (TextView) holder.getView(R.id.tv_repair_title);
                timeView = (TextView) holder.getView(R.id.tv_submit_time);
                titleView.setText(bean.statusDesc);
                timeView.setText(bean.createdDate);
                holder.setText(R.id.tv_schedule, bean.bz);
                applyStatusStyle(holder, icon);
            }

            private void applyStatusStyle(AdapterViewHolder holder, ImageView icon) {
                // Row 0 is the highlighted step: record icon, no upper connector and the "new"
                // colour. Every other row uses the dot shape, a visible upper connector and the
                // "old" colour.
                if (holder.getPosition() == 0) {
                    icon.setImageResource(R.mipmap.ic_repairs_records);
                    topLine.setVisibility(View.INVISIBLE);
                    titleView.setTextColor(RepairDetailsActivity.this.getResources().getColor(R.color.text_price_new));
                    timeView.setTextColor(RepairDetailsActivity.this.getResources().getColor(R.color.text_price_new));
                } else {
                    icon.setImageResource(R.drawable.shape_timeline);
                    topLine.setVisibility(View.VISIBLE);
                    titleView.setTextColor(RepairDetailsActivity.this.getResources().getColor(R.color.text_price_old));
                    timeView.setTextColor(RepairDetailsActivity.this.getResources().getColor(R.color.text_price_old));
                }
                // The last row, measured against statusList, hides its lower connector so the line
                // ends there.
                if (holder.getPosition() == statusList.size() - 1) {
                    bottomLine.setVisibility(View.INVISIBLE);
                }
            }
        };
        // statusList is still empty at this point; real rows arrive in onDetailLoaded.
        listView.setAdapter(statusAdapter);
        statusAdapter.clear();
        statusAdapter.addAll(statusList);
    }


    /**
     * data model
     */
    @Override
    public void initView() {
        presenter = new RepairPresenter(this);
    }

    private void requestDetail() {
        // The request body carries the order code and the user token from the base class's
        // userCache.
        JsonObject params = new JsonObject();
        params.addProperty("repairCode", repairCode);
        params.addProperty("token", userCache.getToken());

        // The result returns through onDetailLoaded.
        presenter.loadRepairDetail(this, params);
    }


    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }

    /**
     * controler（view click）
     */
    @Override
    public void onClick(View v) {
        // One handler dispatches by view id for the bottom button, voice button, cost row, title
        // bar and the cancel dialog's views.
        switch (v.getId()) {
            case R.id.tv_bottom:
                onBottomClick();
                break;
            case R.id.maintenance_voice_play:
                onVoicePlayClick();
                break;
            case R.id.line_repair_money:
                // Both branches open payment details with the detail bean; only the payable case
                // adds the isPayRepairMoney extra.
                if (payRepairMoney){
                    intent = new Intent(this, RepairPaymentDetailsActivity.class);
                    intent.putExtra("isPayRepairMoney",payRepairMoney);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mDetailBean",detail);
                    intent.putExtras(bundle);
                }else {
                    intent = new Intent(this, RepairPaymentDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mDetailBean",detail);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                break;
            case R.id.header_layout_rightview_container:
            case R.id.ib_titlebar_right:
                showCancelDialog();
                break;
            case R.id.image_quit:
                // The dialog closes after the click animation finishes, not at once.
                AnimationUtils2.animateClick(v, new AnimationUtils2.OnViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        cancelDialog.dismiss();
                    }
                });
                break;
            case R.id.tv_evaluate_confirm:
                // A cancel needs a chosen reason, so an empty map stops here with a toast.
                if (cancelParams.size() == 0) {
                    ToastUtils.showShort("");
                    return;
                }
                // The cancel entry is hidden right after submitting, without waiting for the
                // reply; onCancelSuccess then reloads the detail.
                submitCancel();
                cancelDialog.dismiss();
                rightContainer.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void submitCancel() {
        JsonObject params = new JsonObject();
        // The reason id comes from the radio group, and the free text is trimmed before sending.
        params.addProperty("cancelReasonId",cancelParams.get("cancelReasonId"));
        params.addProperty("repairCode", repairCode);
        params.addProperty("repairDesc", cancelReasonEdit.getText().toString().trim());
        params.addProperty("token", userCache.getToken());
        presenter.cancelRepair(this,params);
    }

    private void onBottomClick() {
        // Statuses 101 to 104 lead to goLiability, 106 confirms completion, 107 loads the review
        // and 110 opens the evaluate dialog. 105, 108 and any unlisted code do nothing.
        switch (detail.repairStatus) {
            case "101":
            case "102":
            case "103":
                bottomButton.setText("");
                goLiability();
                break;
            case "104":
                goLiability();
                break;
            case "105":
                break;
            case "106":
                confirmRepair();
                break;
            case "107":
                confirmCharge();
                break;
            case "108":
                break;
            case "110":
                bottomButton.setText("");
                onCancelReasonClick();
                break;
        }
    }

    private void confirmRepair() {
        // Completion is confirmed by order code only.
        presenter.confirmEndRepair(this, repairCode);
    }

    /**
     * 免责
     */
    private void goLiability() {
        // The disclaimer screen opens only when it is not yet agreed and the status is not 104;
        // otherwise the payment order screen opens. Example: status 103, not agreed, goes to
        // RepairLiabilityActivity; once agreed it goes to PaymentOrderActivity; 104 always goes to
        // payment.
        if (!agreedDisclaimer && !"104".equals(detail.repairStatus)){
            intent = new Intent(this,RepairLiabilityActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("mDetailBean",detail);
            intent.putExtras(bundle);
            startActivity(intent);
        }else {
            intent = new Intent(this, PaymentOrderActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("mDetailBean",detail);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    private void confirmCharge() {
        // Asks the presenter for this order's review by order code.
        presenter.loadRepairReview(this, repairCode);
    }



    /**
     * 显示取消订单Dialog
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A fresh layout is inflated each time, and the dialog fields are pointed at the new
        // views.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_cancel_repair, null, false);

        quitImage = (ImageView) dialogView.findViewById(R.id.image_quit);
        reasonGroup =  (MyRadioGroup) dialogView.findViewById(R.id.rp1_cancle);
        cancelReasonEdit = (EditText) dialogView.findViewById(R.id.edit_evaluate_cancel);
        confirmView = (TextView) dialogView.findViewById(R.id.tv_evaluate_confirm);

        quitImage.setOnClickListener(this);
        cancelReasonEdit.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // A new map per dialog, so a reason picked in an earlier dialog does not carry over.
        cancelParams = new HashMap<>();
        reasonGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                // Radio buttons map to reason ids "1" to "4"; a later choice overwrites the
                // earlier one.
                switch (checkedId){
                    case R.id.rp_btn1:
                        cancelParams.put("cancelReasonId","1");
                        break;
                    case R.id.rp_btn2:
                        cancelParams.put("cancelReasonId","2");
                        break;
                    case R.id.rp_btn3:
                        cancelParams.put("cancelReasonId","3");
                        break;
                    case R.id.rp_btn4:
                        cancelParams.put("cancelReasonId","4");
                        break;
                }
            }
        });
        builder.setView(dialogView);
        cancelDialog = builder.create();
        cancelDialog.show();
    }

    private void onCancelReasonClick() {
        showCancelPopup();
    }

    private void showCancelPopup() {
        // Opened with no evaluation bean and the flag false, unlike showEvaluate. On submit it
        // reloads the detail and closes itself.
        RepairEvaluateDialogFragment dialogFragment = RepairEvaluateDialogFragment.newInstance(null, false, repairCode);
        dialogFragment.show(getFragmentManager(), "");
        dialogFragment.setSubmitListener(new RepairEvaluateDialogFragment.OnSubmitListener() {
            @Override
            public void onSubmit() {
                requestDetail();
                dialogFragment.dismiss();
            }
        });
    }

    @Override
    public void onItemBound(ViewHolder viewHolder, int position) {
        // Position indexes photoUrls, the list the adapter was built on.
        ImageLoader.loadThumbnail((SimpleDraweeView) viewHolder.getView(R.id.photo_view), photoUrls.get(position));
    }

    @Override
    public void onItemEvent(int type, int position, View view, Object obj) {
        // Only event type 2 opens the full-screen pager, starting at the tapped photo.
        if (type == 2) {
            Intent intent = new Intent(RepairDetailsActivity.this, PhotoPagerActivity.class);
            intent.putStringArrayListExtra("photos", photoUrls);
            intent.putExtra("current_item", position);
            startActivity(intent);
        }
    }


    // callbackdata
    @Override
    public void onDetailLoaded(RepairDetailBean detailBean) {
        // parseStatuses must run first, because it fills statusList, photoUrls and voiceUrls and
        // sets payRepairMoney. The header is built last, so its cost logic has the final say on
        // payRepairMoney.
        detail = detailBean;
        parseStatuses();
        statusAdapter.clear();
        statusAdapter.addAll(statusList);
        updateTitle();
        updateBottomButton();
        initDetailHeader();
    }

    private void updateTitle() {
        // Statuses 105 to 108 get the title with the back icon only; every other status also
        // passes a third text argument to setTitle.
        if (detail.repairStatus.equals("105") || detail.repairStatus.equals("106") || detail.repairStatus.equals("107") || detail.repairStatus.equals("108")){
            headerLayout.setTitle(getResources().getString(R.string.repair_details), R.mipmap.ic_titlebar_back);
        }else {
            headerLayout.setTitle(getResources().getString(R.string.repair_details), R.mipmap.ic_titlebar_back,"");
        }
    }


    private void parseStatuses() {
        // Cleared before refilling, so a reload does not append duplicate entries.
        statusList.clear();
        if (detail.repairStatus != null) {
            for (int i = 0; i < detail.repairStatuses.size(); i++) {
                // Entries with showType "3" are kept, in the server's order.
                if (detail.repairStatuses.get(i).showType.equals("3")){
                    statusList.add(detail.repairStatuses.get(i));
                }
            }
            // Any kept entry with repairsStatus "105" marks the order as payable.
            for (int i = 0; i < statusList.size(); i++) {
                if (statusList.get(i).repairsStatus.equals("105")) {
                    payRepairMoney = true;
                }
            }
            // A positive cost sets hasServiceCost; as above, a cost text that is not a number
            // makes Float.valueOf throw.
            if (detail.serviceCost != null && Float.valueOf(detail.serviceCost) >0) {
                hasServiceCost = true;
            }
            parseAttachments();
        }
    }

    /**
     * 解析图片集合, 语音集合
     */
    private void parseAttachments() {
            // Attachments with status "1" become images and those with status "2" become voice
            // notes.
            imageUrls.clear();
            voiceUrls.clear();
            if(detail.repairAttachments!=null){
                List<RepairDetailBean.RepairAttachmentsBean> orderAttach=new ArrayList<>();
                orderAttach.addAll(detail.repairAttachments);
                if (orderAttach.size()!=0){
                    for (int j=0;j<orderAttach.size();j++){
                        // An entry with no URL or no status ends the parse at once. The lists keep
                        // what was already collected, and photoUrls keeps its old contents because
                        // the copy below is skipped. Example: [image A, broken entry, image B]
                        // leaves imageUrls as [A] and photoUrls unchanged.
                        if (orderAttach.get(j).attachmentUrl != null && !orderAttach.get(j).attachmentUrl.isEmpty() && orderAttach.get(j).status != null){
                            if (orderAttach.get(j).status.equals("1")){
                                imageUrls.add(orderAttach.get(j).attachmentUrl);
                            }
                            if (orderAttach.get(j).status.equals("2")){
                                voiceUrls.add(orderAttach.get(j).attachmentUrl);
                            }



                        }else {
                            return;
                        }
                    }
                    // Refilled in place because the photo adapter holds this same list.
                    photoUrls.clear();
                    photoUrls.addAll(imageUrls);
            }}
    }

    @Override
    public void onCancelSuccess() {
        // Reloads so the new status, title and buttons are shown.
        ToastUtils.showShort("取消订单成功");
        requestDetail();
    }

    @Override
    public void showEvaluate(RepairEvaluateBean evaluateBean) {
        RepairEvaluateDialogFragment.newInstance(evaluateBean, true, repairCode)
                .show(getFragmentManager(), "");
    }

    @Override
    public void onActionSuccess(String action) {
        // After an action succeeds, the evaluate dialog opens and the detail reloads.
        onCancelReasonClick();
        requestDetail();
    }





    private String voiceUrl;
    /**
     * 0 means idle, 1 playing and 2 paused; onVoicePlayClick and the progress callbacks move
     * between them.
     */
    private int playState = 0;
    private AudioPlayer voicePlayer;
    /**
     * 播放语音
     */
    private void onVoicePlayClick() {
        // Only the last voice URL is played, and nothing happens when there is none.
        if (voiceUrls != null && voiceUrls.size()>=1) {
            voiceUrl = voiceUrls.get(voiceUrls.size()-1);
            // Playing moves to paused and paused moves to playing. Idle resets the seek bar, takes
            // the shared player and starts playback on a pool thread.
            if (playState == 1) {
                playState = 2;
                voicePlayButton.setImageResource(R.mipmap.ic_play_start);
                if (voicePlayer != null) {
                    voicePlayer.pause();
                }
            } else if (playState == 2) {
                playState = 1;
                voicePlayButton.setImageResource(R.mipmap.ic_play_stop);
                if (voicePlayer != null) {
                    voicePlayer.resume();
                }
            } else {
                playState = 1;
                voicePlayButton.setImageResource(R.mipmap.ic_play_stop);
                voiceSeekBar.setProgress(0);
                voicePlayer = AudioPlayer.getInstance();
                // Started off the UI thread because the fallback path downloads the file over the
                // network.
                ThreadPoolManager.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        playCachedVoice();
                    }
                });
            }
        }
    }

    /**
     * 播放语音
     *
     * @param url 语音url
     */
    private void playVoiceUrl(String url) {
        // Progress is posted to the UI thread, and a zero duration is ignored. When elapsed
        // reaches the duration, the state returns to idle, the player is released and the icon
        // resets. Example: 12000 of 12000 ends playback.
        voicePlayer.playUrl(url, new AudioPlayer.PlayerProgressListener() {
            @Override
            public void onProgress(int elapsed, int dura, String formatTime) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dura != 0) {
                            if (elapsed == dura) {
                                playState = 0;
                                if (voicePlayer != null) {
                                    voicePlayer.release();
                                    voicePlayer = null;
                                }
                                voicePlayButton.setImageResource(R.mipmap.ic_play_start);
                            }
                            voiceTime.setText(formatTime);
                            voiceSeekBar.setMax(dura);
                            voiceSeekBar.setProgress(elapsed);
                        }
                    }
                });
            }
        });
        // Still on the worker thread, the same voiceUrl is downloaded into the cache, so a later
        // play can take the cached-file branch.
        downloadVoice();
    }

    /**
     * 下载语音
     */
    private void downloadVoice() {
        try {
            URL url = new URL(voiceUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            InputStream is = new BufferedInputStream(conn.getInputStream());
            // Failures are only printed, so playback carries on without a cached copy.
            FileUtils.writeStreamToFile(is, getCacheDir().getAbsolutePath(), repairCode+"");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放语音缓存
     */
    private void playCachedVoice() {
        String filePath = getCacheDir().getAbsolutePath() + repairCode+"";
        File file = new File(filePath);
        // A file that FileUtils does not accept as valid falls back to playing the URL and
        // downloading it.
        if (!FileUtils.isFileValid(file)) {
            playVoiceUrl(voiceUrl);
            return;
        }
        // Completion is handled the same way as in playVoiceUrl.
        voicePlayer.playFile(filePath, new AudioPlayer.PlayerProgressListener() {
            @Override
            public void onProgress(int elapsed, int dura, String formatTime) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dura != 0) {
                            if (elapsed == dura) {

                                playState = 0;
                                if (voicePlayer != null) {
                                    voicePlayer.release();
                                    voicePlayer = null;
                                }
                                voicePlayButton.setImageResource(R.mipmap.ic_play_start);
                            }
                            voiceTime.setText(formatTime);
                            voiceSeekBar.setMax(dura);
                            voiceSeekBar.setProgress(elapsed);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releasing the player stops playback when the screen closes. Setting the field to null
        // makes later progress callbacks skip their release.
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
        super.onDestroy();
    }

}
