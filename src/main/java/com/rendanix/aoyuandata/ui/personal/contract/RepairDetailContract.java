package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.personal.RepairDetailBean;
import com.rendanix.aoyuandata.bean.personal.RepairEvaluateBean;

public class RepairDetailContract {
    public interface RepairDetailView {

        void onRepairDetail(RepairDetailBean repairDetail);

        void onRepairEvaluate(RepairEvaluateBean repairEvaluate);

        void onError(String error);
        void onError();
    }
}
