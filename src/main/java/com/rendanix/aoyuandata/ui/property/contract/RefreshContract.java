/*
 * Single no-argument refresh callback, which the hosting and record pages also expose.
 */
package com.rendanix.aoyuandata.ui.property.contract;

public interface RefreshContract {
    interface RefreshListener {
        void onRefresh();
    }
}
