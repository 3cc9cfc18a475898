/*
 * Starts payment orders for a room through two endpoint groups: prepay, which charges a number of
 * months in advance, and pay, which settles a list of bill ids. Each group has a wechat and an
 * alipay variant. The wechat ones parse the reply into a WXPayBean, and the alipay ones pass the
 * raw response string on. Every method shows the loading dialog and posts a JSON body, then hides
 * the dialog and calls the view's matching loaded or failed callback. Failures are handed over as
 * the exception's toString text.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.WXPayBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.ui.property.contract.WXPayContract;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

import java.util.ArrayList;

public class PayPresenter extends DialogHelper {

    private final WXPayContract.WXPayListener view;
    private final LifecycleTransformer lifecycleProvider;

    public PayPresenter(WXPayContract.WXPayListener view, LifecycleTransformer lifecycleProvider) {
        this.view = view;
        this.lifecycleProvider = lifecycleProvider;
    }


    /**
     * 提前预缴，获取微信数据
     */
    public void prePayWeChat(Context context, int prePayMonthNum, int roomId) {
        showLoading(context);

        // The body holds two numbers. For example, 3 months for room 12 gives
        // {"prePayMonthNum":3,"roomId":12}. The month count is not checked here, so zero or
        // negative values are sent unchanged.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("prePayMonthNum", prePayMonthNum);
        jsonObject.addProperty("roomId", roomId);

        // The whole request body is written to the log before posting.
        Logger.info("===============>" + jsonObject.toString());
        ApiClient.create2(context)
                .setLifecycle(lifecycleProvider)
                .setBaseUrl("https://api.property.example/wy-api/property/userpay/prepay/")
                .initService()
                .post("wechat", jsonObject, new BaseSubscriber<WXPayBean>(WXPayBean.class) {
                    @Override
                    public void onFailure(ApiException e) {
                        hideLoading(context);
                        view.onWeChatOrderFailed(e.toString());
                    }

                    @Override
                    public void onNext(WXPayBean bean) {
                        hideLoading(context);
                        view.onWeChatOrderLoaded(bean);
                    }
                });
    }

    /**
     * 提前预缴，获取支付宝数据
     */
    public void prePayAlipay(Context context, int prePayMonthNum, int roomId) {
        showLoading(context);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("prePayMonthNum", prePayMonthNum);
        jsonObject.addProperty("roomId", roomId);

        // The body is identical to the one in prePayWeChat. Only the relative path and the
        // response type differ, with the order data arriving as an unparsed String.
        ApiClient.create2(context)
                .setLifecycle(lifecycleProvider)
                .setBaseUrl("https://api.property.example/wy-api/property/userpay/prepay/")
                .initService()
                .post("alipay", jsonObject, new BaseSubscriber<String>(String.class) {
                    @Override
                    public void onFailure(ApiException e) {
                        hideLoading(context);
                        view.onAlipayOrderFailed(e.toString());
                    }

                    @Override
                    public void onNext(String s) {
                        hideLoading(context);
                        view.onAlipayOrderLoaded(s);
                    }
                });
    }


    /**
     * 批量缴费，获取微信数据
     */
    public void payWeChat(Context context, ArrayList<String> list, int roomId) {
        showLoading(context);

        // Bill ids are copied in list order into a JSON array, so list must not be null. For
        // example, ids "A1" and "B2" with room 7 give {"payBillIDs":["A1","B2"],"roomId":7}, and
        // an empty list sends an empty payBillIDs array.
        JsonArray jsonArray = new JsonArray();
        for (String s : list) {
            jsonArray.add(s);
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("payBillIDs", jsonArray);
        jsonObject.addProperty("roomId", roomId);

        Logger.info("----------------->" + jsonObject.toString());
        // This base path differs from the prepay one, while the relative name "wechat" is the
        // same, so the base URL alone selects bulk payment over prepayment.
        ApiClient.create2(context)
                .setLifecycle(lifecycleProvider)
                .setBaseUrl("https://api.property.example/wy-api/property/userpay/pay/")
                .initService()
                .post("wechat", jsonObject, new BaseSubscriber<WXPayBean>(WXPayBean.class) {
                    @Override
                    public void onFailure(ApiException e) {
                        hideLoading(context);
                        view.onWeChatOrderFailed(e.toString());
                    }

                    @Override
                    public void onNext(WXPayBean bean) {
                        hideLoading(context);
                        view.onWeChatOrderLoaded(bean);
                        Logger.info("11111111111111111111111111111111");
                    }
                });
    }

    /**
     * 批量缴费，获取支付宝数据
     */
    public void payAlipay(Context context, ArrayList<String> list, int roomId) {
        showLoading(context);

        // The body is built the same way as in payWeChat.
        JsonArray jsonArray = new JsonArray();
        for (String s : list) {
            jsonArray.add(s);
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("payBillIDs", jsonArray);
        jsonObject.addProperty("roomId", roomId);

        // Unlike payWeChat, only the room id is logged here, not the bill ids.
        Logger.info("----------------->" + roomId);
        ApiClient.create2(context)
                .setLifecycle(lifecycleProvider)
                .setBaseUrl("https://api.property.example/wy-api/property/userpay/pay/")
                .initService()
                .post("alipay", jsonObject, new BaseSubscriber<String>(String.class) {
                    @Override
                    public void onFailure(ApiException e) {
                        hideLoading(context);
                        view.onAlipayOrderFailed(e.toString());
                        Logger.info("000000000000000000000000000000000000");
                    }

                    @Override
                    public void onNext(String s) {
                        hideLoading(context);
                        Logger.info("5555555555555555555555555555555555555");
                        view.onAlipayOrderLoaded(s);
                    }
                });
    }
}
