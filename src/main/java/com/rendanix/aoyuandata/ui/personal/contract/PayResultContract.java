/*
 * A single view callback that hands over a PayResultBean result.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.property.PayResultBean;

public class PayResultContract {
    public interface PayResultView {
        void setPayResult(PayResultBean result);
    }
}
