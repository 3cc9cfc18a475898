/*
 * Callback a submit operation uses to report success or failure, with no payload.
 */
package com.rendanix.aoyuandata.ui.property.contract;

public class ActionContract {

    public interface ActionListener {
        void onSubmitSuccess();

        void onSubmitFailed();
    }
}
