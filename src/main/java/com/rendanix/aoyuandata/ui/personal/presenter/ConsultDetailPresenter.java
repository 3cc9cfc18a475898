/*
 * Loads one consultation's detail and posts a reply to it through ApiClient.create2(context). The
 * detail request shows a loading indicator when the context is a BaseActivity and hides it whether
 * the request succeeds or fails. The reply request shows no indicator. Each response is passed to
 * the view that was given to the constructor.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.personal.ConsultDetailBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.ui.personal.contract.ConsultDetailContract;
import com.google.gson.JsonObject;

/**
 * 咨询详情
 */

public class ConsultDetailPresenter {

    /**
     * Set once in the constructor and called from the subscriber callbacks.
     */
    private ConsultDetailContract.ConsultDetailView view;

    public ConsultDetailPresenter(ConsultDetailContract.ConsultDetailView view) {
        this.view = view;
    }

    public void loadConsultDetail(final Context context, JsonObject params) {
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).showLoading();
        }
        // The detail response is converted to ConsultDetailBean, matching the cast in onNext.
        ApiClient.create2(context).setBaseUrl("").initService().post("detail.do", params, new BaseSubscriber(ConsultDetailBean.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((ConsultDetailBean) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                // On failure only the indicator is hidden; no view method is called here.
                if (context instanceof BaseActivity) {
                    ((BaseActivity)context).hideLoading();
                }
            }

            public void onSuccess(ConsultDetailBean result) {
                view.onDetailSuccess(result);
                if (context instanceof BaseActivity) {
                    ((BaseActivity)context).hideLoading();
                }
            }
        });
    }


    public void sendConsultReply(Context context, JsonObject params) {

        // The reply response is typed as String, and its value is not passed on.
        ApiClient.create2(context).setBaseUrl("").initService().post("uploadMsg.do", params, new BaseSubscriber(String.class) {
            @Override
            public void onFailure(ApiError.ApiException exception) {
                // Only logs the exception.
                Logger.debug("" + exception.toString());

            }

            @Override
            public void onNext(Object result) {
                // Hands the result to BaseSubscriber's own onNext first, then tells the view the
                // reply went through.
                super.onNext(result);
                view.onReplySuccess();

            }
        });
    }
}
