/*
 * Receives the update download's events: the total size, then percent steps, then either the saved
 * APK path or an error message.
 */
package com.ixdevel.mwsdk.internal.biz.download;

/**
 * 更新包下载进度回调
 */
public interface DownloadListener {
    /**
     * @param length 下载文件总长度(字节)
     */
    void onTotalLength(long length);

    /**
     * @param percent 下载进度 0-100
     */
    void onProgress(long percent);

    void onComplete(String apkPath);

    void onError(String msg);
}
