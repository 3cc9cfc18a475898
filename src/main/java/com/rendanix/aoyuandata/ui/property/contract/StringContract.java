/*
 * Generic callback that hands back one string result.
 */
package com.rendanix.aoyuandata.ui.property.contract;

public interface StringContract {

    interface StringListener{
        void onResult(String result);
    }
}
