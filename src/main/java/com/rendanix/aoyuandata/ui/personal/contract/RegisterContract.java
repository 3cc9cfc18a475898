/*
 * View callbacks for registration: a RegisterBean on success, or the ApiException that describes
 * the failure.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.usercenter.RegisterBean;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;

public class RegisterContract {
    public interface RegisterView {
        void onRegisterSuccess(RegisterBean registerBean);

        void onError(ApiException error);
    }
}
