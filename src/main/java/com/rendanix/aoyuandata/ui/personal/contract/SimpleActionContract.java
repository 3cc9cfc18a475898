/*
 * A single view callback that signals evaluation success, with no data attached.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

public class SimpleActionContract {
    public interface SimpleActionView {
        void onEvaluateSuccess();
    }
}
