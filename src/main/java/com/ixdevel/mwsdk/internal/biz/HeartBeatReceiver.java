/*
 * A singleton broadcast receiver that keeps the heartbeat going. For each intent with a non-empty
 * action, it first re-arms the one-shot alarm and then runs checkHeartBeat. That method may ask
 * GameActivityMonitor to check the current activity, and it sends a beat with the stored
 * UserExtraData when SupportChecker passes. Every getInstance call overwrites that stored data,
 * including the call with null made during unregistering.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.internal.biz.update.GameActivityMonitor;
import com.ixdevel.mwsdk.internal.biz.update.UpdatePrefs;
import com.ixdevel.mwsdk.utils.LogUtil;
import com.ixdevel.mwsdk.utils.SupportChecker;

class HeartBeatReceiver extends BroadcastReceiver {

    private static HeartBeatReceiver instance;

    private static UserExtraData userData;

    /**
     * An instance is created only when isActive is true. With false, the existing instance or null
     * is returned, which lets callers look it up without creating one.
     */
    public synchronized static HeartBeatReceiver getInstance(boolean isActive, UserExtraData data) {
        userData = data;
        if (instance == null && isActive) {
            instance = new HeartBeatReceiver();
        }
        return instance;
    }

    public synchronized static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The alarm is re-armed before the check, so the loop continues even when a missing
        // network skips the send.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            HeartBeatRegistrar
                    .scheduleHeartBeatAlarm(CHPlatform.getInstance().getBaseContext());
            checkHeartBeat(context);
        }

    }

    private void checkHeartBeat(Context context) {
        long lastTime = UpdatePrefs.getLaterTime();
        // A stored time of 0 means unset and skips the check. The check runs when more than 240000
        // ms (4 minutes) have passed since that time.
        if (lastTime != 0) {
            long elapsed = System.currentTimeMillis() - lastTime;
            if (elapsed > 240000L) {
                GameActivityMonitor.getInstance().check(CHPlatform.getInstance().getActivity());
            }
        }
        if (!SupportChecker.check(context)) {
            LogUtil.debugLog("ContentValues","no network");
            return;
        } else {
            HeartBeatRegistrar.sendHeartBeat(userData);
        }

    }
}
