/*
 * Shows or hides the loading dialog of the host when the given context is one of the two base
 * activity types. Any other context, such as an application context, is ignored.
 */
package com.rendanix.aoyuandata.base;

import android.content.Context;

/**
 * 显示和隐藏加载框
 */

public class DialogHelper {
    public void showLoading(Context context) {
        if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).showLoading();
        } else if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoading();
        }
    }

    public void hideLoading(Context context) {
        if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).hideLoading();
        } else if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideLoading();
        }
    }
}
