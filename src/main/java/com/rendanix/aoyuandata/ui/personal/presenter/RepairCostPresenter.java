/*
 * Accepts a repair's cost by sending a GET of the fixed remote method agreeCost with a JSON body
 * supplied by the caller, then tells the StateContract.StateView which way it went. No loading
 * indicator is shown.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.StateContract;
import com.google.gson.JsonObject;

public class RepairCostPresenter {

    private StateContract.StateView view;

    public RepairCostPresenter(StateContract.StateView view) {
        this.view = view;
    }

    /**
     * onNext ignores the String result and only signals onAgreeSuccess, and onAgreeError receives
     * no exception details, so the view learns only success or failure.
     */
    public void agreeCost(Context context, JsonObject jsonObject) {
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/property/repairs/").initService()
                .get("agreeCost", jsonObject, new BaseSubscriber(String.class) {
                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        view.onAgreeError();
                    }

                    @Override
                    public void onNext(Object object) {
                        view.onAgreeSuccess();
                    }
                });
    }

}
