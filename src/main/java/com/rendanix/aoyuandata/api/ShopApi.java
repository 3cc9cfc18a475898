/*
 * Issues a GET to the "getTheChoiceShop" path and hands the outcome to a ShopCallback. The parsed
 * bean goes to onSuccess. Any failure, already turned into an ApiException by
 * BaseSubscriber.onError, reaches onFailure as its message text.
 */
package com.rendanix.aoyuandata.api;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.business.MoreShopBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class ShopApi {
    public static void getChoiceShop(Context context, JsonObject params, LifecycleTransformer lifecycle, final ShopCallback<MoreShopBean> callback) {
        // Lifecycle binding, base URL and cache time are configured before initService, and get is
        // issued on the service it returns.
        ApiClient.create2(context).setLifecycle(lifecycle)
                .setBaseUrl("https://api.example/wy-api/property/shop/")
                .setCacheTime(15)
                .initService()
                .get("getTheChoiceShop", params, new BaseSubscriber<MoreShopBean>(MoreShopBean.class) {
                    @Override
                    public void onNext(MoreShopBean bean) {
                        // Forwards to the local onSuccess, which passes the bean unchanged to the
                        // callback.
                        onSuccess(bean);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        // Only the exception's message reaches the callback; its code is dropped.
                        callback.onFailure(e.getMessage());
                    }

                    public void onSuccess(MoreShopBean bean) {
                        callback.onSuccess(bean);
                    }
                });
    }
}
