/*
 * Holder class for a staff list callback: the bean on success, and nothing on failure.
 */
package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.StaffListBean;

public class StaffContract {

    public interface StaffListener{
        void onStaffListLoaded(StaffListBean staffListBean);

        void onStaffListFailed();
    }
}
