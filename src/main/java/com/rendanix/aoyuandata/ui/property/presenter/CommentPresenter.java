/*
 * Sends a caller-built comment payload to the submit endpoint as a GET request and reports success
 * or failure to an ActionListener. The DialogHelper loading dialog is shown before the call and
 * closed in both callbacks, each time after the view has been told.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.ui.property.contract.ActionContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class CommentPresenter extends DialogHelper {

    private ActionContract.ActionListener view;

    private LifecycleTransformer lifecycle;

    public CommentPresenter(ActionContract.ActionListener view, LifecycleTransformer lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
    }

    /**
     * in is sent as given; the presenter adds no fields and does not check it.
     */
    public void submitComment(Context context, JsonObject in) {
        showLoading(context);
        ApiClient.create2(context).setLifecycle(lifecycle).
                setBaseUrl("https://api.example/wy-api/property/comment/").
                initService().get("submit", in, new BaseSubscriber<String>(String.class) {
            @Override
            public void onFailure(ApiError.ApiException e) {
                // The error text goes only to the debug log; the view gets no details.
                Logger.debug(e.toString());
                view.onSubmitFailed();
                hideLoading(context);
            }

            @Override
            public void onNext(String data) {
                // The returned string is not read; any delivered value counts as success.
                view.onSubmitSuccess();
                hideLoading(context);
            }
        });
    }
}
