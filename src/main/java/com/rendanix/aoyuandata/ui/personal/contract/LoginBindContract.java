/*
 * View callbacks for an account bind request: a LoginBindBean on success, or the ApiException on
 * failure.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.usercenter.LoginBindBean;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;

public class LoginBindContract {
    public interface LoginBindView {
        void onBindSuccess(LoginBindBean bindBean);

        void onBindError(ApiException error);
    }
}
