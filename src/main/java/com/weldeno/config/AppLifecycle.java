/*
 * Receives the app's activity lifecycle events and relays them to the plugin's own
 * ActivityLifecycleCallbacks, which it fetches lazily from WeldeNo's current SdkInterface. Started
 * and stopped events are relayed only on foreground and background transitions. These transitions
 * are counted across all activities and ignore configuration changes. Created, resumed, paused,
 * save-state and destroyed events pass through for each activity. It also tracks live activities
 * so removeAllActivities can finish them.
 */
package com.weldeno.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.weldeno.api.WeldeNo;
import com.weldeno.api.SdkInterface;
import com.weldeno.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 监听Activity生命周期，并转发给插件提供的回调
 */
public class AppLifecycle implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppLifecycle";
    /**
     * Counts activities that are started but not yet stopped: going from 0 to 1 means foreground,
     * and from 1 to 0 means background.
     */
    private int activityRef = 0;
    /**
     * Set only in onActivityStopped, so the next start reads the value left by the last stop.
     */
    private boolean isActivityChangingConfigurations = false;
    private List<Activity> activities = new LinkedList<>();
    private Application.ActivityLifecycleCallbacks pluginAppLifeCycle;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogUtils.d(TAG, "onActivityCreated", activity);
        addActivity(activity);
        checkPluginAppLifeCycle();
        if (pluginAppLifeCycle != null) {
            pluginAppLifeCycle.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtils.d(TAG, "onActivityStarted", activity);
        // Example: rotating the only activity stops it with the flag true, giving count 0 and no
        // background event. Its recreation starts with the flag still true, giving count 1 and no
        // foreground event. A later normal stop resets the flag.
        if (++activityRef == 1 && !isActivityChangingConfigurations) {
            LogUtils.d(TAG, "\u5207\u6362\u5230\u524d\u53f0");
            checkPluginAppLifeCycle();
            if (pluginAppLifeCycle != null) {
                pluginAppLifeCycle.onActivityStarted(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtils.d(TAG, "onActivityResumed", activity);
        checkPluginAppLifeCycle();
        if (pluginAppLifeCycle != null) {
            pluginAppLifeCycle.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtils.d(TAG, "onActivityPaused", activity);
        checkPluginAppLifeCycle();
        if (pluginAppLifeCycle != null) {
            pluginAppLifeCycle.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtils.d(TAG, "onActivityStopped", activity);
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        if (--activityRef == 0 && !isActivityChangingConfigurations) {
            LogUtils.d(TAG, "\u5207\u6362\u5230\u540e\u53f0");
            checkPluginAppLifeCycle();
            if (pluginAppLifeCycle != null) {
                pluginAppLifeCycle.onActivityStopped(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogUtils.d(TAG, "onActivitySaveInstanceState", activity);
        checkPluginAppLifeCycle();
        if (pluginAppLifeCycle != null) {
            pluginAppLifeCycle.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtils.d(TAG, "onActivityDestroyed", activity);
        removeActivity(activity);
        checkPluginAppLifeCycle();
        if (pluginAppLifeCycle != null) {
            pluginAppLifeCycle.onActivityDestroyed(activity);
        }
    }

    /**
     * The contains check keeps each activity in the list at most once.
     */
    private void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    private void removeActivity(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * Finishes each tracked activity with no exit animation, and entries leave the list only
     * through onActivityDestroyed.
     */
    public void removeAllActivities() {
        if (activities == null) {
            return;
        }
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Queries the plugin only until it supports the appLifecycle key, then caches the result and
     * never asks again. Until then, events are not relayed.
     */
    private void checkPluginAppLifeCycle() {
        if(pluginAppLifeCycle != null){
            return;
        }
        SdkInterface sdkImpl = WeldeNo.getSdkImpl();
        if (sdkImpl != null && sdkImpl.isSupportQueryData("appLifecycle")) {
            pluginAppLifeCycle = (Application.ActivityLifecycleCallbacks) sdkImpl.queryData("appLifecycle");
        }
    }
}
