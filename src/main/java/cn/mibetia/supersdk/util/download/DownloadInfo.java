/*
 * Holds one download's fixed url, directory and file name, plus the live sizes. DownloadTask
 * writes the sizes on its worker thread, and listeners read them on the main thread.
 */
package cn.mibetia.supersdk.util.download;

public class DownloadInfo {
    private final String url;
    private final String saveDir;
    private final String fileName;
    /**
     * volatile so main-thread readers see the worker's latest writes. Listeners read these fields
     * when a callback runs, which may be later than when it was posted.
     */
    volatile long totalSize;
    volatile long downloadedSize;

    DownloadInfo(String url, String saveDir, String fileName) {
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    /**
     * 下载进度 0-100，保留一位小数
     */
    public float getProgress() {
        // Scales to tenths of a percent before rounding. For example, 1 of 3 bytes gives 333.33 ->
        // 333 -> 33.3, and 1572864 of 3145728 gives 50.0.
        return Math.round(downloadedSize * 1000f / totalSize) / 10f;
    }
}
