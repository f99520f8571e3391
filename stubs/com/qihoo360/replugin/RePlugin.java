/*
 * Stand-in for the RePlugin plugin framework (com.qihoo360.replugin.RePlugin). Written from this
 * project's calls only. Not the real library: a "plugin file" here is a small properties descriptor
 * (package, version, entry, cert), and the plugin's classes are compiled with the app, so an
 * installed plugin is served by the host class loader and the app context.
 */
package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;

import com.qihoo360.debug.ContextNullBury;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class RePlugin {
    /** Certificate MD5s (upper case) registered through addCertSignature. */
    private static final Set<String> CERTS = new HashSet<>();
    /** Packages whose context was fetched since the app started. */
    private static final Set<String> RUNNING = new HashSet<>();

    /**
     * Installs the plugin described by the file at path. The install is recorded under the app's
     * files dir, so it survives a restart. Returns null, after telling the event callbacks why,
     * when the file is unreadable or its certificate is refused.
     */
    public static PluginInfo install(String path) {
        Properties descriptor = new Properties();
        try {
            InputStream in = new FileInputStream(path);
            try {
                descriptor.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return installFailed(path, RePluginEventCallbacks.InstallResult.READ_FAILED);
        }
        String pkg = descriptor.getProperty("package");
        int version;
        try {
            version = Integer.parseInt(descriptor.getProperty("version", "").trim());
        } catch (NumberFormatException e) {
            return installFailed(path, RePluginEventCallbacks.InstallResult.READ_FAILED);
        }
        if (pkg == null || descriptor.getProperty("entry") == null) {
            return installFailed(path, RePluginEventCallbacks.InstallResult.READ_FAILED);
        }

        String cert = descriptor.getProperty("cert", "").trim().toUpperCase();
        if (App.config != null && App.config.isVerifySign() && !CERTS.contains(cert)) {
            return installFailed(path, RePluginEventCallbacks.InstallResult.VERIFY_SIGN_FAILED);
        }

        try {
            File record = recordFile(pkg);
            record.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(record);
            try {
                descriptor.store(out, "installed from " + path);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return installFailed(path, RePluginEventCallbacks.InstallResult.RECORD_FAILED);
        }

        PluginInfo info = new PluginInfo(pkg, version);
        if (App.config != null && App.config.getEventCallbacks() != null) {
            App.config.getEventCallbacks().onInstallPluginSucceed(info);
        }
        return info;
    }

    public static boolean isPluginInstalled(String pkg) {
        return readRecord(pkg) != null;
    }

    /**
     * The installed version, or -1 when the plugin is not installed.
     */
    public static int getPluginVersion(String pkg) {
        Properties record = readRecord(pkg);
        if (record == null) {
            return -1;
        }
        try {
            return Integer.parseInt(record.getProperty("version", "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The plugin's context, the host application's here. Fetching it starts the plugin. Returns
     * null, and leaves the reason with ContextNullBury, when the plugin is not installed.
     */
    public static Context fetchContext(String pkg) {
        if (!isPluginInstalled(pkg)) {
            ContextNullBury.setMsgString("plugin not installed:" + pkg);
            return null;
        }
        synchronized (RUNNING) {
            RUNNING.add(pkg);
        }
        return RePluginInternal.getAppContext();
    }

    /**
     * The class loader of an installed plugin: the host's, which holds the plugin's classes.
     */
    public static ClassLoader fetchClassLoader(String pkg) {
        if (!isPluginInstalled(pkg)) {
            return null;
        }
        return RePlugin.class.getClassLoader();
    }

    public static PackageInfo fetchPackageInfo(String pkg) {
        int version = getPluginVersion(pkg);
        if (version < 0) {
            return null;
        }
        // Only packageName and versionCode are filled; the real RePlugin takes its PackageInfo
        // from the plugin APK, with the other fields set.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        return info;
    }

    /**
     * Removes the install record, so the plugin counts as not installed. False when there was none.
     */
    public static boolean uninstall(String pkg) {
        // Deletes the record at once, even for a plugin still in RUNNING; the real RePlugin puts
        // off uninstalling a running plugin until the next restart.
        return recordFile(pkg).delete();
    }

    public static boolean isPluginRunning(String pkg) {
        synchronized (RUNNING) {
            return RUNNING.contains(pkg);
        }
    }

    public static void addCertSignature(String md5) {
        CERTS.add(md5.toUpperCase());
    }

    /**
     * This stand-in has no debugger to enable.
     */
    public static void enableDebugger(Context context, boolean enable) {
    }

    private static PluginInfo installFailed(String path, RePluginEventCallbacks.InstallResult result) {
        if (App.config != null && App.config.getEventCallbacks() != null) {
            App.config.getEventCallbacks().onInstallPluginFailed(path, result);
        }
        return null;
    }

    private static File recordFile(String pkg) {
        return new File(RePluginInternal.getAppContext().getFilesDir(), "replugin" + File.separator + pkg + ".properties");
    }

    private static Properties readRecord(String pkg) {
        File record = recordFile(pkg);
        if (!record.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try {
            InputStream in = new FileInputStream(record);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        return properties;
    }

    /**
     * The host application's hooks into the framework.
     */
    public static class App {
        static Application application;
        static RePluginConfig config;

        /**
         * Keeps the application and its settings. A new start has no plugin running yet.
         */
        public static void attachBaseContext(Application app, RePluginConfig pluginConfig) {
            application = app;
            config = pluginConfig;
            synchronized (RUNNING) {
                RUNNING.clear();
            }
        }

        /**
         * Nothing more to set up in this stand-in.
         */
        public static void onCreate() {
        }

        /**
         * These hooks do nothing here; the real RePlugin passes each of these events on to its
         * loaded plugins.
         */
        public static void onLowMemory() {
        }

        public static void onTrimMemory(int level) {
        }

        public static void onConfigurationChanged(Configuration newConfig) {
        }
    }
}
