package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.personal.PublicRepairListBean;
import com.rendanix.aoyuandata.bean.personal.RepairListBean;

public class RepairListContract {
    public interface RepairListView {
        void onRepairList(RepairListBean repairList);

        void onPublicRepairList(PublicRepairListBean publicRepairList);

        void onRefreshComplete();

        void onLoadMoreComplete();
    }
}
