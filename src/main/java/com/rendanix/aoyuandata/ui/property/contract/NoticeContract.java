/*
 * Callback for notices: success gets a page tag and the list, and an error gets a message.
 */
package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.NoticeBeanList;

public interface NoticeContract {

    interface NoticeListener{
        void onNoticeLoaded(int pageTag, NoticeBeanList list);

        void onNoticeError(String error);
    }


}
