/*
 * Chooses a toast implementation and forwards every ToastApi call to it. When notifications are
 * blocked on SDK 19 or later it uses WindowToast, which adds its view to the window directly;
 * otherwise it uses SystemToast. The notification check runs once and is cached for the whole
 * process in a static field.
 */
package com.rendanix.aoyuandata.common.toast;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ToastCompat implements ToastApi {
    /**
     * -1 means not yet checked, 0 means notifications are allowed and 1 means they are blocked.
     * Once set, it is never recomputed, so a later permission change is not seen.
     */
    private static int notificationMode = -1;
    private ToastApi delegate;

    public ToastCompat(Context context) {
        // Passes null text and a duration of -1; WindowToast maps -1 to a 2000 ms short toast.
        this(context, null, -1);
    }

    ToastCompat(Context context, String text, int duration) {
        if (notificationMode == -1) {
            int tmpMode;
            if (areNotificationsEnabled(context)) {
                tmpMode = 0;
            } else {
                tmpMode = 1;
            }
            notificationMode = tmpMode;
        }

        if (Build.VERSION.SDK_INT >= 19) {
            if (notificationMode == 1) {
                delegate = WindowToast.makeText(context, text, duration);
            } else {
                delegate = SystemToast.makeText(context, text, duration);
            }
        } else {
            delegate = SystemToast.makeText(context, text, duration);
        }
    }

    @Override
    public ToastApi setGravity(int gravity, int xOffset, int yOffset) {
        // The setters return the delegate rather than this wrapper, so chained calls go straight
        // to the delegate.
        return delegate.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public ToastApi setDuration(long durationMillis) {
        return delegate.setDuration(durationMillis);
    }

    @Override
    public ToastApi setView(View view) {
        return delegate.setView(view);
    }

    @Override
    public void show() {
        delegate.show();
    }
    
    /**
     * 用于判断notification权限
     */

    public static boolean areNotificationsEnabled(Context context) {
        // Stays false below SDK 19, although the constructor picks SystemToast on those versions
        // anyway.
        boolean areEnabled = false;
        // AppOpsManager is only checked from SDK_INT 19 on
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager opsManager = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String packageName = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                // checkOpNoThrow and OP_POST_NOTIFICATION are reached through reflection.
                // OP_POST_NOTIFICATION is read as a static field, so the argument passed to get is
                // ignored.
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method method = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class,
                        String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                areEnabled = (Integer) method.invoke(opsManager, value, uid, packageName) == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
                // When the reflection fails, notifications are assumed to be allowed.
                areEnabled = true;
            }
        }
        return areEnabled;
    }
    
}
