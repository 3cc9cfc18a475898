/*
 * Callback for loading payment costs: the cost bean on success, and an error text otherwise.
 */
package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.PayCostBean;

public interface PayCostContract {

    interface PayCostListener{

        void onPayCostLoaded(PayCostBean costBeanList);

        void onPayCostError(String error);

    }

}
