/*
 * View callbacks that receive a ComplaintListBean on success or a bare notice when the list fails.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.personal.ComplaintListBean;

public class ComplaintListContract {
    public interface ComplaintListView {
        void onListSuccess(ComplaintListBean consultListBean);
        void onListFailure();
    }
}
