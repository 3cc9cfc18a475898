/*
 * Fetches lost-item records with a GET to the "list" endpoint under the loseitem base URL. The
 * query parameters are built entirely by the caller. The result goes to a LostPropertyListener as
 * a LostPropertyBean or as a failure. The loading dialog is shown before the request and hidden in
 * both callbacks.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.LostPropertyBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.property.contract.LostPropertyContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class LostPropertyPresenter extends DialogHelper {

    private LostPropertyContract.LostPropertyListener view;
    private LifecycleTransformer lifecycle;

    public LostPropertyPresenter(LostPropertyContract.LostPropertyListener v, LifecycleTransformer l) {
        view = v;
        lifecycle = l;
    }

    /**
     * params goes out unchanged, so the caller owns every key, including any paging.
     */
    public void loadLostProperties(Context ctx, JsonObject params) {
        showLoading(ctx);

        ApiClient.create2(ctx).setLifecycle(lifecycle)
                .setBaseUrl("https://service.example/wy-api/property/loseitem/").initService()
                .get("list", params, new BaseSubscriber(LostPropertyBean.class) {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((LostPropertyBean) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        // Unlike most presenters here, the view is notified before the dialog is
                        // hidden, on both the failure and the success path.
                        view.onLostPropertyFailed();
                        hideLoading(ctx);
                    }

                    public void onSuccess(LostPropertyBean bean) {
                        view.onLostPropertyLoaded(bean);
                        hideLoading(ctx);
                    }
                });
    }

}
