/*
 * Callbacks DownloadTask delivers through the main looper.
 */
package cn.mibetia.supersdk.util.download;

/**
 * 下载回调，都在主线程
 */
public interface DownloadListener {

    void onProgress(DownloadInfo info);

    void onComplete(DownloadInfo info);

    void onPause(DownloadInfo info, String reason);

    void onError(DownloadInfo info, String error);
}
