/*
 * Adapts the platform Toast to ToastApi. One Toast is created up front, and each setter changes it
 * and returns this for chaining. makeText returns a centered instance.
 */
package com.rendanix.aoyuandata.common.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class SystemToast implements ToastApi {

    private Context context;
    private Toast toast;

    public static ToastApi makeText(Context c, String text, long duration) {
        return new SystemToast(c).setText(text).setDuration(duration).setGravity(Gravity.CENTER, 0, 0);
    }

    public SystemToast(Context c) {
        context = c;
        // Created with empty text so that setText can fill it in later.
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    @Override
    public ToastApi setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    @Override
    public ToastApi setDuration(long durationMillis) {
        // The long is narrowed to int and passed to the platform toast unchanged.
        toast.setDuration((int) durationMillis);
        return this;
    }

    @Override
    public ToastApi setView(View view) {
        toast.setView(view);
        return this;
    }

    public ToastApi setText(String message) {
        toast.setText(message);
        return this;
    }

    @Override
    public void show() {
        if (toast != null) {
            toast.show();
        }
    }
}
