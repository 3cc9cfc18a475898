/*
 * Backs a bind or password screen with three server calls: checking a mobile verification code,
 * sending an SMS code and changing the password, each tied to the BindContract.BindView given at
 * construction. Each call creates its own ApiClient with a per-purpose base URL and issues a GET
 * whose remote method and JSON body the caller supplies. Only changePassword shows a loading
 * indicator and reports failures to the view; the verification check and the SMS send only write
 * their failures to the debug log.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.ui.personal.contract.BindContract;
import com.google.gson.JsonObject;

public class PasswordPresenter {
    private BindContract.BindView view;

    public PasswordPresenter(BindContract.BindView view) {
        this.view = view;
    }

    /**
     * The outcome of this check reaches neither the view nor the caller. A failure is only logged
     * through Logger.debug and the success handler has no body, so nothing on screen changes
     * either way.
     */
    public void checkMobileVerify(Context context, String method, JsonObject jsonObject) {
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/user/mobile/verify/")
                .initService()
                .get(method, jsonObject, new BaseSubscriber(String.class) {
                    @Override
                    public void onNext(Object object) {
                        onSuccess((String) object);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        Logger.debug("error"+e.toString());

                    }

                    public void onSuccess(String object) {

                    }
                });
    }

    /**
     * On success the view gets onSmsSent. On failure only a debug log line is written and the view
     * receives no callback, so the screen must not wait on one. No loading indicator is shown.
     */
    public void sendSms(Context context, String method, JsonObject jsonObject) {
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/user/mobile/sms/")
                .initService()
                .get(method, jsonObject, new BaseSubscriber(String.class) {
                    @Override
                    public void onNext(Object object) {
                        onSuccess((String) object);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        Logger.debug("RXjava错误"+e.toString());
                    }

                    public void onSuccess(String object) {
                        view.onSmsSent();
                    }
                });
    }

    /**
     * Shows the loading indicator when context is a BaseActivity and hides it on both outcomes,
     * after telling the view through onPasswordChanged or onError; the server's String reply is
     * not passed on.
     */
    public void changePassword(final Context context, String method, JsonObject jsonObject) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoading();
        }
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/user/password/").initService()
                .get(method, jsonObject, new BaseSubscriber(String.class) {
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

                    public void onSuccess(String s) {
                        view.onPasswordChanged();
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideLoading();
                        }
                    }
                });
    }
}
