/*
 * View callbacks that receive a loaded ConsultDetailBean and a notice that a reply succeeded.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.personal.ConsultDetailBean;

public class ConsultDetailContract {
    public interface ConsultDetailView {
        void onDetailSuccess(ConsultDetailBean consultDetailBean);
        void onReplySuccess();
    }
}
