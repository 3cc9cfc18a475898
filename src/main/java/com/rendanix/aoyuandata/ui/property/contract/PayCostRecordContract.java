/*
 * Callback for loading payment records: the record bean on success, and an error text on failure.
 */
package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.PayCostRecordBean;

public interface PayCostRecordContract {

    interface PayCostRecordListener{
        void onRecordLoaded(PayCostRecordBean costRecordBeanList);

        void onRecordError(String error);
    }

}
