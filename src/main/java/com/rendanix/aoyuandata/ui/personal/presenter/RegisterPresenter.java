/*
 * Sends a third-party registration request and a mobile verification request, and reports the
 * registration outcome to the RegisterContract.RegisterView held from construction. Both calls
 * build a new ApiClient and issue a GET with a caller-supplied method name and JSON body; neither
 * shows a loading indicator.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.usercenter.RegisterBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.RegisterContract;
import com.google.gson.JsonObject;

public class RegisterPresenter {

    private RegisterContract.RegisterView view;

    public RegisterPresenter(RegisterContract.RegisterView view) {
        this.view = view;
    }

    /**
     * Success passes the parsed RegisterBean to onRegisterSuccess and failure passes the
     * ApiException to onError. The class given to the subscriber and the cast in onNext must name
     * the same type.
     */
    public void registerThirdParty(Context context, String method, JsonObject jsonObject) {
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/user/register/third/")
                .initService()
                .get(method, jsonObject, new BaseSubscriber(RegisterBean.class) {
                    @Override
                    public void onNext(Object object) {
                        onSuccess((RegisterBean) object);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        view.onError(e);
                    }

                    public void onSuccess(RegisterBean registerBean) {
                        view.onRegisterSuccess(registerBean);
                    }
                });
    }

    /**
     * Nothing from this request reaches the view: onFailure is empty, and success only forwards
     * the String to BaseSubscriber's own onNext.
     */
    public void verifyMobile(Context context, String method, JsonObject jsonObject) {
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/user/mobile/verify/").initService()
                .get(method, jsonObject, new BaseSubscriber(String.class) {
            @Override
            public void onNext(Object object) {
                onSuccess((String) object);
            }

            @Override
            public void onFailure(ApiError.ApiException e) {

            }

            public void onSuccess(String string) {
                super.onNext(string);
            }
        });
    }
}
