package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.PublicRepairResultBean;
import com.rendanix.aoyuandata.bean.property.RepairChargingStandardBean;
import com.rendanix.aoyuandata.bean.property.RepairTypeBean;

/**
 * One listener serves four results: a booked repair's id, a public repair result, the charging
 * standard and the repair types.
 */
public interface RepairContract {

    interface RepairListener{
        void onPublicRepairSubmitted(PublicRepairResultBean repairResultBean);

        void onChargingStandardLoaded(RepairChargingStandardBean chargingStandardBean);

        void onRepairTypesLoaded(RepairTypeBean repairTypeBean);

        void onRepairSubmitted(String orderID);
    }

}
