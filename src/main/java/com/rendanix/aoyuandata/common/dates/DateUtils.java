/*
 * Formats epoch-millisecond timestamps and durations as text using SimpleDateFormat and plain
 * arithmetic. formatDuration splits a span into hours, minutes and seconds, and padTwoDigits
 * zero-pads each part. formatMinutesSeconds reuses formatDuration and keeps only its minute and
 * second fields.
 */
package com.rendanix.aoyuandata.common.dates;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Shared instance created at class load; formatTimestamp builds its own local Calendar instead
     * of using this one.
     */
    public static Calendar calendar = Calendar.getInstance();

    /** yyyy-MM-dd HH:mm:ss */
    public static String formatTimestamp(long pTimestamp){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(pTimestamp);
        // Formatting uses the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(calendar.getTime());
    }

    public static String formatDate(String pattern,Long time){
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(time));
    }

    /**
     * @param pStartTime 单位毫秒数
     * @param pEndTime 单位毫秒数
     * @return 格式 HH:mm:ss
     */
    public static String formatDuration(long pStartTime, long pEndTime) {
        long lDuration = pEndTime - pStartTime;
        long lDurationDays = lDuration / (24 * 60 * 60 * 1000);
        // Whole days are folded back into hours, so hours can exceed 23: 90061000 ms gives 1 day,
        // 25 hours, 1441 minutes and 1 second.
        long lDurationHours = (lDuration % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000) + lDurationDays * 24;
        long lDurationMinutes = (lDuration % (24 * 60 * 60 * 1000) % (60 * 60 * 1000)) / (60 * 1000) + lDurationDays * 24* 60;
        long lDurationSeconds = (lDuration % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) % (60 * 1000)) / (1000);

        // Subtracting the day minutes turns 1441 into 1, so the example above prints 25:01:01.
        return padTwoDigits(lDurationHours) + ":" + padTwoDigits(lDurationMinutes - lDurationDays * 24 * 60) + ":"
                + padTwoDigits(lDurationSeconds);
    }

    private static String padTwoDigits(long pNumber) {
        StringBuffer lBuffer = new StringBuffer();
        // Only values up to 9 get a leading zero: 5 becomes 05 and 123 stays 123.
        if (pNumber <= 9) {
            lBuffer.append("0");
        }
        return lBuffer.append(pNumber).toString();
    }

    /**
     * @param pDuration 时长秒
     * @return [分钟]:[秒]
     */
    public static String formatMinutesSeconds(int pDuration) {
        String duration = formatDuration(0, pDuration * 1000);
        String[] splits = duration.split(":");
        // Hours are dropped: 3725 seconds formats as 01:02:05 and this returns 02:05.
        return splits[1] + ":" + splits[2];
    }
}
