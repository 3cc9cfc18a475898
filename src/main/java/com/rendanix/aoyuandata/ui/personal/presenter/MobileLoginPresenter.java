/*
 * Drives three phone-number flows against the server (registration, code verification and SMS
 * sending) and reports each outcome to the one LoginContract.LoginView given to the constructor.
 * Each method builds a fresh ApiClient, points it at a per-flow base URL, and issues a GET whose
 * remote method name and JSON body come from the caller. Each anonymous BaseSubscriber casts the
 * result in onNext and hands it to a local onSuccess, while onFailure routes the ApiException to a
 * flow-specific error callback. Registration and SMS sending bracket the request with the
 * activity's loading indicator; verification shows none.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.usercenter.LoginBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.LoginContract;
import com.google.gson.JsonObject;

public class MobileLoginPresenter {
    /**
     * Set once in the constructor and shared by all three flows; every success and failure
     * callback here is delivered to it.
     */
    private LoginContract.LoginView view;

    public MobileLoginPresenter(LoginContract.LoginView view) {
        this.view = view;
    }

    /**
     * Shows the loading indicator only when context is a BaseActivity, then GETs method on the
     * mobile registration base URL. Both outcomes hide the indicator again after notifying the
     * view, so each show is paired with one hide. Any other Context still sends the request, just
     * with no indicator.
     */
    public void registerByMobile(final Context context, String method, JsonObject jsonObject) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoading();
        }
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/user/register/mobile/")
                .initService()
                .get(method, jsonObject, new BaseSubscriber(LoginBean.class) {
                    @Override
                    public void onNext(Object object) {
                        onSuccess((LoginBean) object);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        view.onError(e);
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideLoading();
                        }
                    }

                    // Not an override but a plain helper on the anonymous subclass, reached only
                    // through onNext.
                    public void onSuccess(LoginBean object) {
                        view.onLoginSuccess(object);
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideLoading();
                        }
                    }
                });
    }

    /**
     * Unlike the other two flows this shows no loading indicator, so the view learns the outcome
     * only through onVerifySuccess or onVerifyError; the String result itself is discarded.
     */
    public void verifyMobileCode(final Context context, String method, JsonObject jsonObject) {
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/user/mobile/verify/")
                .initService()
                .get(method, jsonObject, new BaseSubscriber(String.class) {
                    @Override
                    public void onNext(Object object) {
                        onSuccess((String) object);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        view.onVerifyError(e);
                    }

                    public void onSuccess(String object) {
                        view.onVerifySuccess();
                    }
                });
    }

    public void sendSmsCode(final Context context, String method, JsonObject jsonObject) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoading();
        }
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/user/mobile/sms/")
                .initService()
                .get(method, jsonObject, new BaseSubscriber(String.class) {
                    @Override
                    public void onNext(Object object) {
                        onSuccess((String) object);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {

                        // SMS failures go to onSmsError rather than the general onError used by
                        // registration, so the view can tell the two apart.
                        view.onSmsError(e);
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideLoading();
                        }
                    }

                    public void onSuccess(String object) {
                        view.onSmsSent();
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideLoading();
                        }
                    }
                });
    }
}
