/*
 * Turns timestamps into short relative labels. Dates up to two days before or after today get a
 * fixed word, other dates in the current year are written month-day, and dates in other years are
 * written year-month-day. An HH:mm time follows unless only the date is asked for. The timestamp
 * is first rendered as yyyy-MM-dd HH:mm:ss and parsed back, so all fields use the default time
 * zone.
 */
package com.pellalia.pictoword.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeFormatUtils {

    /**
     * 格式化时间戳为日期+时间
     */
    public static String formatTimestamp(Long time) {
        // Passing false means the time is appended.
        return formatTimestampOptionalTime(time, false);
    }

    /**
     * 格式化时间戳为日期或者(加)时间
     */
    public static String formatTimestampOptionalTime(Long time, boolean dateOnly) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 用戳创建一个日期
        String d = sf.format(new Date(time));
        // 格式化日期
        return formatDateString(d, dateOnly);
    }

    /**
     * format date(String)
     */
    public static String formatDateString(String dateStr, boolean dateOnly) {
        Date date = null;
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = sf.parse(dateStr);
        } catch (Exception e) {

            e.printStackTrace();
            return "";
        }
        // 此时时间
        Date nowTime = new Date(System.currentTimeMillis());
        String nowDateStr = sf.format(nowTime);
        SimpleDateFormat sfDay = new SimpleDateFormat("yyyy-MM-dd");
        Date now = null;
        Date beforeD = null;
        try {
            beforeD = sfDay.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        try {
            now = sfDay.parse(nowDateStr);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // 时间戳之间相差几天
        int days = (int) ((now.getTime() - beforeD.getTime()) / 24 / 60 / 60 / 1000);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date); // 初始化calendar

        String dateString;
        // days counts whole calendar days from the timestamp's midnight to today's midnight:
        // yesterday gives 1 and tomorrow -1, so -2 to 2 map to the five word labels.
        if (days == -2) {
            dateString = "后天";
        } else if (days == -1) {
            dateString = "明天";
        } else if (days == 0) {
            dateString = "今天";
        } else if (days == 1) {
            dateString = "昨天";
        } else if (days == 2) {
            dateString = "前天";
        } else {
            // 判断是否是通年
            if (date.getYear() == now.getYear()) {
                // Month and day are not zero-padded: 5 March gives 3-5.
                dateString = date.getMonth() + 1 + "-" + date.getDate();
            } else {
                dateString = calendar.get(Calendar.YEAR) + "-" + (date.getMonth() + 1)
                        + "-" + date.getDate();
            }

        }

        if (dateOnly) {
            return dateString;
        }

        // Hours and minutes are padded to two digits, e.g. 9:05 gives 09:05.
        String hour = Integer.toString(date.getHours());
        if (date.getHours() < 10) {
            hour = "0" + date.getHours();
        }
        String min = Integer.toString(date.getMinutes());
        if (date.getMinutes() < 10) {
            min = "0" + date.getMinutes();
        }

        return dateString + " " + hour + ":" + min;
    }
}
