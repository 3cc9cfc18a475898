package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.usercenter.LoginBean;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;

public class LoginContract {
    public interface LoginView {

        void showLoading();

        void hideLoading();

        void onLogin(LoginBean loginBean);

        void onLoginError(ApiException error);

        void onBindError(ApiException error);

        void onSmsError(ApiException error);

    }
}
