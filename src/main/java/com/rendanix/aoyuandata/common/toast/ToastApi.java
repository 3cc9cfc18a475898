/*
 * Chainable toast contract: the setters return a ToastApi, and show displays the result.
 */
package com.rendanix.aoyuandata.common.toast;

import android.view.View;

public interface ToastApi {
    public ToastApi setGravity(int gravity, int xOffset, int yOffset);
    public ToastApi setDuration(long durationMillis);
    public ToastApi setView(View view);
    public void show();
}
