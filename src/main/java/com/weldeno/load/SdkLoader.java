/*
 * Installs a bundled plugin through RePlugin on a background thread, creates the SDK
 * implementation from the plugin's class loader, and hands the result to a listener on the main
 * thread. load() clears the recorded events and starts run(). run() installs the plugin from
 * assets when it is missing or older than the host's bundled version, fetches the plugin Context,
 * then calls createSdkImpl() and onLoadFinished() whatever happened before. Each stage records a
 * load event or error through BuryHelper. isFinished and listener are guarded by the singleton's
 * monitor, so a listener registered before completion is posted once the loader finishes and one
 * registered later is called at once.
 */
package com.weldeno.load;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.api.SdkInterface;
import com.weldeno.config.HostConfig;
import com.weldeno.error.Consts;
import com.weldeno.error.bury.BuryHelper;
import com.weldeno.error.bury.PluginStat;
import com.weldeno.utils.LogUtils;
import com.qihoo360.debug.ContextNullBury;
import com.qihoo360.replugin.model.PluginInfo;
import com.qihoo360.replugin.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SdkLoader implements Runnable {
    private static final String TAG = "SdkLoader";
    /**
     * Also serves as the lock in onLoadFinished and setOnLoadListener, so getInstance must run
     * before either of them.
     */
    private static SdkLoader instance;
    public interface OnLoadListener {
        void load(SdkInterface sdkInterface);
    }
    /**
     * Only one listener is held; a second registration before completion replaces the first.
     */
    private OnLoadListener listener;
    /**
     * Stays null when the class cannot be loaded or instantiated, and listeners then receive null.
     */
    private SdkInterface sdkInterface;
    /**
     * Volatile so the unlocked fast-path read in setOnLoadListener sees the write made on the
     * loader thread.
     */
    private volatile boolean isFinished;
    private SdkLoader(){}
    public static SdkLoader getInstance() {
        if (instance == null) {
            synchronized (SdkLoader.class) {
                if (instance == null) {
                    instance =new SdkLoader();
                }
            }
        }
        return instance;
    }
    @Override
    public void run() {
        LogUtils.d(TAG, "start");
        //判断是否已经安装
        if (!RepluginHelper.isPluginInstalled()) {
            LogUtils.d(TAG, "never installed");
            BuryHelper.getInstance().setLoadEvent(Consts.LoadEvent.INSTALL);
            installAssetsPlugin();
        } else if (isAssetsPluginNew()) {
            // 不是第一次安装则检测一遍自身插件版本号和assets插件版本号
            LogUtils.d(TAG, "assets new");
            //版本号更新了
            BuryHelper.getInstance().setLoadEvent(Consts.LoadEvent.INSTALL_ASSETS_NEW);
            installAssetsPlugin();
        } else {
            LogUtils.d(TAG, "already installed");
            //已经安装了
            BuryHelper.getInstance().setLoadEvent(Consts.LoadEvent.INSTALLED);
        }
        // This first reading is only logged; the value is then forced to false so the Context
        // fetch below runs on every load.
        boolean isRunning = RepluginHelper.isPluginRunning();
        LogUtils.d(TAG, "isrunning:" + isRunning);
        //始终获取一次插件Context
        isRunning = false;

        if (!isRunning) {
            Context pluginContext = RepluginHelper.fetchPluginContext();
            BuryHelper.getInstance().setLoadEvent(Consts.LoadEvent.PLUGIN_NOT_RUNNING);
            if (pluginContext == null) {
                LogUtils.e(TAG, "fetch context null");
                BuryHelper.getInstance().setLoadError(Consts.LoadError.CONTEXT_FETCH_FAIL);
                // The ContextNullBury detail is attached only when non-empty, so an empty string
                // leaves any earlier message in place.
                String msgString = ContextNullBury.getMsgString();
                if (!TextUtils.isEmpty(msgString)) {
                    BuryHelper.getInstance().setLoadErrorMsg(msgString);
                }
            } else {
                isRunning = RepluginHelper.isPluginRunning();
                LogUtils.d(TAG, "isrunning:" + isRunning);
            }
        }


        // Runs even when the Context fetch failed; createSdkImpl records its own error if the
        // class loader is missing.
        createSdkImpl();
        LogUtils.d(TAG, "end");
        // Reached on every path through run(), so a registered listener is always notified,
        // possibly with a null interface.
        onLoadFinished();
    }

    /**
     * Each call clears the recorded events and starts a new loader thread running run().
     */
    public void load() {
        BuryHelper.getInstance().clear();
        BuryHelper.getInstance().setLoadEvent(Consts.LoadEvent.START_LOAD);
        new Thread(this).start();
    }
    private void onLoadFinished() {
        // The flag is set under the same lock that setOnLoadListener stores the listener under, so
        // a listener stored before this point is seen by the read below, and one arriving
        // afterwards sees the flag and is called directly.
        synchronized (instance) {
            isFinished = true;
        }
        if (listener == null) {
            return;
        }
        // The callback is moved to the main thread because run() executes on the loader thread.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.load(sdkInterface);
            }
        });
    }
    public void setOnLoadListener(OnLoadListener listener) {
        // The unlocked check avoids taking the lock after completion; the check is repeated inside
        // the lock for a load finishing in between.
        if (isFinished) {
            listener.load(sdkInterface);
            return;
        }

        synchronized(instance) {
            if (isFinished) {
                listener.load(sdkInterface);
            } else {
                this.listener = listener;
            }
        }
    }
    /**
     * Reinstalls only on a strictly greater host version: host 5 over installed 4 gives true,
     * while 5 over 5 or 5 over 6 gives false.
     */
    private boolean isAssetsPluginNew() {
        int hostPluginVersion = HostConfig.HOST_PLUGIN_VERSION;
        int currentPluginVersion = RepluginHelper.getPluginVersion();
        //当前宿主插件的版本号大于已安装的版本号
        return hostPluginVersion > currentPluginVersion;
    }

    /**
     * Failures are recorded through BuryHelper: COPY_PLUGIN_FAIL when the copied file is absent,
     * INSTALL_FAIL when RePlugin returns no PluginInfo.
     */
    private boolean installAssetsPlugin() {
        String assetsPluginFileName = "weldeno.data";
        String assetsFilePath = "IxdeVelSDK/plugin/"+assetsPluginFileName;
        Context context = RepluginHelper.getAppContext();
        // Matches where openFileOutput writes in copyFile, the app's files directory plus the same
        // name, so this File points at the copy.
        String internalPluginFilePath = context.getFilesDir().getAbsolutePath() + File.separator+ assetsPluginFileName;
        File file = new File(internalPluginFilePath);
        // The old copy is deleted first so the exists() check after copying reflects only this
        // copy; copyFile removes a partial file on error.
        if (file.exists()) {
            FileUtils.deleteQuietly(file);
        }
        copyFile(context, assetsFilePath, assetsPluginFileName);
        if (file.exists()) {
            PluginInfo pluginInfo = RepluginHelper.installPlugin(internalPluginFilePath);
            if (pluginInfo == null) {
                LogUtils.e(TAG, "install failed");
                //install 失败
                BuryHelper.getInstance().setLoadError(Consts.LoadError.INSTALL_FAIL);
                return false;
            }
            return true;
        } else {
            LogUtils.e(TAG, "install failed:plugin file not exit");
            //install 文件不存在
            BuryHelper.getInstance().setLoadError(Consts.LoadError.COPY_PLUGIN_FAIL);
            return false;
        }
    }
    /**
     * Streams the asset in 1 KB chunks and overwrites any existing file. Exceptions are only
     * printed, and a partial copy is deleted, so callers must check the output file themselves.
     */
    private void copyFile(Context context, String assetsFileName, String newFileName) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            int buffsize = 1024;
            is = context.getAssets().open(assetsFileName);
            fos = context.openFileOutput(newFileName, Context.MODE_PRIVATE);
            int len;
            byte[] buffer = new byte[buffsize];
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            context.deleteFile(newFileName);
        } finally {
            try {
                is.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void createSdkImpl()  {
        // Three outcomes are recorded: no class loader, class not found or not instantiable, or
        // success; PluginStat gets one success or failure report per call.
        ClassLoader classLoader = RepluginHelper.fetchPluginClassLoader();
        if (classLoader == null) {
            //插件ClassLoader为空
            BuryHelper.getInstance().setLoadError(Consts.LoadError.CLASSLOADER_FETCH_FAIL);
            return;
        }
        String msg = null;
        Class<?> clazz = null;
        try {
            clazz = classLoader.loadClass("com.weldeno.external.WeldeNo");
        } catch (ClassNotFoundException e) {
            LogUtils.e(e, TAG, "loadClass");
            // On ClassNotFoundException clazz stays null, so instantiation is skipped and the
            // failure is reported below.
            testClassLoader(classLoader, e.getMessage());
        }

        if (clazz != null) {
            try {
                // asSubclass throws ClassCastException when the class does not implement
                // SdkInterface; the generic branch catches it and records an "Exception:" message.
                sdkInterface = clazz.asSubclass(SdkInterface.class).newInstance();
            } catch (InstantiationException e) {
                LogUtils.e(e, TAG, "InstantiationException asSubclass");
                msg = "InstantiationException:" + e.getMessage();
            } catch (IllegalAccessException e) {
                LogUtils.e(e, TAG, "IllegalAccessException asSubclass");
                msg = "IllegalAccessException:" + e.getMessage();
            } catch (Exception e) {
                LogUtils.e(e, TAG, "Exception asSubclass");
                msg = "Exception:" + e.getMessage();
            } finally {
                // In finally, so the message from whichever catch ran is recorded, and nothing is
                // recorded on success.
                if (!TextUtils.isEmpty(msg)) {
                    BuryHelper.getInstance().setLoadErrorMsg(msg);
                }
            }
        }
        if (sdkInterface == null) {
            BuryHelper.getInstance().setLoadError(Consts.LoadError.LOAD_SDK_FAIL);

            PluginStat.pluginLoadFail();
        } else {
            PluginStat.pluginLoadSuccess();
        }
    }

    /**
     * Builds a diagnostic of the exception message, the loader, its parent, and whether the parent
     * can load the class, e.g. "loadClass ClassNotFoundException:msg,loader,parent,
     * clsLoaderParent can load".
     */
    private void testClassLoader(ClassLoader classLoader, String msg) {

        msg += "," + classLoader.toString();
        ClassLoader parent = classLoader.getParent();
        if(parent != null) {
            msg += "," + classLoader.getParent().toString();

            Class<?> clsLoaderParent = null;
            try {
                clsLoaderParent = classLoader.getParent().loadClass("com.weldeno.external.WeldeNo");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (clsLoaderParent != null) {
                msg += ", clsLoaderParent can load";
            }
        }

        BuryHelper.getInstance().setLoadErrorMsg("loadClass ClassNotFoundException:" + msg);
    }

    public boolean isFinished() {
        return isFinished;
    }
}
