/*
 * Loads unread-message data and the full message list, both as GETs to caller-given urls, and
 * passes the converted beans to the view. Only the unread load is wrapped in DialogHelper's
 * loading indicator. That load tells the view on failure, and the message-list load calls back
 * only on success.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.personal.MessageListBean;
import com.rendanix.aoyuandata.bean.personal.UnReadMessageBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.UnReadMessageContract;
import com.google.gson.JsonObject;

/**
 * 未读消息
 */

public class UnReadMessagePresenter extends DialogHelper {

    /**
     * Receives onUnReadMessage, onError and onMessageList; set in the constructor.
     */
    private UnReadMessageContract.UnReadMessageView view;

    public UnReadMessagePresenter(UnReadMessageContract.UnReadMessageView view) {
        super();
        this.view = view;
    }

    /**
     * Shows the indicator first. Both callbacks call the view before hiding it.
     */
    public void loadUnReadMessages(final Context context, String url, JsonObject params) {
        showLoading(context);
        ApiClient.create2(context).setBaseUrl("").initService().get(url, params, new BaseSubscriber(UnReadMessageBean.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((UnReadMessageBean) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                // The ApiException goes to the view, then the loading state is cleared.
                view.onError(exception);
                hideLoading(context);
            }

            public void onSuccess(UnReadMessageBean result) {
                view.onUnReadMessage(result);
                hideLoading(context);
            }
        });
    }

    /**
     * Runs without an indicator, so it can refresh the list without blocking the screen.
     */
    public void loadMessages(final Context context, String url, JsonObject params) {
        // The response is converted to MessageListBean, the same bean MessageListPresenter uses.
        ApiClient.create2(context).setBaseUrl("").initService().get(url,params, new BaseSubscriber(MessageListBean.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((MessageListBean) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {

            }

            // Only a successful response reaches the view.
            public void onSuccess(MessageListBean result) {
                view.onMessageList(result);
            }
        });
    }

}
