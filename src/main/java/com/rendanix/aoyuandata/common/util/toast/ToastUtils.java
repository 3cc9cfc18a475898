/*
 * Static toast front end for the app. init must run first, because every call uses the stored
 * application context. Each show call checks the notification permission again. When notifications
 * are allowed it reuses one shared platform Toast with a custom layout; otherwise it builds a new
 * ToastCompat with the same layout near the bottom of the screen. The remaining methods only
 * resolve string resources or pick a short or long duration.
 */
package com.rendanix.aoyuandata.common.util.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.common.util.ScreenUtil;
import com.rendanix.aoyuandata.common.toast.ToastCompat;

public class ToastUtils {
    private static Toast toast;
    private static Context appContext = null;

    private ToastUtils() {
    }

    public static void init(Context context) {
        synchronized (ToastUtils.class) {
            appContext = context.getApplicationContext();
        }
    }

    public static void show(final String msg, int sourceDuration) {
        // Below SDK 19 the check returns false, so this takes the window path, where ToastCompat
        // then falls back to SystemToast.
        if (!ToastCompat.areNotificationsEnabled(appContext)) {
            showWindowToast(msg, sourceDuration);
        } else {
            showSystemToast(msg, sourceDuration);
        }
    }

    private static void showSystemToast(final String msg, int sourceDuration) {
        View root = LayoutInflater.from(appContext).inflate(R.layout.layout_custom_toast, null);
        TextView toastTv = (TextView) root.findViewById(R.id.tv_toast_content);
        toastTv.setText(msg);
        // The single Toast is reused, so each message replaces the view of the one before it.
        if (toast == null) {
            toast = new Toast(appContext.getApplicationContext());
        }
        toast.setDuration(sourceDuration);
        toast.setView(root);
        toast.show();
    }

    private static void showWindowToast(final String msg, int sourceDuration) {
        View root = LayoutInflater.from(appContext).inflate(R.layout.layout_custom_toast, null);
        TextView toastTv = (TextView) root.findViewById(R.id.tv_toast_content);
        toastTv.setText(msg);
        ToastCompat toast = new ToastCompat(appContext.getApplicationContext());
        // The offset is one eighth of the screen height above the bottom; for example, a 1920 px
        // screen gives 240 px.
        toast.setGravity(Gravity.BOTTOM, 0, ScreenUtil.getScreenHeight() / 8);
        toast.setDuration(sourceDuration);
        toast.setView(root);
        toast.show();
    }

    public static void showLongResource(final int msgId) {
        showLong(appContext.getString(msgId));
    }

    public static void showShortResource(final int msgId) {
        showShort(appContext.getString(msgId));
    }

    public static void showLong(final String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showShort(final String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(final String msg) {
        showShort(msg);
    }

    public static void show(final int msgId) {
        showShortResource(msgId);
    }

    public static void showText(final String msg) {
        showShort(msg);
    }

}
