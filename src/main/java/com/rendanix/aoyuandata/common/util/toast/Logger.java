/*
 * Gates logcat output under one fixed tag. debug and logException write only while enabled is
 * true, which starts out false, and info never logs.
 */
package com.rendanix.aoyuandata.common.util.toast;

import android.util.Log;

public class Logger {

    private static String TAG = "applog";

    private static boolean enabled = false;

    public static void debug(String pMessage) {
        if (enabled) {
            Log.d(TAG, pMessage);
        }
    }

    public static void logException(Exception e) {
        if (enabled) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    public static void info(String pMessage) {
    }
}
