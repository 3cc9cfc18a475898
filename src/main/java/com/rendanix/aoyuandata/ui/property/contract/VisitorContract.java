/*
 * Callback that delivers a single loaded visitor, the nested bean of the visitor list.
 */
package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.VisitorBeanList;

public interface VisitorContract {

    interface VisitorListener{
        void onVisitorLoaded(VisitorBeanList.VisitorBean visitorBean);
    }

}
