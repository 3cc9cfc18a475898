/*
 * Runs a repair payment in three steps. startPay posts the repair id to get a signed order string,
 * pay hands that string to the Alipay SDK on a worker thread, and queryPayStatus asks the server
 * to confirm before success is reported. startPay stores the order id and callback in fields that
 * every later step reads, so a second startPay on the same helper replaces them. A loading dialog
 * covers each network call, and each failure branch ends in onPayResult.
 */
package com.rendanix.aoyuandata.common.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.PayResultBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.wxapi.PayStatus;

/**
 * Pays a repair order by Alipay, as WechatPayHelper does by WeChat: the server signs the order
 * (property/pay/alipay/repairPay, the Alipay twin of pay/wechat/repairPay), PayTask pays it, and a
 * "9000" answer is confirmed with getRepairPayStatus before onPaySuccess.
 */
public class AliPayHelper extends DialogHelper {
    private final Activity activity;
    private String orderId;
    private PayCallback callback;

    public AliPayHelper(Activity activity) {
        this.activity = activity;
    }

    public void startPay(String orderId, PayCallback callback) {
        this.orderId = orderId;
        this.callback = callback;
        showLoading(activity);
        ApiClient.create2(activity).setBaseUrl("https://api.example/wy-api/property/pay/alipay/").initService()
                .post("repairPay", params(), new BaseSubscriber(String.class) {
                    @Override
                    public void onNext(Object o) {
                        hideLoading(activity);
                        pay((String) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        hideLoading(activity);
                        // If the signed order cannot be fetched, the result is PAY_FAILURE and the
                        // payment SDK is never opened.
                        callback.onPayResult(orderId, PayStatus.PAY_FAILURE);
                    }
                });
    }

    /**
     * The same one-field body, keyed by repairId, is sent both for the order request and for the
     * status query.
     */
    private JsonObject params() {
        JsonObject params = new JsonObject();
        params.addProperty("repairId", orderId);
        return params;
    }

    // payV2 blocks until Alipay ends, so it runs on its own thread.
    private void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayResult reduces the map returned by the SDK to its resultStatus.
                final PayResult result = new PayResult(new PayTask(activity).payV2(orderInfo, true));
                // The result is handled back on the UI thread, since queryPayStatus shows a dialog
                // and the callback is called from there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(result.getResultStatus())) {
                            queryPayStatus();
                        } else {
                            // For example, "6001" gives PAY_CANCEL, while any other code, or a
                            // null status from a null map, gives PAY_FAILURE.
                            callback.onPayResult(orderId, "6001".equals(result.getResultStatus()) ? PayStatus.PAY_CANCEL : PayStatus.PAY_FAILURE);
                        }
                    }
                });
            }
        }).start();
    }

    private void queryPayStatus() {
        showLoading(activity);
        ApiClient.create2(activity).setBaseUrl("https://api.example/wy-api/property/pay/").initService()
                .post("getRepairPayStatus", params(), new BaseSubscriber(PayResultBean.class) {
                    @Override
                    public void onNext(Object o) {
                        hideLoading(activity);
                        PayResultBean bean = (PayResultBean) o;
                        // Server codes 0 and 2 both count as paid, as in WechatPayHelper.
                        if (bean != null && (bean.code == 0 || bean.code == 2)) {
                            callback.onPaySuccess(orderId);
                        } else {
                            callback.onPayResult(orderId, PayStatus.PAY_FAILURE);
                        }
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        hideLoading(activity);
                        callback.onPayResult(orderId, PayStatus.PAY_FAILURE);
                    }
                });
    }
}
