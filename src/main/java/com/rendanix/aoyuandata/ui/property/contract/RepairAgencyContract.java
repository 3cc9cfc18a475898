/*
 * Holder class for a single callback that delivers a loaded repair agency bean; no failure method.
 */
package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.personal.RepairAgencyBean;

public class RepairAgencyContract {

    public interface RepairAgencyListener{
        void onRepairAgencyLoaded(RepairAgencyBean repairAgencyBean);
    }
}
