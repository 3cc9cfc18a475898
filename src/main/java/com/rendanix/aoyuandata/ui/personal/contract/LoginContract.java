/*
 * View callbacks for a login screen: loading toggles, a LoginBean on success, and separate success
 * and ApiException error paths for login, verification and SMS sending.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.usercenter.LoginBean;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;

public class LoginContract {
    public interface LoginView {

        void showLoading();

        void hideLoading();

        void onLoginSuccess(LoginBean loginBean);

        void onError(ApiException error);

        void onVerifyError(ApiException error);

        void onVerifySuccess();

        void onSmsSent();

        void onSmsError(ApiException error);

    }
}
