/*
 * View callbacks that deliver a MessageListBean and an UnReadMessageBean through separate methods,
 * with one shared ApiException error callback for both.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.personal.MessageListBean;
import com.rendanix.aoyuandata.bean.personal.UnReadMessageBean;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;

public class UnReadMessageContract {
    public interface UnReadMessageView {
        void onMessageList(MessageListBean messageListBean);

        void onUnReadMessage(UnReadMessageBean unReadMessageBean);

        void onError(ApiException error);
    }
}
