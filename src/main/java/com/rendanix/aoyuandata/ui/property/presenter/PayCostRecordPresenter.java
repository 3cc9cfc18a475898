/*
 * Pages through a room's payment history by posting pageIndex, a fixed pageSize of 15 and the
 * room's roomId to the userpay "history" endpoint. The PayCostRecordBean or the error text goes to
 * a PayCostRecordListener after the loading dialog is hidden.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.PayCostRecordBean;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.property.contract.PayCostRecordContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class PayCostRecordPresenter extends DialogHelper {

    private final PayCostRecordContract.PayCostRecordListener view;
    private final LifecycleTransformer lifecycle;

    public PayCostRecordPresenter(PayCostRecordContract.PayCostRecordListener v, LifecycleTransformer l) {
        view = v;
        lifecycle = l;
    }


    /**
     * pageIndex is passed straight through, and its range is not checked here. The success
     * callback does not carry pageIndex back, so the caller must track which page it asked for.
     */
    public void loadPayCostHistory(Context ctx, int pageIndex, RoomBean bean) {
        showLoading(ctx);

        JsonObject params = new JsonObject();
        params.addProperty("pageIndex", pageIndex);
        params.addProperty("pageSize", 15);
        // bean must be non-null, because its roomId is read directly.
        params.addProperty("roomId", bean.roomId);

        ApiClient.create2(ctx).setLifecycle(lifecycle)
                .setBaseUrl("https://service.example/wy-api/property/userpay/").initService()
                .post("history", params, new BaseSubscriber(PayCostRecordBean.class) {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((PayCostRecordBean) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        hideLoading(ctx);
                        // The error reaches the view as e.toString() text.
                        view.onRecordError(e.toString());
                    }

                    public void onSuccess(PayCostRecordBean ret) {
                        hideLoading(ctx);
                        view.onRecordLoaded(ret);
                    }
                });
    }
}
