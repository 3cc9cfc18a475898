/*
 * Runs a WeChat payment for a repair order. startPay checks WeChat's supported API level,
 * registers with AppSession and asks the server for prepay fields; a non-null reply goes to the
 * Handler as message 0, which sends a PayReq to WeChat. When AppSession later notifies a pay-check
 * event, success triggers message 1 and a server status query, while cancel or failure go straight
 * to the callback. The callback is a static field, so every helper shares whichever one startPay
 * set last.
 */
package com.rendanix.aoyuandata.wxapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.PayResultBean;
import com.rendanix.aoyuandata.bean.property.WXPayBean;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.pay.PayCallback;
import com.rendanix.aoyuandata.common.event.NotifyEvent;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Observable;
import java.util.Observer;

public class WechatPayHelper extends DialogHelper implements Observer {
    
    private Activity activity;
    
    /**
     * Repair id sent to both server calls and echoed to the callback.
     */
    private String orderId;
    
    public static PayCallback payResultCallback;
    
    /**
     * Filled from the prepay reply just before message 0; the handler reads it to build the
     * PayReq.
     */
    private WXPayBean wxPayBean;
    
    private IWXAPI api;
    
    public WechatPayHelper(Activity activity) {
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
    
    public void startPay(String orderId, PayCallback payResultCallback) {
        // minimum WeChat API level that supports payment
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        // When unsupported only a toast is shown: no observer is added and the callback is not
        // called.
        if (!isPaySupported) {
            ToastUtils.showShort("未安装微信或微信版本过低");
        } else {
            this.orderId = orderId;
            WechatPayHelper.payResultCallback = payResultCallback;
            // Stays registered until update sees the pay-check event, or until the prepay request
            // fails or yields null.
            AppSession.getInstance(activity).addObserver(this);
            requestPrepay();
        }
    }
    
    private void requestPrepay() {
        showLoading(activity);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("repairId", orderId);
        ApiClient.create2(activity).setBaseUrl("https://api.example/wy-api/property/pay/wechat/").initService().post("repairPay", jsonObject, new BaseSubscriber(WXPayBean.class) {
            @Override
            public void onNext(Object o) {
                handleResult((WXPayBean) o);
            }
            
            @Override
            public void onFailure(ApiError.ApiException e) {
                hideLoading(activity);
                AppSession.getInstance(activity).deleteObserver(WechatPayHelper.this);
                if (payResultCallback != null) {
                    payResultCallback.onPayResult(orderId, PayStatus.PAY_FAILURE);
                }
            }
            
            public void handleResult(WXPayBean bean) {
                hideLoading(activity);
                // Loading is hidden before WeChat opens; a null bean counts as failure and
                // unregisters the observer.
                if (bean != null) {
                    wxPayBean = bean;
                    handler.sendEmptyMessage(0);
                } else {
                    AppSession.getInstance(activity).deleteObserver(WechatPayHelper.this);
                    if (payResultCallback != null) {
                        payResultCallback.onPayResult(orderId, PayStatus.PAY_FAILURE);
                    }
                }
            }
        });
    }
    
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the helper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    PayReq req = new PayReq();
                    req.appId = wxPayBean.appid;
                    req.partnerId = wxPayBean.partnerid;
                    req.prepayId = wxPayBean.prepayid;
                    req.packageValue = wxPayBean.packageX;
                    req.nonceStr = wxPayBean.noncestr;
                    req.timeStamp = wxPayBean.timestamp;
                    req.sign = wxPayBean.sign;
                    // The sendReq result is ignored; the outcome arrives later through update.
                    api.sendReq(req);
                    break;
                case 1:
                    queryPayStatus();
                    break;
            }
        }
    };
    
    private void queryPayStatus() {
        showLoading(activity);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("repairId", orderId);
        ApiClient.create2(activity).setBaseUrl("https://api.example/wy-api/property/pay/").initService().post("getRepairPayStatus", jsonObject, new BaseSubscriber(PayResultBean.class) {
            @Override
            public void onNext(Object o) {
                handleResult((PayResultBean) o);
            }
            
            @Override
            public void onFailure(ApiError.ApiException e) {
                hideLoading(activity);
                payResultCallback.onPayResult(orderId, PayStatus.PAY_FAILURE);
            }
            
            public void handleResult(PayResultBean bean) {
                hideLoading(activity);
                // Codes 0 and 2 both count as paid; any other code reports PAY_FAILURE.
                if ((bean.code == 0) || (bean.code == 2)) {
                    if (payResultCallback != null) {
                        payResultCallback.onPaySuccess(orderId);
                    }
                } else {
                    if (payResultCallback != null) {
                        payResultCallback.onPayResult(orderId, PayStatus.PAY_FAILURE);
                    }
                }
            }
        });
    }
    
    @Override
    public void update(Observable o, Object arg) {
        NotifyEvent ne = (NotifyEvent) arg;
        // Other events are ignored and leave the observer registered; a match unregisters first,
        // so a repeated event is not handled again.
        if (ne.matches("notity_check_pay")) {
            o.deleteObserver(this);
            PayStatus ps = (PayStatus) ne.getData();
            if (ps == PayStatus.PAY_SUCCESS) {
                // Success is confirmed with the server through message 1 instead of being reported
                // directly.
                handler.sendEmptyMessage(1);
            } else if (ps == PayStatus.PAY_CANCEL) {
                if (payResultCallback != null) {
                    payResultCallback.onPayResult(orderId, PayStatus.PAY_CANCEL);
                }
            } else {
                // Any status other than success or cancel, null included, is reported as failure.
                if (payResultCallback != null) {
                    payResultCallback.onPayResult(orderId, PayStatus.PAY_FAILURE);
                }
            }
        }
    }
}
