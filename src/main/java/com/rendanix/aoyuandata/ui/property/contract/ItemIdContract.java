/*
 * Callback that passes back a single integer item id.
 */
package com.rendanix.aoyuandata.ui.property.contract;

public interface ItemIdContract {
    interface ItemIdListener{
        void onIdReceived(int itemId);
    }
}
