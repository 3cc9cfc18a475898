/*
 * Static helpers for dialing, number formatting, dp conversion, click debouncing, great-circle
 * distance, array copying, empty checks and adding a URL scheme. Only isFastClick keeps state
 * between calls.
 */
package com.rendanix.aoyuandata.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Utils {
    /**
     * 拨打电话
     *
     * @param phoneNumber
     */
    public static void dial(Context context, String phoneNumber) {
        // ACTION_DIAL fills the dialer without placing the call. NEW_TASK lets a non-Activity
        // context start it. Failures such as having no dialer app are printed and ignored.
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 格式化小数
     *@param length
     * @return
     */
    public static String formatDecimal(double length) {
        // Always two decimals, e.g. 3.14159 gives "3.14" and 0.5 gives "0.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(length);
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5 is
        // 4.5, plus 0.5 gives 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Shared by every caller, so a click on one screen counts against the next check on any
     * screen.
     */
    private static long lastClickTime = 0;

    public static boolean isFastClick() {
        // The timestamp is updated on every call, fast or not, so taps every 200 ms keep returning
        // true. The first call compares against 0 and returns false. abs also treats a clock set
        // back by less than 300 ms as fast.
        long tempTime = System.currentTimeMillis() - lastClickTime;
        lastClickTime = System.currentTimeMillis();
        if (Math.abs(tempTime) < 300) {
            return true;
        }
        return false;
    }


    /**
     * 计算经纬度距离
     *
     * @param longt1
     * @param lat1
     * @param longt2
     * @param lat2
     * @return
     */
    public static double distance(double longt1, double lat1, double longt2,
                                  double lat2) {
        // Haversine formula on a sphere with the equatorial radius in metres, so the result is in
        // metres; each point is given longitude first, then latitude.
        double Radius = 6378137; // 赤道半径
        double radLat1 = (lat1 * Math.PI / 180.0);
        double radLat2 = (lat2 * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (longt1 - longt2) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * Radius;
        return s;
    }

    /**
     * 从数组转换成List
     *
     * @param rawArray
     * @return
     */
    public static ArrayList<String> toList(String[] rawArray) {
        ArrayList<String> result = new ArrayList<String>();

        // A null array gives an empty list rather than null.
        if (rawArray != null) {
            for (String object : rawArray) {
                result.add(object);
            }
        }

        return result;
    }

    /*判断object是否为空*/
    public static boolean isEmpty(Object object) {

        boolean isEmpty = false;
        // True for null or any object equal to ""; a string of spaces is not empty.
        if(object == null || object =="" || object.equals("") ) {
            isEmpty = true;
        }

        return isEmpty;
    }

    public static String ensureHttps(String url) {
        if (url != null) {
            if (!url.startsWith("http")) {
                if (url.startsWith("://")) {
                    url = "https" + url;
                } else if (url.startsWith("//")) {
                    url = "https:" + url;
                } else {
                    url = "https://" + url;
                }
            }
        } else {
            url = "";
        }
        return url;
    }
}
