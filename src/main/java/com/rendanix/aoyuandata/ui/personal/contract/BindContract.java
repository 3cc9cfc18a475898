/*
 * View callbacks for loading toggles, an ApiException on failure, and notices that an SMS was sent
 * or the password changed.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;

public class BindContract {
    public interface BindView {
        void showLoading();

        void hideLoading();

        void onError(ApiException error);

        void onSmsSent();

        void onPasswordChanged();
    }
}
