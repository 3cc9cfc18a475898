/*
 * View callbacks for SMS sending and checking plus house and tenant verification. The verified
 * callbacks carry an Integer, the failure callbacks carry an ApiException, and goToContainer takes
 * no arguments.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;

public class FavoriteContract {

    public interface FavoriteView {
        void showLoading();

        void hideLoading();

        void onSendSmsFailed(ApiException error);

        void onHouseVerified(Integer params);

        void onHouseVerifyFailed(ApiException error);

        void onTenantVerified(Integer params);

        void onSmsCheckFailed(ApiException error);

        void onSmsChecked();

        void goToContainer();

    }
}
