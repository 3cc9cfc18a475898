/*
 * Callback that reports a successful release together with the repair's integer id.
 */
package com.rendanix.aoyuandata.ui.property.contract;

public interface RepairIdContract {

    interface RepairIdListener{
        void onReleaseSuccess(int repairId);
    }
}
