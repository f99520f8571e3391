/*
 * Runnable that DownloadManager queues on its executor. run does all network and file work on that
 * worker thread, updates the shared DownloadInfo, and sends each state change to the listener
 * through post on the main looper. It always ends by calling DownloadManager.finished, and the
 * manager's pause sets the volatile flag that the read loop checks.
 */
package cn.mibetia.supersdk.util.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个下载：HTTP 下载到 dir 下的 .tmp 文件，完成后改成正式文件名。
 * 暂停或出错时保留 .tmp，下次用 Range 续传；服务器不支持续传时从头下载。
 */
public class DownloadTask implements Runnable {
    private static final String TAG = "DownloadTask";
    /**
     * Message kinds for post. Any value other than the first three is delivered as onError.
     */
    private static final int PROGRESS = 0;
    private static final int COMPLETE = 1;
    private static final int PAUSE = 2;
    private static final int ERROR = 3;

    private final DownloadInfo info;
    private final DownloadListener listener;
    /**
     * Set from DownloadManager's thread and read by the worker, so it is volatile.
     */
    private volatile boolean paused;

    public DownloadTask(String url, File dir, DownloadListener listener) {
        this.info = new DownloadInfo(url, dir.getAbsolutePath(), fileNameOf(url));
        this.listener = listener;
    }

    /**
     * 取链接最后一段作文件名（去掉参数）
     */
    private static String fileNameOf(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.length() == 0 ? "update.apk" : name;
    }

    public String getUrl() {
        return info.getUrl();
    }

    void pause() {
        paused = true;
    }

    @Override
    public void run() {
        File dir = new File(info.getSaveDir());
        File file = new File(dir, info.getFileName());
        File tmp = new File(dir, info.getFileName() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            dir.mkdirs();
            // Bytes already in the .tmp file decide whether to resume. The value is 0 when the
            // file does not exist.
            long done = tmp.length();
            conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // With 5000 bytes on disk the header is "bytes=5000-".
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            // 200 means the server sent the whole file, so the count restarts at 0 and the stream
            // below overwrites the .tmp file. 206 keeps the earlier bytes. Any other code ends as
            // onError.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("http code " + code);
            }
            info.downloadedSize = done;
            long length = conn.getContentLength();
            // Content length is the size of this response only, so the earlier bytes are added:
            // 5000 resumed plus 20000 sent gives 25000. An unknown length is stored as -1.
            info.totalSize = length < 0 ? -1 : done + length;
            in = conn.getInputStream();
            // Appends only when resuming, so a fresh or restarted download truncates the old .tmp.
            out = new FileOutputStream(tmp, done > 0);
            post(PROGRESS, null);
            // Last progress value sent, so the listener only hears about changes of at least 0.1
            // percent.
            float posted = info.getProgress();
            byte[] buffer = new byte[8192];
            int len;
            // The flag is checked before each read, so a pause lets the current 8192-byte chunk
            // finish writing and then stops.
            while (!paused && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                info.downloadedSize += len;
                // For a 10,000,000-byte file, 0.1 percent is 10,000 bytes, so a progress message
                // goes out about every second or third buffer.
                if (info.getProgress() != posted) {
                    posted = info.getProgress();
                    post(PROGRESS, null);
                }
            }
            // Closing here flushes the data before the rename. Nulling the stream keeps finally
            // from closing it again.
            out.close();
            out = null;
            // A paused download keeps its .tmp file for a later Range resume. Only a full read to
            // end of stream renames it.
            if (paused) {
                post(PAUSE, "paused");
            } else if (tmp.renameTo(file)) {
                post(COMPLETE, null);
            } else {
                throw new IOException("rename failed " + file);
            }
        } catch (Exception e) {
            Log.e(TAG, "download " + info.getUrl(), e);
            // String.valueOf turns a null exception message into "null", so onError always gets
            // text.
            post(ERROR, String.valueOf(e.getMessage()));
        } finally {
            close(out);
            close(in);
            if (conn != null) {
                conn.disconnect();
            }
            // Runs after success, pause and error alike, so the url entry is released on every
            // path.
            DownloadManager.getInstance().finished(this);
        }
    }

    private void post(final int what, final String message) {
        // Each message is its own main-looper Runnable, so the listener gets calls in posting
        // order and on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (what) {
                    case PROGRESS:
                        listener.onProgress(info);
                        break;
                    case COMPLETE:
                        listener.onComplete(info);
                        break;
                    case PAUSE:
                        listener.onPause(info, message);
                        break;
                    default:
                        listener.onError(info, message);
                        break;
                }
            }
        });
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.e(TAG, "close", e);
            }
        }
    }
}
