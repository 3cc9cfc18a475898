/*
 * View callbacks for a registration check: an IsRegisterBean with the answer, or the ApiException
 * if the request fails.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.usercenter.IsRegisterBean;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;

public class RegisterCheckContract {
    public interface RegisterCheckView {
        void onRegisterCheck(IsRegisterBean isRegisterBean);

        void onError(ApiException error);
    }
}
