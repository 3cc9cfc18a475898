/*
 * Loads repair agency data with a GET to "lAgency" under the repairs base URL, using parameters
 * the caller builds. A RepairAgencyBean is handed to a RepairAgencyListener on success. The
 * loading dialog is shown first and hidden in both callbacks.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.personal.RepairAgencyBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.ui.property.contract.RepairAgencyContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class RepairAgencyPresenter extends DialogHelper {

    private RepairAgencyContract.RepairAgencyListener view;
    private LifecycleTransformer lifecycle;

    public RepairAgencyPresenter(RepairAgencyContract.RepairAgencyListener v, LifecycleTransformer l) {
        view = v;
        lifecycle = l;
    }

    /**
     * params goes out unchanged, so the caller decides every key.
     */
    public void loadRepairAgency(Context ctx, JsonObject params) {
        showLoading(ctx);

        ApiClient.create2(ctx).setLifecycle(lifecycle)
                .setBaseUrl("https://service.example/wy-api/property/repairs/")
                .initService()
                .get("lAgency", params, new BaseSubscriber(RepairAgencyBean.class) {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((RepairAgencyBean) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        // On failure the error is only logged at debug level and the dialog
                        // hidden. The view gets no callback and keeps what it showed before.
                        Logger.debug(e.toString());
                        hideLoading(ctx);
                    }

                    public void onSuccess(RepairAgencyBean bean) {
                        // The view is notified before the dialog is hidden.
                        view.onRepairAgencyLoaded(bean);
                        hideLoading(ctx);
                    }
                });
    }

}
