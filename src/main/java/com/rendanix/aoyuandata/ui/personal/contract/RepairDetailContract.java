/*
 * View callbacks for a repair detail screen: the RepairDetailBean, a RepairEvaluateBean to show,
 * an action name on success, and cancel success.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.personal.RepairDetailBean;
import com.rendanix.aoyuandata.bean.personal.RepairEvaluateBean;

public class RepairDetailContract {
    public interface RepairDetailView {

        void onDetailLoaded(RepairDetailBean repairDetail);

        void showEvaluate(RepairEvaluateBean repairEvaluate);

        void onActionSuccess(String action);
        void onCancelSuccess();
    }
}
