/*
 * Callback that receives a loaded hosting detail bean; no failure method is declared.
 */
package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.HostingDetailBean;

public interface HostingDetailContract {

    interface HostingDetailListener {
        void onDetailLoaded(HostingDetailBean detailBean);
    }
}
