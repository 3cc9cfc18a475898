/*
 * Callback that hands a loaded public repair detail bean to its implementer for display.
 */
package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.personal.PublicRepairDetailBean;

public interface PublicRepairDetailContract {

    interface PublicRepairDetailListener{
        void showDetail(PublicRepairDetailBean repairDetailBean);
    }

}
