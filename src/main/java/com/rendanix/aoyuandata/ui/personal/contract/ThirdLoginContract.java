/*
 * View callbacks for login: a LoginBean for the app login and a ThridLoginBean for the other login
 * step, each with its own ApiException error callback.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.usercenter.LoginBean;
import com.rendanix.aoyuandata.bean.usercenter.ThridLoginBean;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;

public class ThirdLoginContract {
    public interface ThirdLoginView {
        void onLoginSuccess(LoginBean loginBean);

        void onThirdLoginSuccess(ThridLoginBean loginBean);

        void onLoginError(ApiException error);

        void onThirdLoginError(ApiException error);
    }
}
