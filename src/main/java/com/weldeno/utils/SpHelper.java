/*
 * Keeps report-throttling state in one private SharedPreferences file: a minimum-interval check
 * for error reports and a per-day counter for stat posts capped by a stored limit. A check that
 * allows a post also records it, so callers should check only when they are about to post.
 */
package com.weldeno.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class SpHelper {
    private static final String SP_NAME = "WeldeNo_Host_Sp";
    private static final String KEY_LAST_ERROR_REPORT_TIME = "last_error_report_time";
    private static final String KEY_LAST_LAUNCH_TIME = "last_launch_time";
    private static final String KEY_LIMIT_STAT_COUNT = "limit_stat_count";
    private static final String KEY_TODAY_STAT_COUNT = "today_stat_count";
    /**
     * True means still inside the interval. With interval 60000, last 1000: now 30000 returns true
     * without writing; now 70000 stores 70000 and returns false.
     */
    public static boolean isPostErrorInInterval(Context context, long interval) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        long lastTime = sp.getLong(KEY_LAST_ERROR_REPORT_TIME, 0);
        long now = System.currentTimeMillis();
        // A clock set back before the stored time resets it to now and blocks, so the interval
        // restarts.
        if (now < lastTime) {
            sp.edit().putLong(KEY_LAST_ERROR_REPORT_TIME, now).commit();
            return true;
        }

        if (now - lastTime < interval) {
            return true;
        } else {
            sp.edit().putLong(KEY_LAST_ERROR_REPORT_TIME, now).commit();
            return false;
        }
    }
    public static void saveLimitStatCount(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(KEY_LIMIT_STAT_COUNT, count).commit();
    }
    public static boolean canPost(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Defaults to 10 when no limit has been saved; a saved limit of 0 or less blocks every
        // post.
        int limitCount = sp.getInt(KEY_LIMIT_STAT_COUNT, 10);
        if (limitCount < 1) {
            LogUtils.e("PluginStat", "开关关闭");
            return false;
        }
        long lastTime = sp.getLong(KEY_LAST_LAUNCH_TIME, 0);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor edit = sp.edit();
        // With limit 10, the first call ever stores now and count 1. Same-day calls raise the
        // count to 10, and the next returns false without writing. On a new day the time resets
        // and the count restarts at 1. The stored time changes only on a day change, so
        // comparisons use that day's first post.
        if (lastTime != 0) {
            if (calculateDays(lastTime, now) == 0) {
                //同一天
                int todayCount = sp.getInt(KEY_TODAY_STAT_COUNT, 0);
                if (todayCount >= limitCount) {
                    LogUtils.e("PluginStat", "同一天已经超过上报次数限制");
                    return false;
                } else {
                    edit.putInt(KEY_TODAY_STAT_COUNT, todayCount + 1);
                }
            } else {
                //不同一天
                edit.putLong(KEY_LAST_LAUNCH_TIME, now);
                edit.putInt(KEY_TODAY_STAT_COUNT, 1);
            }
        } else {
            edit.putLong(KEY_LAST_LAUNCH_TIME, now);
            edit.putInt(KEY_TODAY_STAT_COUNT, 1);
        }
        edit.commit();
        return true;
    }
    /**
     * 计算天数
     */
    private static int calculateDays(long startTime, long endTime) {
        if (endTime <= startTime) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 1);
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.MILLISECOND, 1);
        long firstTime = calendar.getTime().getTime();
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endTime);
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 1);
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.MILLISECOND, 1);
        long secondTime = calendar.getTime().getTime();
        return roundDays(firstTime, secondTime);
    }

    private static int roundDays(long startTime, long endTime) {
        if (endTime <= startTime) {
            return 0;
        }
        // Days of 86,400,000 ms each, rounded, so a day shortened or lengthened by daylight saving
        // still counts as one.
        return (int) Math.round((endTime - startTime) / (24 * 60 * 60 * 1000.0));
    }
}
