/*
 * Starts and stops the heartbeat loop. registerHeartBeat removes any earlier receiver and
 * registers a new HeartBeatReceiver for "game_heart". It then arms a one-shot alarm 300000 ms
 * ahead and sends the first beat at once. Each alarm broadcast makes the receiver re-arm and beat
 * again. The alarm's PendingIntent uses a fixed request code with FLAG_CANCEL_CURRENT, so
 * re-arming replaces the pending alarm instead of adding another.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.utils.LogUtil;
import com.ixdevel.mwsdk.utils.PreferenceUtil;

import java.util.Random;

public class HeartBeatRegistrar {

    private static int requestCode = 531;

    private static final String GUEST_USER_ID = "CHMW_GUEST_USER_ID";

    public static void registerHeartBeat(Context context, UserExtraData data) {
        LogUtil.d("ContentValues","registerHeartBeat",context);
        // Clearing first makes getInstance(true, data) build a new receiver, and stops a repeat
        // registration from leaving an old one registered.
        unregisterHeartBeat(context);
        context.registerReceiver(HeartBeatReceiver.getInstance(true, data), new IntentFilter(
                "game_heart"));
        scheduleHeartBeatAlarm(context);

        sendHeartBeat(data);

    }

    /**
     * The form a login result uses. The beats carry the role kept in InternalConfig, or an empty
     * one before any role is set; the user itself is sent from InternalConfig by every beat.
     */
    public static void registerHeartBeat(Context context, int userId, String token) {
        LogUtil.d("ContentValues", "registerHeartBeat", userId);
        UserExtraData data = InternalConfig.getInstance().getUserData();
        if (data == null) {
            data = new UserExtraData();
        }
        registerHeartBeat(context, data);
    }

    /**
     * This device's guest user id, made once and then kept in the preferences.
     */
    public static String getGuestUserId(Context context) {
        // An empty value means no id yet. A new one is drawn from [0, Integer.MAX_VALUE) and
        // saved, so later calls return the same id.
        String userId = PreferenceUtil.getString(context, GUEST_USER_ID, "");
        if (userId.length() == 0) {
            userId = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
            PreferenceUtil.putString(context, GUEST_USER_ID, userId);
        }
        return userId;
    }

    public static void unregisterHeartBeat(Context context) {
        LogUtil.d("ContentValues","unRegisterHeartBeat",context);
        // Passing false avoids creating a receiver only to unregister it; the call also resets the
        // receiver's stored user data to null.
        HeartBeatReceiver receiver = HeartBeatReceiver.getInstance(false, null);
        if (receiver != null) {
            // unregisterReceiver throws when the receiver is not registered with this context.
            // That is logged, and the singleton is cleared either way.
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                LogUtil.errorLog("ContentValues","unregisterReceiver_err_" + e.getMessage());
            }
            HeartBeatReceiver.clearInstance();
        }
    }

    static void sendHeartBeat(UserExtraData data) {
        LogUtil.debugLog("ContentValues","gameHeart action");
        HeartBeatAction.postHeartBeat(data);
    }

    static void scheduleHeartBeatAlarm(Context context) {
        try {
            // Any failure here is only logged. No alarm is then pending, so the loop stops until
            // the next registration.
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);

            Intent alive = new Intent("game_heart");

            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from API 23 (M), hence the version branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, alive, PendingIntent.FLAG_CANCEL_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, alive, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            // 5分钟后再次触发心跳
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 300000L, pendingIntent);
        } catch (Exception e) {
            LogUtil.e(e,"sendGameHeart");
        }
    }

}
