/*
 * Returns the screen height in pixels from the application context kept by init, or 0 before init
 * runs.
 */
package com.rendanix.aoyuandata.common.util;

import android.content.Context;

public class ScreenUtil {
    private static Context appContext;

    public static void init(Context ctx) {
        appContext = ctx.getApplicationContext();
    }

    public static int getScreenHeight() {
        return appContext != null ? appContext.getResources().getDisplayMetrics().heightPixels : 0;
    }
}
