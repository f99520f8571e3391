/*
 * Forwards the host Application's lifecycle calls to proxy listeners that are built by reflection
 * from the app's manifest meta-data. attachBaseContext must run first: it installs MultiDex,
 * informs CHPlatform, creates every listener named in the CH_SDK_PROXY_APPLICATION_NAME and
 * CH_GAME_PROXY_APPLICATION_NAME entries, and then hands each of them the base context. onCreate,
 * onConfigurationChanged and onTerminate later walk that same listener list in load order. If no
 * listener was ever added, the list stays null and those calls do nothing. onTerminate reaches
 * only listeners that also implement IApplicationTerminateExtListener.
 */
package com.ixdevel.mwsdk.internal;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.IApplicationListener;
import com.ixdevel.mwsdk.IApplicationTerminateExtListener;
import com.ixdevel.mwsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局Listener调用支持类
 */
public class ApplicationLifeManager {

    /**
     * The host Application, passed to CHPlatform during attachBaseContext and used for the debug
     * process log.
     */
    private Application application;
    /**
     * Null until the first listener is added, which is why every dispatch method checks for null.
     * SDK listeners come first, in meta-data order, and the game listener comes last.
     */
    private List<IApplicationListener> listeners;

    /**
     * The process lookup runs only when debug logging is on, because it walks every running app
     * process.
     */
    public ApplicationLifeManager(Application application) {
        this.application = application;
        if (LogUtil.isDebugEnable()) {
            logProcessInfo(application);
        }
    }

    public void attachBaseContext(Context base) {
        LogUtil.debug("ApplicationLifeManager", "attachBaseContext", base);
        // MultiDex is installed before anything else so that classes in secondary dex files can be
        // found by the Class.forName calls in loadProxyListeners.
        MultiDex.install(base);
        CHPlatform.getInstance().onAppAttachBaseContext(application, base);
        // Listeners must be loaded before dispatch. If these two calls were swapped, the list
        // would still be null and no listener would receive the base context.
        loadProxyListeners(base);
        dispatchAttachBaseContext(base);
    }

    public void onCreate() {
        LogUtil.debug("ApplicationLifeManager", "onCreate");
        if (null != listeners) {
            for (IApplicationListener listener : listeners) {
                listener.onProxyCreate();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.debug("ApplicationLifeManager", "onConfigurationChanged", newConfig);
        if (null != listeners) {
            for (IApplicationListener listener : listeners) {
                listener.onProxyConfigurationChanged(newConfig);
            }
        }
    }

    public void onTerminate() {
        LogUtil.debug("ApplicationLifeManager", "onTerminate");
        if (null != listeners) {
            for (IApplicationListener listener : listeners) {
                // Listeners that implement only IApplicationListener are skipped here.
                if (listener instanceof IApplicationTerminateExtListener) {
                    ((IApplicationTerminateExtListener) listener).onProxyTerminate();
                }
            }
        }
    }

    /**
     * The SDK entry is split on commas and empty pieces are skipped, so "a.B,,c.D," yields two
     * listeners. The game entry is one class name and is not split. Names that fail to load are
     * dropped, so the list can be shorter than configured.
     */
    private void loadProxyListeners(Context context) {
        Bundle metaData = readAppMetaData(context);
        if (metaData.containsKey("CH_SDK_PROXY_APPLICATION_NAME")) {
            String nameStrings = metaData.getString("CH_SDK_PROXY_APPLICATION_NAME");
            for (String name : nameStrings.split(",")) {
                if (!TextUtils.isEmpty(name)) {
                    LogUtil.debugLog("ApplicationLifeManager", "add a new sdk application listener:" + name);
                    IApplicationListener listener = createListener(name);
                    if (null != listener)
                        addListener(listener);
                }
            }
        }
        if (metaData.containsKey("CH_GAME_PROXY_APPLICATION_NAME")) {
            String name = metaData.getString("CH_GAME_PROXY_APPLICATION_NAME");
            IApplicationListener listener = createListener(name);
            if (null != listener) {
                LogUtil.debugLog("ApplicationLifeManager", "add a game application listener:" + name);
                addListener(listener);
            }
        }
    }

    private void addListener(IApplicationListener listener) {
        if (null == listeners) {
            listeners = new ArrayList<>(2);
        }
        listeners.add(listener);
    }

    private void dispatchAttachBaseContext(Context base) {
        if (null != listeners) {
            for (IApplicationListener listener : listeners) {
                listener.onProxyAttachBaseContext(base);
            }
        }
    }

    /**
     * Returns null for a null or blank name, and when the class cannot be found, instantiated or
     * accessed; those errors are only printed. The class needs an accessible no-argument
     * constructor. A class that is not an IApplicationListener fails the cast with a
     * ClassCastException, which this method does not catch.
     */
    private IApplicationListener createListener(String name) {
        if (null == name || AssetConfig.isBlank(name))
            return null;
        // A leading dot is relative to the SDK package: ".Foo" loads "com.ixdevel.mwsdk.Foo".
        if (name.startsWith(".")) {
            name = "com.ixdevel.mwsdk" + name;
        }
        try {
            return (IApplicationListener) Class.forName(name).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty Bundle when the package lookup fails or the app has no meta-data, so
     * callers can use containsKey without a null check.
     */
    private Bundle readAppMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != info && null != info.metaData) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new Bundle();
    }

    private void logProcessInfo(Context context) {
        //展示进程信息
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the current pid against the running processes; processName stays null if none
        // matches.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                processName = info.processName;
                break;
            }
        }
        LogUtil.debugLog("ApplicationLifeManager", "Process Info:" + pid + ", " + processName);
    }
}
