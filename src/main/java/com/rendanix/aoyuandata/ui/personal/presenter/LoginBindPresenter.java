/*
 * Sends a login-binding request to a caller-given url and reports the LoginBindBean or the error
 * to the view. When the context is a BaseActivity, a loading indicator wraps the request and is
 * hidden in both callbacks.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.usercenter.LoginBindBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.LoginBindContract;
import com.google.gson.JsonObject;

/**
 * @des 绑定登录
 */

public class LoginBindPresenter {

    /**
     * Receives onBindSuccess or onBindError; assigned in the constructor.
     */
    private LoginBindContract.LoginBindView view;

    public LoginBindPresenter(LoginBindContract.LoginBindView view) {
        this.view = view;
    }

    /**
     * Context is final because the anonymous subscriber reads it to hide the indicator later.
     */
    public void bindLogin(final Context context,String url, JsonObject params) {
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).showLoading();
        }
        // Sent as a GET with params; the response becomes a LoginBindBean.
        ApiClient.create2(context).setBaseUrl("").initService().get(url, params, new BaseSubscriber(LoginBindBean.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((LoginBindBean) o);
            }
            @Override
            public void onFailure(ApiError.ApiException exception) {
                // The view learns of the failure before the loading state is cleared.
                view.onBindError(exception);
                if (context instanceof BaseActivity) {
                    ((BaseActivity)context).hideLoading();
                }
            }

            public void onSuccess(LoginBindBean result) {
                // The success callback follows the same order: view first, then the indicator is
                // hidden.
                view.onBindSuccess(result);
                if (context instanceof BaseActivity) {
                    ((BaseActivity)context).hideLoading();
                }
            }
        });
    }

}
