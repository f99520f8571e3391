/*
 * Static hooks that let a host Application forward its lifecycle to RePlugin. attachBaseContext
 * must come first: it installs crash handling and the launch statistic, then builds the RePlugin
 * config. That config carries callbacks that record install results and missing-plugin activity
 * starts in BuryHelper and report them through ErrorLogReport, and is then used to attach
 * RePlugin. onCreate creates RePlugin and, only in the UI process, starts SdkLoader. The memory
 * and configuration hooks simply pass through.
 */
package com.weldeno.load;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.weldeno.error.BizEventConst;
import com.weldeno.error.ErrorLogReport;
import com.weldeno.error.bury.BuryHelper;
import com.weldeno.error.bury.PluginStat;
import com.weldeno.error.crash.CrashHandler;
import com.weldeno.utils.LogUtils;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginCallbacks;
import com.qihoo360.replugin.RePluginConfig;
import com.qihoo360.replugin.RePluginEventCallbacks;
import com.qihoo360.replugin.base.IPC;
import com.qihoo360.replugin.model.PluginInfo;

public class AppUtils {
    private static final String TAG = "AppUtils";

    public static void attachBaseContext(final Application application, Context base) {
        LogUtils.d(TAG, "attachBaseContext");
        // Installed before RePlugin is set up, so crashes during the rest of this setup reach
        // CrashHandler.
        CrashHandler.getInstance().init(application);
        PluginStat.lauch(application);
        RePluginConfig config = new RePluginConfig();

        // Plugin class lookups that fail fall back to the host's classes, and installs are checked
        // against the certificate signature registered below.
        config.setUseHostClassIfNotFound(true);
        config.setVerifySign(true);
        RePluginEventCallbacks eventCallbacks = new RePluginEventCallbacks(application){

            @Override
            public void onInstallPluginFailed(String path, InstallResult code) {
                LogUtils.e(TAG, "install failed", code);
                // setInstallEvent appends, so outcomes chain: after an earlier "s_3", a failure
                // adds "f_" followed by the result code.
                BuryHelper.getInstance().setInstallEvent("f_" + code);
                String errorMsg = "InstallPluginFailed:"+path+","+code;
                ErrorLogReport.getIntance().postBizEventInThread(BizEventConst.PLUGIN_INSTALL_FAIL_CODE, errorMsg);
                super.onInstallPluginFailed(path, code);
            }

            @Override
            public void onStartActivityCompleted(String plugin, String activity, boolean result) {
                super.onStartActivityCompleted(plugin, activity, result);
            }

            @Override
            public void onInstallPluginSucceed(PluginInfo info) {
                LogUtils.d(TAG, "install success");
                // Records the installed version, for example "s_12" for version 12.
                BuryHelper.getInstance().setInstallEvent("s_"+info.getVersion());
                super.onInstallPluginSucceed(info);
            }
        };
        config.setEventCallbacks(eventCallbacks);

        // 设置 签名校验，传入集合为合法的 插件签名文件的MD5
        RePlugin.addCertSignature("89A565D655254D4F194CB70FEB75DD1E");

        //没有插件启动or无效的组件启动， 记录一下
        RePluginCallbacks cb = new RePluginCallbacks(application) {
            @Override
            public boolean onPluginNotExistsForActivity(Context context, String plugin, Intent intent, int process) {
                //插件找不到时，要打开的坑组件名
                String component = "p_n_e";
                // Without an intent component the tag stays "p_n_e"; with class com.a.B the prefix
                // appears twice, giving "p_n_ep_n_ecom.a.B".
                if(intent != null && intent.getComponent()!= null) {
                    component = component + "p_n_e"+intent.getComponent().getClassName();
                }

                BuryHelper.getInstance().setInstallEvent(component);
                ErrorLogReport.getIntance().postBizEventInThread(BizEventConst.PLUGIN_NO_EXIST_ACTIVITY_CODE, "PluginNotExistsForActivity:"+component);
                // Returns the base class's decision after the event is recorded and posted.
                return super.onPluginNotExistsForActivity(context, plugin, intent, process);
            }

        };

        if(cb != null) {
            config.setCallbacks(cb);
        }

        RePlugin.App.attachBaseContext(application, config);

        RePlugin.enableDebugger(base, false);
        LogUtils.d(TAG, "attachBaseContext end");
    }

    public static void onCreate() {
        LogUtils.d(TAG, "onCreate start");
        RePlugin.App.onCreate();
        LogUtils.d(TAG, "onCreate end");

        // Only the UI process starts SdkLoader; the app's other processes skip it.
        if(IPC.isUIProcess()) {
            SdkLoader.getInstance().load();
        }
    }

    public static void onLowMemory(){
        RePlugin.App.onLowMemory();
    }

    public static void onTrimMemory(int level){
        RePlugin.App.onTrimMemory(level);
    }

    public static void  onConfigurationChanged(Configuration newConfig) {
        RePlugin.App.onConfigurationChanged(newConfig);
    }
}
