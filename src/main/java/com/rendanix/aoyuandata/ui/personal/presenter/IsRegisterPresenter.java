/*
 * Asks the server whether a user is already registered and passes the resulting IsRegisterBean, or
 * the error, to the view. When the context is a BaseActivity, a loading indicator is shown before
 * the GET and hidden in both callbacks.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.usercenter.IsRegisterBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.RegisterCheckContract;
import com.google.gson.JsonObject;

/**
 * @des 查询是否已注册
 */

public class IsRegisterPresenter {

    /**
     * Receives onRegisterCheck or onError; assigned in the constructor.
     */
    private RegisterCheckContract.RegisterCheckView view;

    public IsRegisterPresenter(RegisterCheckContract.RegisterCheckView view) {
        this.view = view;
    }

    /**
     * The caller supplies both the endpoint url and the query params, and this method adds nothing
     * to them.
     */
    public void loadRegisterStatus(final Context context,String url, JsonObject params) {
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).showLoading();
        }
        // The response is converted to IsRegisterBean, which onNext then casts.
        ApiClient.create2(context).setBaseUrl("").initService().get(url, params, new BaseSubscriber(IsRegisterBean.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((IsRegisterBean) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                // The indicator is hidden before the view gets the exception.
                if (context instanceof BaseActivity) {
                    ((BaseActivity)context).hideLoading();
                }
                view.onError(exception);
            }

            public void onSuccess(IsRegisterBean result) {
                // On success the view gets the result first, then the indicator is hidden.
                view.onRegisterCheck(result);
                if (context instanceof BaseActivity) {
                    ((BaseActivity)context).hideLoading();
                }
            }
        });
    }

}
