package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.PublicRepairResultBean;
import com.rendanix.aoyuandata.bean.property.RepairChargingStandardBean;
import com.rendanix.aoyuandata.bean.property.RepairTypeBean;

/**
 * One listener serves three results (repair result, charging standard, repair type), and all three
 * share onRepairError for failures.
 */
public interface RepairContract {

    interface RepairListener{
        void onRepairResult(PublicRepairResultBean repairResultBean);

        void onChargingStandardLoaded(RepairChargingStandardBean chargingStandardBean);

        void onRepairTypeLoaded(RepairTypeBean repairTypeBean);

        void onRepairError(String error);
    }

}
