/*
 * Static Android device helpers that read the display locale, a seconds timestamp and the battery
 * percentage, and copy text to the clipboard. Each method works on its own and no state is shared
 * between calls. getLocale and getTimestamp catch failures and return null or "0". The clipboard
 * and battery methods assume their system services are available.
 */
package com.ixdevel.mwsdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceUtil {

    /**
     * 获取屏幕语言
     */
    public static Locale getLocale(Context context) {
        Locale locale = null;
        try {
            // Before Android N only the single deprecated locale field exists; from N on, the
            // first entry of the locale list is the primary one. Returns null if reading the
            // configuration throws.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().locale;
            } else {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            }
        } catch (Exception e) {
            LogUtil.e(e, "getLocale");
        }
        return locale;
    }

    /**
     * 获取时间戳
     */
    public static String getTimestamp() {
        String timestamp = "0";
        try {
            // Formatting to whole seconds drops the milliseconds, so the value below is a round
            // second count.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
            String date = df.format(new Date());// new Date()为获取当前系统时间
            @SuppressWarnings("deprecation")
            java.sql.Timestamp ts = java.sql.Timestamp.valueOf(date);
            SimpleDateFormat tsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Timestamp's string form ends in ".0", and parse reads only the leading "yyyy-MM-dd
            // HH:mm:ss" part of it.
            Date tsd = tsdf.parse(String.valueOf(ts));
            // A 13-digit millisecond value keeps its first 10 digits, which are the whole seconds.
            // Any failure leaves the "0" default.
            timestamp = String.valueOf(tsd.getTime()).substring(0, 10);
        } catch (Exception e) {
        }
        return timestamp;
    }

    /**
     * 复制到粘贴板
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Text", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * 当前电量百分比
     *
     * @param context 当前上下文
     */
    public static int getBatteryLevel(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // 直接从系统API中获取
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : 0;
    }
}
