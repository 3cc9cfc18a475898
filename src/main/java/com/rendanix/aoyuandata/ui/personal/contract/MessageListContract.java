/*
 * View callbacks for loading a MessageListBean and for marking messages read, each with its own
 * failure notice.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.personal.MessageListBean;

public class MessageListContract {
    public interface MessageListView {
        void onMessageList(MessageListBean messageListBean);

        void onLoadFailed();

        void onMessagesRead();

        void onMarkReadFailure();
    }
}
