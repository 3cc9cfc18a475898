/*
 * Handles tenant checks and SMS verification. It checks a tenant's authentication, checks a house,
 * sends an SMS code, and checks that code. Every response is converted to Integer or String and
 * reported through the view given to the constructor. Only the two check methods show
 * DialogHelper's loading indicator, and they hide it in both callbacks after calling the view. The
 * SMS methods run without an indicator, and sendSms tells the view only about failure.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.FavoriteContract;
import com.google.gson.JsonObject;

/**
 * 我的租客
 */

public class TenantPresenter extends DialogHelper {

    /**
     * One view receives all of the tenant and SMS callbacks, although its type is named
     * FavoriteContract.FavoriteView.
     */
    private FavoriteContract.FavoriteView view;

    public TenantPresenter(FavoriteContract.FavoriteView view) {
        this.view = view;
    }

    /**
     * Only the params come from the caller. The base URL and path are both fixed in the code.
     */
    public void verifyTenant(final Context context, JsonObject params) {
        showLoading(context);
        // The response is converted to Integer and passed on unchanged to onTenantVerified.
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/property/tenantManagemen/").initService().get("tmAuthenticationInfo", params, new BaseSubscriber(Integer.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((Integer) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {

                // On failure the view's goToContainer is called instead of an error callback, and
                // the indicator is hidden afterwards.
                view.goToContainer();
                hideLoading(context);
            }

            // The Integer is forwarded as-is; what its values mean is left to the view.
            public void onSuccess(Integer result) {
                view.onTenantVerified(result);
                hideLoading(context);
            }
        });
    }

    /**
     * Same shape as verifyTenant, but the caller supplies the url and failure goes to
     * onHouseVerifyFailed.
     */
    public void verifyHouse(final Context context, String url, JsonObject params) {
        showLoading(context);
        ApiClient.create2(context).setBaseUrl("").initService().get(url, params, new BaseSubscriber(Integer.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((Integer) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                // The exception is passed to the view before the indicator is cleared.
                view.onHouseVerifyFailed(exception);
                hideLoading(context);
            }

            public void onSuccess(Integer result) {
                view.onHouseVerified(result);
                hideLoading(context);
            }
        });
    }

    /**
     * Shows no indicator. Only a failure produces a view callback, through onSendSmsFailed.
     */
    public void sendSms(Context context, String url, JsonObject params) {
        ApiClient.create2(context).setBaseUrl("").initService().get(url, params, new BaseSubscriber(String.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((String) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                // Forwards the ApiException so the view can show why sending failed.
                view.onSendSmsFailed(exception);
            }

            public void onSuccess(String result) {

            }
        });
    }


    /**
     * Checks the entered SMS code. Both outcomes reach the view.
     */
    public void checkSms(Context context, String url,JsonObject body) {

        ApiClient.create2(context).setBaseUrl("").initService().get(url,body, new BaseSubscriber(String.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((String) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                view.onSmsCheckFailed(exception);
            }

            public void onSuccess(String result) {
                // The response string is ignored. Success is signalled without a value.
                view.onSmsChecked();
            }
        });
    }
}
