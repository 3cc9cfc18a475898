/*
 * View callbacks for a successful update, or an ApiException when the request fails.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;

public class ErrorContract {
    public interface ErrorView {
        void onUpdateSuccess();

        void onError(ApiException error);
    }
}
