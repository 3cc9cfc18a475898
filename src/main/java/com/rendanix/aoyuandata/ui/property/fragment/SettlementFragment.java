/*
 * Runs checkout for a room's bill, paying either for selected bill ids or a number of months in
 * advance, through Alipay or WeChat. initView reads the room, amount and mode from the host
 * activity's intent. The confirm button asks PayPresenter for an order, and its callbacks either
 * start Alipay on a worker thread or store the WeChat order. Both paths hand off to payHandler:
 * what 100 carries the Alipay result and 101 sends the WeChat request. A final outcome swaps the
 * payment layout for the result layout, after which the same button returns to the main screen.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.WXPayBean;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.common.pay.PayResult;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.property.contract.WXPayContract;
import com.rendanix.aoyuandata.ui.property.presenter.PayPresenter;
import com.rendanix.aoyuandata.wxapi.PayStatus;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * Description:首页-缴费
 */
public class SettlementFragment extends BaseFragment implements View.OnClickListener, WXPayContract.WXPayListener {

    private IWXAPI wxApi;
    private TextView moneyView;
    private RadioButton aliPayButton;
    private RoomBean room;
    /**
     * Chooses what "intent_data" holds and which presenter calls are made: true uses advanceMonths
     * with the prePay methods, false uses selectedIds with the pay methods.
     */
    private boolean advancePay = false;
    /**
     * Amount from "PAY_MONEY", defaulting to 0 when absent; it is only displayed by the count-up
     * animations.
     */
    private double money;
    private ArrayList<String> selectedIds;
    /**
     * Stays 1 unless an advance-payment intent supplies "intent_data".
     */
    private int advanceMonths = 1;
    private PayPresenter settlementPresenter;
    /**
     * Set by onWeChatOrderLoaded just before message 101 is sent, then read by the handler to
     * build the PayReq.
     */
    private WXPayBean wxPayInfo;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs the fragment; the Alipay worker thread posts its result here so views are
     * only touched there.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // WeChat pay order received
                case 101: {
                    // wxPayInfo is always assigned in onWeChatOrderLoaded before message 101 is sent.
                    // wxApi was created in onClick before the order was requested.
                    PayReq request = new PayReq();
                    request.appId = wxPayInfo.appid;
                    request.partnerId = wxPayInfo.partnerid;
                    request.prepayId = wxPayInfo.prepayid;
                    request.packageValue = wxPayInfo.packageX;
                    request.nonceStr = wxPayInfo.noncestr;
                    request.timeStamp = wxPayInfo.timestamp;
                    request.sign = wxPayInfo.sign;
                    wxApi.sendReq(request);
                    break;
                }

                // Alipay result
                case 100: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // Only status "9000" shows the success result; "6001" only shows a toast and
                    // leaves the payment layout open for another try, and any other status shows
                    // the failure result.
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShort("支付成功");
                        showPayResult(true);

                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtils.showShort("支付取消");
                        } else {
                            ToastUtils.showShort("支付失败");
                            showPayResult(false);
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    public static SettlementFragment newInstance() {
        Bundle bundle = new Bundle();
        SettlementFragment fragment = new SettlementFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_settlement, null);
    }

    @Override
    public void initView() {
        // The arguments bundle from newInstance is empty; every input comes from the host
        // activity's intent.
        Intent intent = activity.getIntent();
        // Without "PAY_ROOM" there is nothing to pay, so the screen closes and room stays null,
        // which onClick also guards against.
        if (intent.hasExtra("PAY_ROOM")) {
            room = (RoomBean) intent.getSerializableExtra("PAY_ROOM");
            advancePay = intent.getBooleanExtra("PAY_ADVANCE", false);
            money = intent.getDoubleExtra("PAY_MONEY", 0d);
            if (intent.hasExtra("intent_data")) {
                if(advancePay){
                    // For advance payment "intent_data" is an int month count defaulting to 1;
                    // otherwise it is a String list of bill ids, left null if the extra is absent.
                    advanceMonths = intent.getIntExtra("intent_data", 1);
                }else{
                    selectedIds = intent.getStringArrayListExtra("intent_data");
                }
            }
        } else {
            ToastUtils.showShort(userCache.getString(R.string.room_exception));
            activity.finish();
        }
    }

    @Override
    public void initData() {
        // The presenter gets this fragment as its listener and a lifecycle transformer built for
        // FragmentEvent.PAUSE.
        LifecycleTransformer provider = bindLifecycle(FragmentEvent.PAUSE);
        settlementPresenter = new PayPresenter(this, provider);
    }

    @Override
    public void initListener(View containerView) {
        initTitleBar();
        moneyView = viewHolder.find(R.id.settlement_money);
        // The amount counts up from 0 as soon as the views are found.
        animateMoney(moneyView, money);
        aliPayButton = viewHolder.find(R.id.pay_ways_ali);
        viewHolder.setOnClickListener(R.id.settlement_sure_btn, this);
    }

    private void initTitleBar() {
        HeaderLayout headerLayout = viewHolder.find(R.id.title_bar);
        headerLayout.setTitle("选择支付方式", R.mipmap.ic_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If interceptBack consumes the press nothing else happens; otherwise a visible
                // payment layout means no result yet, so the activity just closes, while after a
                // result the arrow goes through goBack like the confirm button.
                if (interceptBack()) {

                } else {
                    if (viewHolder.find(R.id.settlement_pay_layout).getVisibility() == View.VISIBLE) {
                        activity.finish();
                    } else {
                        goBack();
                    }
                }
            }
        });
    }

    private void animateMoney(TextView view, double money) {
        try {
            // Animates a float from 0 to the amount over 1000 ms; the double is narrowed to float
            // first, so the shown value carries float precision.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, (float) money).setDuration(1000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // "##0.00" always prints two decimals and at least one integer digit: 0.5
                    // becomes "0.50" and 1234.5 becomes "1234.50".
                    DecimalFormat format = new DecimalFormat("##0.00");
                    view.setText("¥ " + format.format(value));
                }
            });
            valueAnimator.start();
        } catch (Exception e) {
            // If the animation cannot start, the raw double is shown unformatted, so 12.5 appears
            // as "¥ 12.5".
            view.setText("¥ " + money);
        }

    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGrant) {

    }

    @Override
    public void onClick(View v) {
        // Taps for which Utils.isFastClick returns true are dropped before any order is requested.
        if (Utils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.settlement_sure_btn:
                if (room == null) {
                    ToastUtils.showShort(userCache.getString(R.string.room_exception));
                    return;
                }
                // The payment layout's visibility is the screen state: visible means choose and
                // pay, hidden means showPayResult already ran and the button now leads home.
                if (viewHolder.find(R.id.settlement_pay_layout).getVisibility() == View.VISIBLE) {
                    // Any choice other than the Alipay radio button is handled as WeChat.
                    if (aliPayButton.isChecked()) {
                        if(advancePay){
                            settlementPresenter.prePayAlipay(activity,advanceMonths, ((RoomBean) room).roomId);
                        }else{
                            settlementPresenter.payAlipay(activity, selectedIds, ((RoomBean) room).roomId);
                        }
                    } else {
                        String appId = "WECHAT_APP_ID_PLACEHOLDER";
                        // wxApi is created here, before the order is requested, because message
                        // 101 later sends the payment request through it.
                        wxApi = WXAPIFactory.createWXAPI(activity, appId, false);
                        wxApi.registerApp(appId);
                        final int WX_MIN_SUPPORT = 0x22000001;
                        // The installed WeChat API level must reach WX_MIN_SUPPORT; below it only
                        // a toast appears and no order is requested.
                        boolean isValid = wxApi.getWXAppSupportAPI() >= WX_MIN_SUPPORT;
                        if (isValid) {
                            if(advancePay){
                                settlementPresenter.prePayWeChat(activity, advanceMonths, ((RoomBean) room).roomId);
                            }else{
                                settlementPresenter.payWeChat(activity, selectedIds, ((RoomBean) room).roomId);
                            }

                        } else {
                            ToastUtils.showShort("未安装微信或微信版本过低");
                        }
                    }
                } else {
                    goBack();
                }
                break;
        }
    }

    private void goBack() {
        // Opens the main activity, resets the "notity_goto_paycost" reminder flag in userCache to
        // 0, then closes this activity.
        startMainActivity(activity);
        userCache.put("notity_goto_paycost", 0);//移除缴费提醒
        activity.finish();
    }

    private void showPayResult(boolean isSuccess) {
        // After this swap onClick and the back arrow both route to goBack, since the payment
        // layout is no longer visible.
        viewHolder.setVisibility(R.id.settlement_pay_layout, View.GONE);
        viewHolder.setVisibility(R.id.settlement_result_layout, View.VISIBLE);
        animateMoney((TextView) viewHolder.find(R.id.settlement_result_money), money);
        ImageView logoView = (ImageView) viewHolder.find(R.id.settlement_result_logo);
        if (isSuccess) {
            logoView.setImageResource(R.mipmap.ic_paycost_success);
        } else {
            logoView.setImageResource(R.mipmap.ic_paycost_fail);
        }
        viewHolder.setText(R.id.settlement_result_info, isSuccess?"支付成功":"支付失败");
        // The confirm button is relabelled because it now returns home instead of paying.
        viewHolder.setText(R.id.settlement_sure_btn, "返回首页");
    }

    @Override
    public void onWeChatOrderLoaded(WXPayBean info) {
        // A null order is ignored silently; otherwise it is stored before message 101 is queued so
        // the handler reads it.
        if (info != null) {
            wxPayInfo = info;
            payHandler.sendEmptyMessage(101);
        }
    }

    @Override
    public void onWeChatOrderFailed(String error) {
        ToastUtils.showShort("获取订单信息失败");
    }

    @Override
    public void onAlipayOrderLoaded(final String payInfo) {
        // An empty order string starts nothing and shows no message.
        if (!TextUtils.isEmpty(payInfo)) {
            Logger.info("==================阿里支付=========================");
            startAliPay(payInfo);
        }
    }

    @Override
    public void onAlipayOrderFailed(String error) {
        ToastUtils.showShort("获取订单信息失败");
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result map
     * comes back to payHandler as message 100.
     */
    private void startAliPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = 100;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Success shows the success result, PAY_CANCEL leaves the payment layout unchanged, and every
     * other status shows the failure result.
     */
    public void onPayStatusChanged(PayStatus status) {
        if (status == PayStatus.PAY_SUCCESS) {
            showPayResult(true);
        } else {
            if (status == PayStatus.PAY_CANCEL) {
            } else {
                showPayResult(false);
            }
        }
    }

    @Override
    public void onStop() {
        // Clears messages still queued on stop; a message sent afterwards, such as a late Alipay
        // result, is still delivered.
        if (payHandler != null) {
            payHandler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }
}
