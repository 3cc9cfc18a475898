/*
 * View callbacks that deliver a ConsultListBean on success, or a notice with no details on
 * failure.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.personal.ConsultListBean;

public class ConsultListContract {
    public interface ConsultListView {
        void onListSuccess(ConsultListBean consultListBean);

        void onListFailure();
    }
}
