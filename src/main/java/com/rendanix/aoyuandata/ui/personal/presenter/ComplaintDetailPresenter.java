/*
 * Loads one complaint's detail and posts a reply to it, handing each result to the view given at
 * construction. Both methods build a request with ApiClient.create2(context), post the caller's
 * JSON params to a relative path, and receive the answer in an anonymous BaseSubscriber whose
 * class argument names the type the response is turned into. Only the detail load drives a loading
 * indicator, and only when the context is a BaseActivity; the reply call shows none.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.personal.ComplaintDetailBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.ui.personal.contract.ComplaintDetailContract;
import com.google.gson.JsonObject;

/**
 * 投诉详情
 */

public class ComplaintDetailPresenter {

    /**
     * Receives every result; set once in the constructor and read later from the asynchronous
     * subscriber callbacks.
     */
    private ComplaintDetailContract.ComplaintDetailView view;

    public ComplaintDetailPresenter(ComplaintDetailContract.ComplaintDetailView view) {
        super();
        this.view = view;
    }

    /**
     * The context is final because the anonymous subscriber reads it after this method returns, to
     * hide the indicator it showed here.
     */
    public void loadComplaintDetail(final Context context, JsonObject params) {
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).showLoading();
        }
        // onNext gets a plain Object and casts it to ComplaintDetailBean, which works because the
        // same class is handed to BaseSubscriber.
        ApiClient.create2(context).setBaseUrl("").initService().post("detail.do", params, new BaseSubscriber(ComplaintDetailBean.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((ComplaintDetailBean) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                // The failure is logged and the indicator is hidden, so a failed load does not
                // leave the loading state on screen.
                Logger.debug(exception.toString() + "");
                if (context instanceof BaseActivity) {
                    ((BaseActivity)context).hideLoading();
                }
            }

            public void onSuccess(ComplaintDetailBean result) {
                // The view gets the detail before the indicator is hidden.
                view.onDetailSuccess(result);
                if (context instanceof BaseActivity) {
                    ((BaseActivity)context).hideLoading();
                }
            }
        });
    }


    public void sendComplaintReply(Context context, JsonObject params) {

        // The reply response is typed as String, but its content is not read: any onNext just
        // reports success to the view.
        ApiClient.create2(context).setBaseUrl("").initService().post("uploadMsg.do", params, new BaseSubscriber(String.class) {
            @Override
            public void onFailure(ApiError.ApiException exception) {
                System.out.println("getReplyMessage===============fail" + exception);
            }

            @Override
            public void onNext(Object o) {
                view.onReplySuccess();

            }
        });
    }
}
