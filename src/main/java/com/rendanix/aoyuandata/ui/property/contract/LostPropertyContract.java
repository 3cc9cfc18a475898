/*
 * Callback for loading lost-property data: a bean on success, and no details on failure.
 */
package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.LostPropertyBean;

public interface LostPropertyContract {

    interface LostPropertyListener{
        void onLostPropertyLoaded(LostPropertyBean lostPropertyBean);

        void onLostPropertyFailed();
    }

}
