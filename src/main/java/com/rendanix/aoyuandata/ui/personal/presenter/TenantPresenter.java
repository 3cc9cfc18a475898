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

    private FavoriteContract.FavoriteView view;

    public TenantPresenter(FavoriteContract.FavoriteView view) {
        this.view = view;
    }

    public void submitTenantAuthentication(final Context context, JsonObject params) {
        showLoading(context);
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/property/tenantManagemen/").initService().get("tmAuthenticationInfo", params, new BaseSubscriber(Integer.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((Integer) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {

                view.onAuthenticationFailure();
                hideLoading(context);
            }

            public void onSuccess(Integer result) {
                view.onAuthenticationSuccess(result);
                hideLoading(context);
            }
        });
    }

    public void loadTenantCount(final Context context, String url, JsonObject params) {
        showLoading(context);
        ApiClient.create2(context).setBaseUrl("").initService().get(url, params, new BaseSubscriber(Integer.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((Integer) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                view.onTenantCountFailure(exception);
                hideLoading(context);
            }

            public void onSuccess(Integer result) {
                view.onTenantCountSuccess(result);
                hideLoading(context);
            }
        });
    }

    public void submitTenantRequest(Context context, String url, JsonObject params) {
        ApiClient.create2(context).setBaseUrl("").initService().get(url, params, new BaseSubscriber(String.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((String) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                view.onRequestFailure(exception);
            }

            public void onSuccess(String result) {

            }
        });
    }


    public void submitTenantUpdate(Context context, String url,JsonObject body) {

        ApiClient.create2(context).setBaseUrl("").initService().get(url,body, new BaseSubscriber(String.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((String) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                view.onUpdateFailure(exception);
            }

            public void onSuccess(String result) {
                view.onUpdateSuccess();
            }
        });
    }
}
