/*
 * Sends a GET to a caller-given url and passes the raw String response to the view's onResult. It
 * shows no loading indicator.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.ResultContract;
import com.google.gson.JsonObject;

/**
 * String结果请求
 */

public class StringRequestPresenter {

    /**
     * Receives onResult; assigned in the constructor.
     */
    private ResultContract.ResultView view;

    public StringRequestPresenter(ResultContract.ResultView view) {
        this.view = view;
    }

    /**
     * The body JsonObject is passed to get as its params, the same way other presenters pass query
     * params.
     */
    public void submitStringRequest(Context context, String url, JsonObject body) {

        // Typed as String, so the response reaches onNext as a String for the cast.
        ApiClient.create2(context).setBaseUrl("").initService().get(url, body, new BaseSubscriber(String.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((String) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
            }

            // The string is passed through unchanged.
            public void onSuccess(String result) {
                view.onResult(result);
            }
        });
    }
}
