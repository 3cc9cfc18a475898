/*
 * View callbacks that report whether an agree action succeeded or failed, with no data.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

public class StateContract {
    public interface StateView {
        void onAgreeSuccess();

        void onAgreeError();
    }
}
