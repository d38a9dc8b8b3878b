/*
 * Converts dates for the due-date and record screens. It formats millisecond strings as
 * yyyy-MM-dd, parses strings with a caller-given pattern, counts calendar days between two dates,
 * and turns server timestamps into millisecond strings. All of it uses the default time zone.
 */
package com.rendatra.yunjiantool.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 预产期(毫秒字符串)转为 yyyy-MM-dd
     */
    public static String getbirthdayTime(String time) {
        // A string that is not a number throws NumberFormatException, which is not caught.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time)));
    }

    /**
     * 字符串按格式转为日期，格式不对返回null
     */
    public static Date StringToDate(String dateStr, String format) {
        try {
            // An invalid pattern throws IllegalArgumentException from the constructor, which is
            // not caught.
            return new SimpleDateFormat(format).parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 两个日期相差的天数(按日历日)，end在start之前为负数
     */
    public static long getDayDiff(Date start, Date end) {
        // Rounding absorbs daylight-saving days: a 23-hour day gives 23/24 ≈ 0.96, which rounds to
        // 1.
        return Math.round((startOfDay(end) - startOfDay(start)) / (24 * 60 * 60 * 1000.0));
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 服务器时间 yyyy-MM-dd HH:mm:ss 转为毫秒字符串(与本地记录的createTime一致)，已是毫秒的原样返回
     */
    public static String data(String time) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
        } catch (ParseException e) {
            return time;
        }
    }
}
