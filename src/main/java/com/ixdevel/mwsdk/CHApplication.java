/*
 * Decides, when the application attaches, whether it is running in the app's main process. It does
 * this by comparing the package name with the process name read from /proc, and only in the main
 * process does it create an ApplicationLifeManager. The later lifecycle callbacks run the
 * superclass first and then forward to that manager only if it exists, so secondary processes get
 * the superclass behaviour alone.
 */
package com.ixdevel.mwsdk;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.ixdevel.mwsdk.internal.ApplicationLifeManager;
import com.ixdevel.mwsdk.utils.LogUtil;
import com.superh5game.ewan.GameApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 这里初始化sdk，仅在主进程中转发生命周期
 */
public class CHApplication extends GameApplication {

	private static final String TAG = "CHApplication";
	private ApplicationLifeManager lifeMgr;

	public CHApplication() {
		super(0);
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);

        String packageName = base.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        // A null process name from a failed read makes this false, so the manager is not created.
        boolean runInMainProcess = packageName.equals(processName);

        LogUtil.debug(TAG, "attachBaseContext", packageName, processName, runInMainProcess);

        if (runInMainProcess) {
            lifeMgr = new ApplicationLifeManager(this);
            lifeMgr.attachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.debug(TAG, "onCreate");

        // lifeMgr stays null outside the main process, so only the superclass work runs there.
        if (lifeMgr != null) {
            lifeMgr.onCreate();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (lifeMgr != null) {
            lifeMgr.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (lifeMgr != null) {
            lifeMgr.onTerminate();
        }
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // The cmdline file holds the process name followed by NUL bytes and no newline, so
            // readLine returns it in one piece.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim also strips NUL characters, so "com.example.app\0" becomes
                // "com.example.app" and can equal the package name.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only when opening or reading the file threw.
        return null;
    }
}
