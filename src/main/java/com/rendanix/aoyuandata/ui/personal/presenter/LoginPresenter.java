/*
 * Runs the regular login and a third-party login, each wrapped in DialogHelper's loading
 * indicator. The response arrives as a LoginBean or a ThridLoginBean and goes to the view's
 * matching success or error method. Both callbacks hide the indicator before calling the view, so
 * the view acts with no loading state showing. Both methods share the one view set at
 * construction.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.usercenter.LoginBean;
import com.rendanix.aoyuandata.bean.usercenter.ThridLoginBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.ui.personal.contract.ThirdLoginContract;
import com.google.gson.JsonObject;

/**
 * 登录
 */

public class LoginPresenter extends DialogHelper {

    /**
     * Receives the results of both login kinds, even though its type is named after third-party
     * login.
     */
    private ThirdLoginContract.ThirdLoginView view;

    public LoginPresenter(ThirdLoginContract.ThirdLoginView view) {
        this.view = view;
    }

    /**
     * Shows the indicator at once; it stays until one of the two callbacks below runs.
     */
    public void login(final Context context, JsonObject params) {
        showLoading(context);
        // The path is fixed in the code; only the params come from the caller.
        ApiClient.create2(context).setBaseUrl("").initService().get("login", params, new BaseSubscriber(LoginBean.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((LoginBean) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                // Logs the message, clears the indicator, then forwards the exception to
                // onLoginError.
                Logger.info(exception.getMessage() + "");
                hideLoading(context);
                view.onLoginError(exception);
            }

            public void onSuccess(LoginBean result) {
                // The indicator is hidden before onLoginSuccess, so navigation started by the view
                // is not covered by the loading state.
                hideLoading(context);
                view.onLoginSuccess(result);
            }
        });
    }


    /**
     * Unlike login, the caller picks the url here.
     */
    public void thirdPartyLogin(final Context context, String url, JsonObject params) {
        showLoading(context);
        // This is the only request in the class that sets a non-empty base URL. The caller's url
        // goes to get as the path.
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/user/base/third/login/").initService().get(url, params, new BaseSubscriber(ThridLoginBean.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((ThridLoginBean) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                // Logs the failure, clears the indicator, then reports it through
                // onThirdLoginError.
                Logger.info("三方验证失败" + exception.toString());
                hideLoading(context);
                view.onThirdLoginError(exception);
            }

            public void onSuccess(ThridLoginBean result) {
                hideLoading(context);
                view.onThirdLoginSuccess(result);
            }
        });
    }

}
