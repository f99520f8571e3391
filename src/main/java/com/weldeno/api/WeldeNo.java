/*
 * Static facade the host game calls for SDK actions. Each call forwards to sdkImpl, which starts
 * as a FakeSdk and is replaced by the plugin's SdkInterface once init's load listener receives
 * one. The application hooks hand off to AppUtils and register AppLifecycle, which relays activity
 * events to the plugin. login, enterGame, onlinePay and switchAccount record a BuryHelper event
 * before and after the forwarded call. If the plugin fails to load, init reports the failure,
 * uninstalls the plugin and exits through the init callback.
 */
package com.weldeno.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import com.weldeno.config.AppLifecycle;
import com.weldeno.config.AuthDialogState;
import com.weldeno.config.PluginInvoker;
import com.weldeno.error.BizEventConst;
import com.weldeno.error.Consts;
import com.weldeno.error.ErrorLogReport;
import com.weldeno.error.bury.BuryHelper;
import com.weldeno.error.bury.PluginStat;
import com.weldeno.error.crash.CrashHandler;
import com.weldeno.load.AppUtils;
import com.weldeno.load.FakeSdk;
import com.weldeno.load.MainHandler;
import com.weldeno.load.RepluginHelper;
import com.weldeno.load.SdkLoader;
import com.weldeno.utils.DialogUtils;
import com.weldeno.utils.LogUtils;
import com.weldeno.utils.MWUtil;
import com.weldeno.utils.ProgressUtils;

import java.util.List;

/**
 * SDK管理类
 */
public class WeldeNo {
    public static final int PORTRAIT = 1;
    public static final int LANDSCAPE = 2;
    private static final String TAG = "WeldeNo";

    /**
     * Starts as a FakeSdk so calls made before the plugin loads still have a target. Only init's
     * load listener replaces it, and only with a non-null plugin.
     */
    private static SdkInterface sdkImpl = new FakeSdk();

    /**
     * Hands the base context to AppUtils and registers one AppLifecycle, which relays activity
     * events to the plugin once the plugin supplies callbacks.
     */
    public static void attachBaseContext(Application application, Context base) {
        AppUtils.attachBaseContext(application, base);
        // registerActivityLifecycleCallbacks exists only from API 14, so older devices get no
        // lifecycle relay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            application.registerActivityLifecycleCallbacks(new AppLifecycle());
        }
    }

    /**
     * This hook and the three application callbacks below each hand straight to AppUtils.
     */
    public static void onApplicationCreate() {
        AppUtils.onCreate();
    }

    public static void onLowMemory() {
        AppUtils.onLowMemory();
    }

    public static void onTrimMemory(int level) {
        AppUtils.onTrimMemory(level);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        AppUtils.onConfigurationChanged(newConfig);
    }

    public static void setCHMWState(boolean isCHMW) {
        MWUtil.setCHMWState(isCHMW);
    }

    /**
     * 设置配置
     */
    public static void setConfig(Config config) {
        // Goes to whatever sdkImpl holds at call time, so before init's load listener swaps in the
        // plugin, this reaches the FakeSdk.
        sdkImpl.setConfig(config);
    }

    /**
     * 初始化SDK
     */
    public static void init(
            final Activity activity,
            final int orientation,
            final InitCallBack initCallBack) {
        CrashHandler.getInstance().checkHandler();
        BuryHelper.getInstance().setSdkEvent(Consts.SdkEvent.INIT);
        PluginStat.init();

        // The progress dialog appears only while loading is unfinished, and the listener dismisses
        // it however loading ends.
        if (!SdkLoader.getInstance().isFinished()) {
            DialogUtils.showProgress(activity, "\u7ec4\u4ef6\u521d\u59cb\u5316...");
        }

        SdkLoader.getInstance().setOnLoadListener(new SdkLoader.OnLoadListener() {
            @Override
            public void load(SdkInterface sdkInterface) {
                DialogUtils.dismissProgress();
                // A null plugin means loading failed, so this takes the error exit path instead of
                // init.
                if (sdkInterface != null) {
                    sdkImpl = sdkInterface;
                    // The invoker is attached before sdkImpl.init so the plugin can already query
                    // channel info and fire auth dialog events during its own init.
                    PluginInvoker invoker = new PluginInvoker();
                    sdkImpl.setPluginInvokeInterface(invoker);
                    sdkImpl.init(activity, orientation, initCallBack);
                    // INIT_SUCCESS is recorded as soon as the plugin's init call returns, not when
                    // initCallBack reports a result.
                    BuryHelper.getInstance().setSdkEvent(Consts.SdkEvent.INIT_SUCCESS);
                } else {
                    exitByError(activity, initCallBack);
                }
                LogUtils.d(TAG, "init load end", BuryHelper.getInstance().getLoadMsg());
            }
        });
    }

    /**
     * The error report and the plugin uninstall run on a worker thread, then control posts back to
     * the main thread for UI work and the exit callback.
     */
    private static void exitByError(final Activity activity, final InitCallBack initCallBack) {
        DialogUtils.showProgress(activity, "\u7ec4\u4ef6\u521d\u59cb\u5316\u5931\u8d25(1001)");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ErrorLogReport.getIntance().postBizEvent(
                        BizEventConst.PLUGIN_LOAD_FAIL_CODE, String.valueOf(BuryHelper.getInstance().getLoadError()));

                // Only the plugin's install is removed, so the next start installs it afresh.
                RepluginHelper.uninstallPlugin();

                // On the main thread the progress dialog is dismissed first, then
                // initCallBack.exit runs, then ProgressUtils.exit. A null initCallBack skips only
                // the middle step.
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissProgress();

                        if (initCallBack != null) {
                            initCallBack.exit();
                        }

                        ProgressUtils.exit();
                    }
                });
            }
        }).start();
    }

    /**
     * 登录
     */
    public static void login(
            final Activity activity,
            final LoginCallBack callback,
            boolean allowAutoLogin) {
        // Defaults allowLoginShowAct to true.
        login(activity, callback, allowAutoLogin, true);
    }

    /**
     * 登录
     */
    public static void login(
            final Activity activity,
            final LoginCallBack callback,
            boolean allowAutoLogin,
            boolean allowLoginShowAct) {
        // As in enterGame, onlinePay and switchAccount, the success event is set once the plugin
        // call returns, regardless of the callback's outcome.
        BuryHelper.getInstance().setSdkEvent(Consts.SdkEvent.LOGIN);
        sdkImpl.login(activity, callback, allowAutoLogin, allowLoginShowAct);
        BuryHelper.getInstance().setSdkEvent(Consts.SdkEvent.LOGIN_SUCCESS);
    }

    /**
     * 获取登录状态
     * -1: Plugin unSupport this method
     */
    public static int getAuthState() {
        if (sdkImpl.isSupportQueryData("getAuthState")) {
            // queryData returns an Object and the cast unboxes it, so the plugin has to answer
            // with an Integer.
            return (int) sdkImpl.queryData("getAuthState");
        }
        return -1; // Plugin unSupport this method
    }

    /**
     * 设置MW权限
     */
    public static void setMWPermissions(List<String> permissions) {
        sdkImpl.setMWPermissions(permissions);
    }

    /**
     * 进入游戏后上传角色数据
     */
    public static void enterGame(
            final Activity activity, String serverNo, String serverName,
            String role_id, String role_name,
            int role_level, EnterGameCallBack callback) {
        BuryHelper.getInstance().setSdkEvent(Consts.SdkEvent.ENTER_GAME);
        sdkImpl.enterGame(activity, serverNo, serverName, role_id, role_name, role_level, callback);
        BuryHelper.getInstance().setSdkEvent(Consts.SdkEvent.ENTER_GAME_SUCCESS);
    }

    /**
     * 线上支付
     */
    public static void onlinePay(final Activity activity,
                                 String out_trade_no, float amount, int game_coin, String game_coin_name,
                                 String game_pay_extension, String pay_ext, PayCallBack callback) {
        BuryHelper.getInstance().setSdkEvent(Consts.SdkEvent.PAY);
        sdkImpl.onlinePay(activity, out_trade_no, amount, game_coin, game_coin_name,
                game_pay_extension, pay_ext, callback);
        BuryHelper.getInstance().setSdkEvent(Consts.SdkEvent.PAY_SUCCESS);
    }

    /**
     * 提交角色等级
     */
    public static void updateLevel(final String roleName, final int roleLevel, final UpdateRoleCallBack callback) {
        // Unlike the other role and account calls, this records no BuryHelper event.
        sdkImpl.updateLevel(roleName, roleLevel, callback);
    }

    /**
     * 切换账号
     */
    public static void switchAccount(final Activity activity, final SwitchAccountCallBack callback) {
        BuryHelper.getInstance().setSdkEvent(Consts.SdkEvent.SWICTH);
        sdkImpl.switchAccount(activity, callback);
        BuryHelper.getInstance().setSdkEvent(Consts.SdkEvent.SWITCH_SUCCESS);
    }

    public static void handleCHPayStatus(Activity activity, Intent data, int requestCode , int resultCode){
        sdkImpl.handleCHPayStatus(activity, data, requestCode, resultCode);
    }

    /**
     * 处理返回键
     */
    public static void handleBackAction(final Activity activity, final ExitCallBack exitCallBack) {
        sdkImpl.handleBackAction(activity, exitCallBack);
    }

    /**
     * 屏幕方向切换
     */
    public static void orientationChanged(final Activity activity) {
        sdkImpl.orientationChanged(activity);
    }

    /**
     * 特殊待显示弹窗
     */
    public static void showActDialog(final Activity activity) {
        sdkImpl.showActDialog(activity);
    }

    /**
     * 设置是否可以切换账号
     */
    public static void setSwitchEnable(boolean switchEnable, Runnable callback) {
        sdkImpl.setSwitchEnable(switchEnable, callback);
    }

    /**
     * 操作对外SDK生命周期回调
     */
    public static void onResume(Activity activity) {
        sdkImpl.onResume(activity);
    }

    public static void onStop(Activity activity) {
        sdkImpl.onStop(activity);
    }

    public static void onPause(Activity activity) {
        sdkImpl.onPause(activity);
    }

    /**
     * 设置CP需要关注的组件状态回调
     */
    public static void setCPAuthDialogStateCallback(Runnable noshow, Runnable show, Runnable dismiss) {
        // Stored in AuthDialogState and fired when the plugin calls PluginInvoker.invokeSync with
        // the key auth_dialog_show, auth_dialog_noshow or auth_dialog_dismiss.
        AuthDialogState.getInstance().setCallback(noshow, show, dismiss);
    }

    /**
     * 获取插件提供的网页数据，插件不支持时返回空串
     */
    public static String getWebData() {
        SdkInterface sdkInterface = getSdkImpl();
        if (sdkInterface != null && sdkInterface.isSupportQueryData("getWebData")) {
            // String.valueOf turns the returned object into its toString text, and a null answer
            // into the string null.
            return String.valueOf(sdkInterface.queryData("getWebData"));
        }
        return "";
    }

    /**
     * Read by AppLifecycle to reach the current plugin, and returns the FakeSdk until a plugin
     * loads.
     */
    public static SdkInterface getSdkImpl() {
        return sdkImpl;
    }

    public static void test() {
    }
}
