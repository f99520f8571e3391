/*
 * Shared setup for every test class. start puts the SDK's statics back, runs a new BackendStub on
 * a free port and points the SDK's api and log urls at it through system properties. It also traps
 * System.exit, gives the process the package's name and empties external storage before returning
 * the Application. startToGame adds the splash and its permission dialog. waitFor is the one
 * polling loop all tests use: it idles the main looper, sleeps 5 ms and fails after 15 s. start
 * must run at the beginning of a test, before any activity is built.
 */
package com.ixdevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import backend.BackendStub;
import com.weldeno.error.crash.CrashHandler;
import cn.mibetia.supersdk.channel.ChSplashActivity;

/**
 * Starts the app under Robolectric the way Android does (CHApplication from the manifest, then the
 * splash), against a fresh backend stand-in. Every test starts from the SDK's first state: the
 * sandbox keeps static fields between tests, so they are put back to the values they had first.
 */
public final class TestApp {
    /**
     * Passed to each new BackendStub.
     */
    public static final String APP_KEY = "b8904937a35c81299919cf3bfe60bbcc";
    /**
     * Replaced by every start; tests read the requests it received.
     */
    public static BackendStub backend;

    /**
     * Classes whose static fields resetStatics puts back; a class that keeps static state and is
     * missing here carries it into the next test.
     */
    private static final String[] STATEFUL = {
            "cn.mibetia.supersdk.channel.SdkCallback", "cn.mibetia.supersdk.util.ClickUtil",
            "cn.mibetia.supersdk.util.download.DownloadManager", "cn.mibetia.supersdk.core.InitDataManager",
            "cn.mibetia.supersdk.core.EventTracker", "cn.mibetia.supersdk.core.MainActivityHolder",
            "cn.mibetia.supersdk.core.UpdateCallbackHolder", "com.ixdevel.mwsdk.ui.ResourceHelper",
            "com.ixdevel.mwsdk.oaid.CHOaid", "com.ixdevel.mwsdk.CHDeviceNo", "com.ixdevel.mwsdk.plugin.EventManager",
            "com.ixdevel.mwsdk.plugin.PluginDispatcher", "com.ixdevel.mwsdk.plugin.UserRouter",
            "com.ixdevel.mwsdk.CHPrivacyCtrl", "com.ixdevel.mwsdk.CHPlatform", "com.ixdevel.mwsdk.IxdeVelSdk",
            "com.ixdevel.mwsdk.utils.PermissionUtils", "com.ixdevel.mwsdk.internal.LoadingDialog",
            "com.ixdevel.mwsdk.internal.biz.HeartBeatReceiver", "com.ixdevel.mwsdk.internal.biz.DataManager",
            "com.ixdevel.mwsdk.internal.biz.pay.PayDataAlarm", "com.ixdevel.mwsdk.internal.biz.pay.PayByHeart",
            "com.ixdevel.mwsdk.internal.biz.update.GameActivityMonitor",
            "com.ixdevel.mwsdk.internal.biz.WebCommandController", "com.ixdevel.mwsdk.internal.biz.InitAction",
            "com.ixdevel.mwsdk.internal.biz.InternalConfig", "com.ixdevel.mwsdk.internal.PluginFactory",
            "com.weldeno.config.AuthDialogState", "com.weldeno.config.PluginInvoker",
            "com.weldeno.error.ErrorLogReport", "com.weldeno.error.bury.PluginStat", "com.weldeno.error.bury.BuryHelper",
            "com.weldeno.load.SdkLoader", "com.weldeno.api.WeldeNo", "com.weldeno.utils.DialogUtils",
            "com.weldeno.utils.MWUtil", "com.weldeno.external.WeldeNo", "com.qihoo360.debug.ContextNullBury",
            "com.qihoo360.replugin.RePlugin", "com.qihoo360.replugin.RePlugin$App", "com.bun.miitmdid.core.JLibrary",
            "com.bytedance.applog.AppLog"};
    /**
     * Filled on the first resetStatics call with every non-final static of the listed classes, and
     * used afterwards as the values to restore.
     */
    private static Map<Field, Object> firstValues;
    /**
     * The handler in place before any test ran; it is put back whenever CrashHandler has installed
     * itself.
     */
    private static Thread.UncaughtExceptionHandler firstCrashHandler;
    /**
     * Started once and kept for the whole run, so every test reuses the same pid.
     */
    private static Process namedProcess;

    private TestApp() {
    }

    /** A new backend stand-in, the SDK's statics as they first were, then the Application. */
    public static Application start(boolean withUpdate) {
        // Runs before anything else here, so the new server and settings are not overwritten by
        // statics from the last test.
        resetStatics();
        if (backend != null) {
            // Only one server runs at a time.
            backend.stop();
        }
        // Port 0 gives a free port, so the url changes with every start.
        backend = BackendStub.start(0, APP_KEY, withUpdate);
        // Set again each time because the port changes.
        System.setProperty("mwsdk.api.url", backend.url());
        System.setProperty("weldeno.log.url", backend.url());
        trapExit();
        // CHApplication forwards its lifecycle only in the main process, named after the package in
        // /proc/<pid>/cmdline as Android's zygote does: a helper process carries that name here.
        ShadowProcess.setPid(mainProcessPid());
        // One external files directory for the whole run, as on a device: SdkPaths.DOWNLOAD_DIR and
        // FileProvider's roots keep the first one they see. Emptied for each test.
        File external = new File("target/external-files").getAbsoluteFile();
        // Removes the directory and everything in it, so no download from an earlier test is
        // found.
        delete(external);
        ShadowEnvironment.setExternalStoragePublicDirectory(external.toPath());
        // With the lazy application, this call is what creates the Application, after all the
        // resets above.
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app and the splash, passes the permission dialog and returns the game activity. */
    public static GameActivity startToGame() {
        start(false);
        ChSplashActivity splash = Robolectric.buildActivity(ChSplashActivity.class).setup().get();
        grantPermissions(splash);
        Intent next = waitForStartedActivity(splash);
        assertEquals("com.ixdevel.game.GAME", next.getAction());
        return Robolectric.buildActivity(GameActivity.class, next).setup().get();
    }

    /** Confirms the SDK's permission dialog with both boxes checked and grants what it asked. */
    public static void grantPermissions(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("permission dialog", dialog);
        dialog.findViewById(R.id.ch_dialog_alert_ok).performClick();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        shadowOf(activity.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(2, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each started activity is
     * returned only once.
     */
    public static Intent waitForStartedActivity(final Activity activity) {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = shadowOf(activity).getNextStartedActivity();
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds; network replies come from other threads. */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is 15 s, counted in nanoseconds.
        long end = System.nanoTime() + 15000000000L;
        try {
            while (!condition.call()) {
                if (System.nanoTime() > end) {
                    fail("timed out");
                }
                // Runs the tasks that background threads posted to the main thread, which is where
                // replies are delivered.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** System.exit throws this in tests, so "ends the app" can be seen. */
    public static final class ExitException extends SecurityException {
        public final int status;

        ExitException(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    @SuppressWarnings("removal")
    private static void trapExit() {
        // Installed once; later starts keep the same trap.
        if (!(System.getSecurityManager() instanceof ExitTrap)) {
            System.setSecurityManager(new ExitTrap());
        }
    }

    @SuppressWarnings("removal")
    private static final class ExitTrap extends SecurityManager {
        /**
         * Allows everything except exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The test JVM itself still ends when the run is over.
            for (StackTraceElement frame : new Throwable().getStackTrace()) {
                if (frame.getClassName().startsWith("org.apache.maven.surefire")) {
                    return;
                }
            }
            // Any other System.exit throws, so the test can catch it and check status.
            throw new ExitException(status);
        }
    }

    private static void delete(File file) {
        // listFiles is null for a plain file or a missing path, so the loop stops there.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /**
     * The pid of a real process whose command line is the package name: bash's exec -a sets cat's
     * argv[0], and cat waiting on stdin keeps it alive.
     */
    private static synchronized int mainProcessPid() {
        try {
            if (namedProcess == null) {
                namedProcess = new ProcessBuilder("bash", "-c", "exec -a com.ixdevel.game cat").start();
            }
            return (int) namedProcess.pid();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void resetStatics() {
        try {
            // The first call records values instead of restoring them.
            boolean first = firstValues == null;
            if (first) {
                firstValues = new HashMap<>();
                firstCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
            }
            // CrashHandler installs itself once per process and hands crashes on to what it found.
            if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
                Thread.setDefaultUncaughtExceptionHandler(firstCrashHandler);
            }
            for (String name : STATEFUL) {
                // Class.forName also initializes the class, so classes not yet used are recorded
                // in their first state.
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Instance fields and compiler-made fields are left alone.
                    if (!Modifier.isStatic(m) || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    // Final fields cannot be set, so only the contents of final collections and
                    // maps are cleared; other final values stay.
                    if (Modifier.isFinal(m)) {
                        Object value = f.get(null);
                        if (value instanceof Collection) {
                            ((Collection<?>) value).clear();
                        } else if (value instanceof Map) {
                            ((Map<?, ?>) value).clear();
                        }
                    } else if (first) {
                        firstValues.put(f, f.get(null));
                    } else {
                        // Puts back the object that was there first; what was stored inside it is
                        // not restored.
                        f.set(null, firstValues.get(f));
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
