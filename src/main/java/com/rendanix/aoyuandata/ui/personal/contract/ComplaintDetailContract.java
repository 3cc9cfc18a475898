/*
 * View callbacks that receive a loaded ComplaintDetailBean and a notice that a reply succeeded.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.personal.ComplaintDetailBean;

public class ComplaintDetailContract {
    public interface ComplaintDetailView {
        void onDetailSuccess(ComplaintDetailBean detailBean);

        void onReplySuccess();
    }
}
