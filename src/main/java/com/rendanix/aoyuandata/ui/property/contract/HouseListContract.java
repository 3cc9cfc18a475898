/*
 * Callback for loading the houses of one building, keyed by building id in both the success and
 * the failure method.
 */
package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.HouseBeanList;

import java.util.List;

public interface HouseListContract {

    interface HouseListCallback{
        void onHouseListLoaded(int buildingId, List<HouseBeanList.HouseBean> list);

        void onHouseListFailed(int buildingId);
    }

}
