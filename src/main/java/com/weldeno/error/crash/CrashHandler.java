/*
 * Installs itself as the default uncaught-exception handler and keeps the previous handler to
 * chain to. On a crash it builds stack-trace text and posts it from a worker thread, unless
 * SpHelper reports a post within the interval. It waits a bounded time for that post, then passes
 * the thread and throwable to the saved handler. checkHandler can reinstall it if another handler
 * replaced the default.
 */
package com.weldeno.error.crash;

import android.app.Application;

import com.weldeno.error.ErrorLogReport;
import com.weldeno.utils.LogUtils;
import com.weldeno.utils.SpHelper;
import com.qihoo360.replugin.RePluginInternal;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
    private static final String TAG = "CrashHandler";
    private static CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Thread thread;
    private Throwable ex;
    private boolean postSuccess;

    private CrashHandler() {
    }

    public void init(Application context){
        ErrorLogReport.getIntance().appLauch(context);
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * If mDefaultHandler is already set, the handler that replaced this one is not saved, so
     * nothing chains to it.
     */
    public void checkHandler() {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            if (mDefaultHandler == null) {
                mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            }
            //将当前实例设为系统默认的异常处理器
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if(ex != null ) {
            // Kept in fields so that defaultHandler can forward the same thread and throwable.
            this.thread = thread;
            this.ex = ex;

            String result = getErrorMsg(ex);
            LogUtils.e(TAG, "uncaughtException:" + result);

            // 15*1000 is the interval in milliseconds, 15 seconds.
            if(SpHelper.isPostErrorInInterval(RePluginInternal.getAppContext(), 15*1000)) {
                LogUtils.e(TAG, "uncaughtException in interval");
            } else {
                LogUtils.e(TAG, "uncaughtException post");
                post(result);
                LogUtils.e(TAG, "uncaughtException post result:" + postSuccess);
            }

            // Runs whether the post was sent or skipped, so the earlier handler still receives the
            // crash.
            defaultHandler();
        } else{
            LogUtils.e(TAG, "uncaughtException ex null");
        }
    }

    public void defaultHandler() {
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }


    /**
     * Blocks the crashing thread while the worker posts, sleeping 100 ms per loop. The loop ends
     * once postSuccess is set or count passes 100, so there are at most 102 sleeps, about 10.2
     * seconds. postSuccess only shows that postErrorEvent returned.
     */
    private void post(final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ErrorLogReport.getIntance().postErrorEvent(msg);
                postSuccess = true;
            }
        }).start();
        int count = 0;
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(count > 100 || postSuccess) {//超过最多等待时间后，不在尝试等待
                break;
            }
            count++;
        }
    }

    private String getErrorMsg(Throwable ex) {
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);

        // Appends each nested cause's trace after the main one, following getCause until it
        // returns null.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();
        String result = info.toString();
        try {
            info.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

}
