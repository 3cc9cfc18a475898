/*
 * Loads the consultation list, shows a loading indicator for a BaseActivity context, and reports
 * either a ConsultListBean or a failure to the view. The indicator is cleared on both paths.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.personal.ConsultListBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.ConsultListContract;
import com.google.gson.JsonObject;

/**
 * 咨询列表
 */

public class ConsultListPresenter {

    /**
     * Receives onListSuccess or onListFailure; assigned only in the constructor.
     */
    private ConsultListContract.ConsultListView view;

    public ConsultListPresenter(ConsultListContract.ConsultListView view) {
        this.view = view;
    }

    /**
     * Context is final because the callbacks use it to hide the indicator after the response.
     */
    public void loadConsultList(final Context context, JsonObject params) {
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).showLoading();
        }
        // Posts the params and converts the response to ConsultListBean before onNext casts it.
        ApiClient.create2(context).setBaseUrl("").initService().post("custConsultList.do", params, new BaseSubscriber(ConsultListBean.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((ConsultListBean) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity)context).hideLoading();
                }
                // The failure is reported after the indicator is hidden.
                view.onListFailure();
            }

            public void onSuccess(ConsultListBean result) {
                // The indicator is hidden before the list is delivered, so any UI the view opens
                // in response is not covered by the loading state.
                if (context instanceof BaseActivity) {
                    ((BaseActivity)context).hideLoading();
                }
                view.onListSuccess(result);
            }
        });
    }
}
