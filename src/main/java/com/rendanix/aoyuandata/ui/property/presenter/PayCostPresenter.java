/*
 * Fetches the payment items for one room by posting its roomId to the userpay "list" endpoint. It
 * hands the PayCostBean or the error text to a PayCostListener. The request body is logged before
 * sending. The loading dialog is shown first and hidden in both callbacks, before the view is
 * told.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.PayCostBean;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.ui.property.contract.PayCostContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class PayCostPresenter extends DialogHelper {

    private final PayCostContract.PayCostListener view;
    private final LifecycleTransformer lifecycle;

    public PayCostPresenter(PayCostContract.PayCostListener v, LifecycleTransformer l) {
        view = v;
        lifecycle = l;
    }

    /**
     * bean must be non-null, because its roomId is read directly. No paging keys are sent.
     */
    public void loadPayCostInfo(Context ctx, RoomBean bean) {
        showLoading(ctx);

        JsonObject params = new JsonObject();
        params.addProperty("roomId", bean.roomId);

        // Logs the whole JSON body, which here holds only roomId.
        Logger.info("----getPayCostInfo----->" + params.toString());
        ApiClient.create2(ctx).setLifecycle(lifecycle)
                .setBaseUrl("https://service.example/wy-api/property/userpay/").initService()
                .post("list", params, new BaseSubscriber(PayCostBean.class) {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((PayCostBean) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        hideLoading(ctx);
                        // The error goes to the view as e.toString() text.
                        view.onPayCostError(e.toString());
                    }

                    public void onSuccess(PayCostBean payCost) {
                        hideLoading(ctx);
                        // The bean is passed on as parsed, with no checks here.
                        view.onPayCostLoaded(payCost);
                    }
                });
    }
}
