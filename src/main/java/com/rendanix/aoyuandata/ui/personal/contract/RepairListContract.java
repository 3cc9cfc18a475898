/*
 * View callbacks for two repair lists, a RepairListBean and a PublicRepairListBean, each with its
 * own failure notice that carries no details.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.personal.PublicRepairListBean;
import com.rendanix.aoyuandata.bean.personal.RepairListBean;

public class RepairListContract {
    public interface RepairListView {
        void setRepairList(RepairListBean repairList);

        void setPublicRepairList(PublicRepairListBean publicRepairList);

        void showListError();

        void onPublicListError();
    }
}
