/*
 * Single DownloadListener for the download; it fans each callback out to every registered
 * listener. Delivery is posted to the main thread through GameActivityMonitor.postToMainThread, so
 * UI listeners such as DownloadDialog can update views. lastProgress is written on the calling
 * thread so a dialog created later can start from the last known value. With no listeners, an
 * error reopens a DownloadDialog at that progress and completion calls the owner's startDownload,
 * so neither outcome is dropped after the user sent the download to the background.
 */
package com.ixdevel.mwsdk.internal.biz.update;

import android.app.Activity;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.internal.biz.download.DownloadListener;

import java.util.ArrayList;

/**
 * 进度管理
 */
class ProgressNotifier implements DownloadListener {
    final GameActivityMonitor owner;
    ArrayList<DownloadListener> listeners;
    /**
     * Last reported progress; reset to 0 by reset and by onTotalLength at the start of each
     * transfer.
     */
    long lastProgress;

    ProgressNotifier(GameActivityMonitor monitor) {
        this.owner = monitor;
        listeners = new ArrayList<>();
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void reset() {
        lastProgress = 0;
        // Also drops every listener, so dialogs must register again after a reset.
        listeners.clear();

    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onTotalLength(final long length) {
        // A new total length starts a new transfer, so stale progress is discarded before any
        // listener is notified.
        lastProgress = 0;
        GameActivityMonitor.postToMainThread(owner, new Runnable() {
            @Override
            public void run() {
                if (!listeners.isEmpty()) {
                    for (DownloadListener listener : listeners) {
                        listener.onTotalLength(length);
                    }
                }
            }
        });
    }

    @Override
    public void onProgress(final long progress) {
        lastProgress = progress;
        GameActivityMonitor.postToMainThread(owner, new Runnable() {
            @Override
            public void run() {
                if (!listeners.isEmpty()) {
                    for (DownloadListener listener : listeners) {
                        listener.onProgress(progress);
                    }
                }

            }
        });
    }

    @Override
    public void onError(final String errorMsg) {
        GameActivityMonitor.postToMainThread(owner, new Runnable() {
            @Override
            public void run() {
                if (!listeners.isEmpty()) {
                    for (DownloadListener listener : listeners) {
                        listener.onError(errorMsg);
                    }
                } else {
                    // With no listener, the failure is shown in a new dialog on the current
                    // activity; this is skipped when there is no activity or it is finishing.
                    Activity activity = CHPlatform.getInstance().getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        DownloadDialog dialog = new DownloadDialog(activity, owner.updateInfo);
                        dialog.setPendingProgress(lastProgress);
                        dialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void onComplete(String apkPath) {
        GameActivityMonitor.postToMainThread(owner, new Runnable() {
            @Override
            public void run() {
                if (!listeners.isEmpty()) {
                    for (DownloadListener listener : listeners) {
                        // Every listener receives owner.getApkPath(), not the apkPath argument.
                        listener.onComplete(owner.getApkPath());
                    }
                } else {
                    Activity activity = CHPlatform.getInstance().getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        owner.startDownload(activity);
                    }
                }
            }
        });
    }

}
