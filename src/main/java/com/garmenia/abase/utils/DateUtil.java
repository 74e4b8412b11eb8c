/*
 * Turns Unix times in seconds into display strings: an expiry test, relative "ago" labels, mm:ss
 * and minute/second lengths, and an HH:mm:ss countdown. Each static helper stands alone. Those
 * that compare against the present divide System.currentTimeMillis by 1000, so their inputs must
 * be in seconds, not milliseconds.
 */
package com.garmenia.abase.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * The comparison is inclusive, so an expiredTime equal to the current second already counts as
     * expired.
     */
    public static boolean isExpired(long expiredTime) {
        long now = System.currentTimeMillis() / 1000;
        return now - expiredTime >= 0;
    }


    public static String transDateMillToTimeAgo(long mills) {

        long minute = 60;
        long hour = 60 * 60;
        long DAY = 60 * 60 * 24;
        long WEEK = 60 * 60 * 24 * 7;
        // A month is treated as a fixed 31 days.
        long MONTH = 60 * 60 * 24 * 31;

        long now = System.currentTimeMillis() / 1000;

        long distance = now - mills;

        // The quotient is truncated: a distance of 200000 s gives 200000/86400 = 2, so "2天前".
        // Anything under 60 s, including a future time with a negative distance, falls through to
        // "刚刚".
        if (distance >= WEEK && distance < MONTH) {
            return (distance / WEEK + "周前");
        }
        if (distance >= DAY && distance < WEEK) {
            return (distance / DAY + "天前");
        }
        if (distance >= hour && distance < DAY) {
            return (distance / hour + "小时前");
        }
        if (distance >= minute && distance < hour) {
            return (distance / minute + "分钟前");
        }
        if (distance >= MONTH) {
            return "一个月前";
        }

        return "刚刚";
    }


    public static String transShowTimeLength(long time) {
        if (time < 1) {
            return "00:00";
        } else {
            // The pattern holds only minutes and seconds, so any hour part of the value is not
            // shown.
            SimpleDateFormat format = new SimpleDateFormat("mm:ss");
            return format.format(new Date(time * 1000));
        }
    }

    /**
     * For example, 125 gives 2 and 5, so "2分钟5秒"; 120 gives "2分钟"; 45 gives "45秒".
     */
    public static String transShowMinAndSec( long time){
        String str="";
        if (time < 1) {
            return "0分钟";
        } else {
            int minute = 0;
            int second = 0;
            minute = (int) (time / 60);
            second = (int) (time % 60);
            if (second == 0) {
                str = minute + "分钟";
            } else if (minute == 0) {
                str = second + "秒";
            } else {
                str = minute + "分钟" + second + "秒";
            }
            return str;
        }

    }


    public static String formatDateToString(long mills) {
        String format_str = "HH:mm:ss";
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat(format_str);
        // mills is an end time in seconds, so lastTime is the number of seconds remaining. Hours
        // are not capped at 24: 100000 s gives 27, 46 and 40, so "27:46:40".
        long lastTime = mills - now / 1000;

        if (lastTime < 0) {
            return "已过期";
        } else {
            String hourTime = "";
            String minuteTime = "";
            String secondTime = "";
            // Each field is zero-padded to two digits by hand; 3725 s becomes 01:02:05.
            if (lastTime / 3600 < 10) {
                hourTime = "0" + lastTime / 3600;
            } else {
                hourTime = "" + lastTime / 3600;
            }

            if (lastTime % 3600 / 60 < 10) {
                minuteTime = "0" + lastTime % 3600 / 60;
            } else {
                minuteTime = "" + lastTime % 3600 / 60;
            }


            if ((lastTime % 3600) % 60 < 10) {
                secondTime = "0" + (lastTime % 3600) % 60;
            } else {
                secondTime = "" + (lastTime % 3600) % 60;
            }

            Log.e("Orin","" + hourTime + ":" + minuteTime + ":" + secondTime);
            return "剩余时间：" + hourTime + ":" + minuteTime + ":" + secondTime;
        }
    }

}
