/*
 * Loads a message list and marks messages as read, both as GETs to caller-given urls. The loading
 * helpers come from DialogHelper. Each method shows the indicator before its request, and each
 * callback hides it before telling the view. Failures reach the view only as argument-less
 * callbacks, without the exception.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.personal.MessageListBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.MessageListContract;
import com.google.gson.JsonObject;

/**
 * 消息列表
 */

public class MessageListPresenter extends DialogHelper {

    /**
     * Receives list, load-failure, mark-read and mark-read-failure callbacks; set in the
     * constructor.
     */
    private MessageListContract.MessageListView view;

    public MessageListPresenter(MessageListContract.MessageListView view) {
        super();
        this.view = view;
    }

    /**
     * The caller provides the endpoint and paging or filter params. The response becomes a
     * MessageListBean.
     */
    public void loadMessageList(final Context context, String url, JsonObject params) {
        showLoading(context);
        ApiClient.create2(context).setBaseUrl("").initService().get(url, params, new BaseSubscriber(MessageListBean.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((MessageListBean) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                // The exception is dropped. The view only learns through onLoadFailed that the
                // load did not succeed.
                hideLoading(context);
                view.onLoadFailed();
            }

            public void onSuccess(MessageListBean result) {
                hideLoading(context);
                view.onMessageList(result);
            }
        });
    }

    /**
     * Shows the same indicator as the list load, so calling both at once has two requests showing
     * and hiding through the same helper.
     */
    public void markMessageRead(final Context context, String url, JsonObject params) {
        showLoading(context);
        // The response is typed as String, but only its arrival matters.
        ApiClient.create2(context).setBaseUrl("").initService().get(url, params, new BaseSubscriber(String.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((String) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                hideLoading(context);
                view.onMarkReadFailure();
            }

            // On success the indicator is cleared and onMessagesRead is called; the response
            // string itself is not passed on.
            public void onSuccess(String result) {
                hideLoading(context);
                view.onMessagesRead();
            }
        });
    }
}
