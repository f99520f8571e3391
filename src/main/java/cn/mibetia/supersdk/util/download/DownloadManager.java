/*
 * Registry of active DownloadTasks keyed by url, all run on one background executor. start
 * registers and queues a task, pause removes it and raises its flag, and the task calls finished
 * from its own worker thread. Synchronization on the manager guards the map across those threads.
 */
package cn.mibetia.supersdk.util.download;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载在一个工作线程上依次进行；同一链接正在下载时不重复开始
 */
public class DownloadManager {

    private static DownloadManager instance;

    /**
     * A single thread means a second url waits until the current task's run returns.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Url to task, for tasks started and not yet finished or paused.
     */
    private final Map<String, DownloadTask> tasks = new HashMap<>();

    public static synchronized DownloadManager getInstance() {
        if (null == instance) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized void start(DownloadTask task) {
        // A url already in the map is ignored, even if its task is still only queued.
        if (tasks.containsKey(task.getUrl())) {
            return;
        }
        tasks.put(task.getUrl(), task);
        executor.execute(task);
    }

    /**
     * 暂停：任务读完当前一块后停下，保留已下载的部分
     */
    public synchronized void pause(String url) {
        // The entry is removed at once so the same url can be started again before the old task
        // has stopped.
        DownloadTask task = tasks.remove(url);
        if (task != null) {
            task.pause();
        }
    }

    synchronized void finished(DownloadTask task) {
        // The identity check stops an old paused task from removing a newer task started for the
        // same url.
        if (tasks.get(task.getUrl()) == task) {
            tasks.remove(task.getUrl());
        }
    }
}
