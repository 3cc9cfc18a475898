/*
 * Loads one notice by id with a POST to "getNoticeDetail" and passes only its "content" field, as
 * a string, to a StringListener. The response is parsed as a fastjson JSONObject rather than a
 * bean, while the request body is a Gson JsonObject. The loading dialog is shown first and hidden
 * in both callbacks.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.property.contract.StringContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class NoticeDetailPresenter extends DialogHelper {

    private final StringContract.StringListener view;
    private final LifecycleTransformer lifecycle;

    public NoticeDetailPresenter(StringContract.StringListener v, LifecycleTransformer l) {
        view = v;
        lifecycle = l;
    }

    /**
     * The view hears only of success. On failure the dialog is hidden and no callback is made, so
     * the view keeps whatever it showed.
     */
    public void loadNoticeDetail(Context ctx, int noticeId) {
        showLoading(ctx);

        JsonObject params = new JsonObject();
        params.addProperty("id", noticeId);

        ApiClient.create2(ctx).setLifecycle(lifecycle)
                .setBaseUrl("https://service.example/wy-api/notice/").initService()
                .post("getNoticeDetail", params, new BaseSubscriber(JSONObject.class) {
                    @Override
                    public void onNext(Object o) {
                        // The cast matches the JSONObject class given to BaseSubscriber.
                        onSuccess((JSONObject) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        hideLoading(ctx);
                    }

                    public void onSuccess(JSONObject bean) {
                        hideLoading(ctx);
                        // getString reads the value under "content". The rest of the response is
                        // discarded.
                        view.onResult(bean.getString("content"));
                    }
                });
    }

}
