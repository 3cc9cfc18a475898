/*
 * A single view callback that receives a result as a plain String.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

public class ResultContract {
    public interface ResultView {
        void onResult(String result);
    }
}
