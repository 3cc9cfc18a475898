/*
 * Same shape as HostingDetailContract: a single callback that delivers a loaded hosting detail
 * bean.
 */
package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.HostingDetailBean;

public interface HostingDetailLoader {

    interface HostingDetailLoadListener{
        void onDetailLoaded(HostingDetailBean detailBean);
    }

}
