/*
 * Loads the complaint list and reports either the parsed ComplaintListBean or a failure to the
 * view. When the context is a BaseActivity, a loading indicator is shown before the request and
 * hidden on both the success path and the failure path.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.personal.ComplaintListBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.ui.personal.contract.ComplaintListContract;
import com.google.gson.JsonObject;

/**
 * 投诉列表
 */

public class ComplaintListPresenter {

    /**
     * Target of onListSuccess and onListFailure; set only in the constructor.
     */
    private ComplaintListContract.ComplaintListView view;

    public ComplaintListPresenter(ComplaintListContract.ComplaintListView view) {
        this.view = view;
    }

    /**
     * Context is final so the subscriber callbacks can hide the indicator once the response
     * arrives.
     */
    public void loadComplaintList(final Context context, JsonObject params) {
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).showLoading();
        }
        ApiClient.create2(context).setBaseUrl("").initService().post("", params, new BaseSubscriber(ComplaintListBean.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((ComplaintListBean) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                // Logs the error, hides the indicator, then calls onListFailure. The view
                // therefore reacts after the loading state has been cleared.
                Logger.info(exception.toString() + "");
                if (context instanceof BaseActivity) {
                    ((BaseActivity)context).hideLoading();
                }
                view.onListFailure();
            }

            public void onSuccess(ComplaintListBean result) {
                // Success order is the reverse: the view gets the list first, then the indicator
                // is hidden.
                view.onListSuccess(result);
                if (context instanceof BaseActivity) {
                    ((BaseActivity)context).hideLoading();
                }
            }
        });
    }
}
