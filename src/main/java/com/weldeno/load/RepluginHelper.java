/*
 * Thin static wrappers over RePlugin that tie each query or action to the single plugin named by
 * BuildConfig.PLUGIN_PACKAGE_NAME. Only installPlugin takes its target, an APK path, from the
 * caller. getAppContext reads the host context from RePluginInternal.
 */
package com.weldeno.load;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.weldeno.hostlib.BuildConfig;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginInternal;
import com.qihoo360.replugin.model.PluginInfo;

public class RepluginHelper {

    public static PluginInfo installPlugin( String apkPath) {
        return RePlugin.install(apkPath);
    }

    /**
     * The class loader, context, package info, version and state calls all use the same package
     * constant, so changing PLUGIN_PACKAGE_NAME retargets every one of them together.
     */
    public static ClassLoader fetchPluginClassLoader() {
        return RePlugin.fetchClassLoader(BuildConfig.PLUGIN_PACKAGE_NAME);
    }

    public static Context fetchPluginContext() {
        return RePlugin.fetchContext(BuildConfig.PLUGIN_PACKAGE_NAME);
    }

    public static PackageInfo fetchPluginPackageInfo() {
        return RePlugin.fetchPackageInfo(BuildConfig.PLUGIN_PACKAGE_NAME);
    }

    public static Context getAppContext() {
        return RePluginInternal.getAppContext();
    }

    public static int getPluginVersion(){
        return RePlugin.getPluginVersion(BuildConfig.PLUGIN_PACKAGE_NAME);
    }

    public static boolean isPluginInstalled() {
        return RePlugin.isPluginInstalled(BuildConfig.PLUGIN_PACKAGE_NAME);
    }

    public static boolean uninstallPlugin() {
        return RePlugin.uninstall(BuildConfig.PLUGIN_PACKAGE_NAME);
    }

    public static boolean isPluginRunning() {
        return RePlugin.isPluginRunning(BuildConfig.PLUGIN_PACKAGE_NAME);
    }
}
