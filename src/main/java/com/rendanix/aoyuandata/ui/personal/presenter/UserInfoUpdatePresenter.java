/*
 * Sends a user profile update as a GET of a caller-chosen remote method on the base information
 * URL, and reports onUpdateSuccess or onError to the ErrorContract.ErrorView. The loading
 * indicator is shown only for a BaseActivity context and is hidden on both outcomes, each time
 * after the view has been told.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.ErrorContract;
import com.google.gson.JsonObject;

public class UserInfoUpdatePresenter {
    private ErrorContract.ErrorView view;

    public UserInfoUpdatePresenter(ErrorContract.ErrorView view) {
        this.view = view;
    }

    /**
     * This presenter adds nothing to jsonObject, so whatever the remote method needs must already
     * be in it. The String reply is dropped, and only the fact of success reaches the view.
     */
    public void updateUserInfo(final Context context, String method, JsonObject jsonObject) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoading();
        }
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/user/base/information/").initService().get(method, jsonObject, new BaseSubscriber(String.class) {
            @Override
            public void onNext(Object object) {
                onSuccess((String) object);
            }

            @Override
            public void onFailure(ApiError.ApiException e) {
                view.onError(e);
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).hideLoading();
                }
            }

            public void onSuccess(String string) {
                view.onUpdateSuccess();
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).hideLoading();
                }
            }
        });
    }
}
