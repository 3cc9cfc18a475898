/*
 * Submits a repair review as a GET of the remote method iRepairReview with the caller's JSON body,
 * and signals onEvaluateSuccess to the SimpleActionContract.SimpleActionView when it succeeds. The
 * loading indicator is shown only for a BaseActivity context and is hidden on both outcomes.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.SimpleActionContract;
import com.google.gson.JsonObject;

public class RepairReviewPresenter {

    private SimpleActionContract.SimpleActionView view;

    public RepairReviewPresenter(SimpleActionContract.SimpleActionView view) {
        this.view = view;
    }

    public void submitRepairReview(final Context context, JsonObject jsonObject) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoading();
        }
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/property/repairs/").initService().get("iRepairReview", jsonObject, new BaseSubscriber(String.class) {
            // On failure only the indicator is hidden; the view receives no callback.
            @Override
            public void onFailure(ApiError.ApiException e) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).hideLoading();
                }
            }

            @Override
            public void onNext(Object object) {
                // The String result is ignored; the view is told of success before the indicator
                // is hidden.
                view.onEvaluateSuccess();
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).hideLoading();
                }
            }
        });
    }
}
