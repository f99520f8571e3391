/*
 * Watches the application's activity lifecycle to know which activity is resumed, and uses it to
 * show the update prompt from sdkInit data or from a later heartbeat. A prompt that has no usable
 * activity waits in showPending until the next resume. startDownload installs a package already on
 * disk, opens a browser, or starts a thread that streams the package to a fixed file and reports
 * through ProgressNotifier. The download thread and the UI share the paused flag under this
 * object's monitor.
 */
package com.ixdevel.mwsdk.internal.biz.update;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.internal.biz.download.DownloadListener;
import com.ixdevel.mwsdk.utils.LogUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 游戏内更新: 跟踪游戏当前页面, 展示更新提示, 下载并安装更新包
 */
public class GameActivityMonitor implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "GameActivityMonitor";
    private static GameActivityMonitor instance;

    public UpdateInfo updateInfo = new UpdateInfo();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressNotifier notifier = new ProgressNotifier(this);
    /**
     * The activity that prompts attach to. Only the destruction of this same activity clears it,
     * so a paused activity stays current.
     */
    private Activity resumedActivity;
    private UpdateDialog updateDialog;
    // 没有可用页面时, 更新提示等下一个页面 onResume 再展示
    private boolean showPending;
    /**
     * volatile because the download thread clears it while the main thread reads it in check.
     */
    private volatile boolean downloading;
    /**
     * waitIfPaused and setDownloadPaused use it under this object's monitor. startDownload writes
     * it before starting the thread, and starting the thread makes that write visible to it.
     */
    private boolean paused;

    public static synchronized GameActivityMonitor getInstance() {
        if (instance == null) {
            instance = new GameActivityMonitor();
        }
        return instance;
    }

    /**
     * 开始跟踪游戏页面, 再次调用不会重复注册
     */
    public static void start() {
        GameActivityMonitor monitor = getInstance();
        Application application = CHPlatform.getInstance().getApplication();
        // Removing the callback before adding it stops a repeat call from registering twice.
        // Unregistering a callback that was never registered does nothing.
        application.unregisterActivityLifecycleCallbacks(monitor);
        application.registerActivityLifecycleCallbacks(monitor);
        // Takes the platform's activity when no resume event has set one yet, since the game's
        // activity may already be resumed when this registers.
        if (monitor.resumedActivity == null) {
            monitor.resumedActivity = CHPlatform.getInstance().getActivity();
        }
    }

    public static void postToMainThread(GameActivityMonitor monitor, Runnable runnable) {
        monitor.handler.post(runnable);
    }

    /**
     * sdkInit 返回的数据; 强更每次提示, 非强更每个版本每天提示一次
     */
    public void setInitData(JSONObject data) {
        updateInfo = UpdateInfo.parse(data);
        LogUtil.d(TAG, "setInitData", updateInfo);
        if (!updateInfo.isValid()) {
            return;
        }
        long tipTime = UpdatePrefs.getTipTime(updateInfo.versionCode);
        // A forced update always prompts. For a non-forced update with a tip saved earlier today,
        // daysBetween gives 0 and nothing shows.
        if (updateInfo.isForceUpdate() || AppUtil.daysBetween(tipTime, System.currentTimeMillis()) > 0) {
            showUpdateDialog(resumedActivity);
        }
    }

    /**
     * 心跳在稍后时间(UpdatePrefs.getLaterTime)之后调用: 跳过的非强更再次提示
     */
    public void check(Activity activity) {
        LogUtil.d(TAG, "check", updateInfo);
        // Prompts again only for a version the user has skipped at least once, and never while a
        // download runs or a prompt is already on screen.
        if (updateInfo.isValid() && UpdatePrefs.getIgnoreCount(updateInfo.versionCode) > 0
                && !isDownloading() && (updateDialog == null || !updateDialog.isShowing())) {
            showUpdateDialog(activity);
        }
    }

    private void showUpdateDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            showPending = true;
            return;
        }
        showPending = false;
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        updateDialog = new UpdateDialog(activity, updateInfo);
        updateDialog.show();
        // The tip time is saved only once a dialog is actually shown, so a deferred prompt does
        // not use up the day's tip.
        UpdatePrefs.saveTipTime(updateInfo.versionCode);
        if (!updateInfo.isForceUpdate()) {
            // 跳过后由心跳在稍后时间再次提示
            UpdatePrefs.saveLaterTime(System.currentTimeMillis());
        }
    }

    /**
     * 已下载且属于该版本的包直接安装; jump_to_web 用浏览器打开下载地址; 否则开始下载
     */
    public void startDownload(Activity activity) {
        String apkPath = getApkPath();
        // A file on disk is reused only if its recorded version equals the current update and it
        // still passes the APK check. Otherwise the code falls through to a new download, which
        // overwrites the same path.
        if (updateInfo.versionCode.equals(UpdatePrefs.getDownloadVersion())
                && AppUtil.checkApkAvailable(apkPath)) {
            LogUtil.d(TAG, "installApk", apkPath);
            AppUtil.installApk(activity, apkPath);
            return;
        }
        if (updateInfo.jumpToWeb == 1) {
            AppUtil.openUrl(activity, updateInfo.packageUrl);
            return;
        }
        // Both flags are set before the thread starts, so check sees the download at once and a
        // pause left over from an earlier run does not block the new thread.
        downloading = true;
        paused = false;
        notifier.reset();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "ch_mw_update").start();
        new DownloadDialog(activity, updateInfo).show();
    }

    /**
     * 下载线程: 出错后暂停, 等 setDownloadPaused(false)(重试)后重新下载
     */
    private void download() {
        String apkPath = getApkPath();
        // Keeps going until one fetch succeeds. Each failure sets the pause, so the thread blocks
        // in waitIfPaused until setDownloadPaused(false) and then downloads again from the start.
        while (true) {
            try {
                waitIfPaused();
                fetch(apkPath);
                if (!AppUtil.checkApkAvailable(apkPath)) {
                    throw new IOException("更新包无效");
                }
                // The version is recorded only after the file passes the check, which is what lets
                // startDownload reuse the file next time.
                UpdatePrefs.saveDownloadVersion(updateInfo.versionCode);
                downloading = false;
                notifier.onComplete(apkPath);
                return;
            } catch (Exception e) {
                LogUtil.e(e, TAG, "download");
                synchronized (this) {
                    // paused is set under the lock before the error is reported, so a retry made
                    // in response always finds it true and clears it.
                    paused = true;
                }
                notifier.onError("下载失败,请检查网络后重试");
            }
        }
    }

    private void fetch(String apkPath) throws Exception {
        File file = new File(apkPath);
        // Makes sure the update directory exists. Opening the FileOutputStream truncates any old
        // file, so each attempt starts again at byte 0.
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(updateInfo.packageUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        InputStream in = null;
        OutputStream out = null;
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + connection.getResponseCode());
            }
            // getContentLength gives -1 when the server sends no length. Progress is then never
            // reported, though the bytes are still written.
            long total = connection.getContentLength();
            notifier.onTotalLength(total);
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long loaded = 0;
            long percent = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                loaded += len;
                // Reports only when the whole percent changes. With a total of 1,000,000 bytes,
                // the first 8192 bytes give 0 and nothing is sent; at 16384 bytes the result
                // becomes 1 and 1 is reported.
                if (total > 0 && loaded * 100 / total != percent) {
                    percent = loaded * 100 / total;
                    notifier.onProgress(percent);
                }
                // 暂停时停止读取, 直到继续下载
                waitIfPaused();
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
        }
    }

    private synchronized void waitIfPaused() throws InterruptedException {
        while (paused) {
            wait();
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * notifyAll wakes a download thread blocked in waitIfPaused so that it reads the flag again.
     */
    public synchronized void setDownloadPaused(boolean paused) {
        LogUtil.d(TAG, "setDownloadPaused", paused);
        this.paused = paused;
        notifyAll();
    }

    public void setDownloadListener(DownloadListener listener) {
        // A listener that is already added is skipped, so adding it twice does not deliver each
        // event twice.
        if (!notifier.listeners.contains(listener)) {
            notifier.addListener(listener);
        }
    }

    public void removeDownloadListener(DownloadListener listener) {
        notifier.removeListener(listener);
    }

    /**
     * 退出游戏(强更时不更新), 结束进程
     */
    public void exitGame() {
        LogUtil.d(TAG, "exitGame");
        if (resumedActivity != null) {
            resumedActivity.finish();
        }
        CHPlatform.getInstance().stopProgress();
    }

    public String getApkPath() {
        Context context = CHPlatform.getInstance().getBaseContext();
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // cache directory is used instead and the path is always built.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, "update/game.apk").getAbsolutePath();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
        // 闪屏页上的提示随闪屏关闭, 在游戏页重新展示
        if (showPending || (updateDialog != null && updateDialog.isShowing() && updateDialog.activity.isFinishing())) {
            showUpdateDialog(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only for the tracked activity, so destroying some other activity leaves the
        // current one in place.
        if (activity == resumedActivity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
