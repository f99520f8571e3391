/*
 * Acts as the single process-wide entry point that the game calls for init, login, role data,
 * payment, events and Activity lifecycle. It routes each call to DataManager, UserRouter,
 * SdkEventManager or WebCommandController. DataManager is shared with SdkEventManager, and three
 * flags record progress: initCalled once init starts, initFinished once initInternal completes,
 * and firstOnCreate once the first onCreate after init has been seen. The expected order is
 * onAppAttachBaseContext, then setSDKListener and init, then the other calls. Login,
 * onActivityResult and onRequestPermissionsResult are dropped until initFinished, while onCreate
 * and isSupportMethod only need initCalled.
 */
package com.ixdevel.mwsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixdevel.mwsdk.internal.SdkEventManager;
import com.ixdevel.mwsdk.internal.UIHandler;
import com.ixdevel.mwsdk.internal.biz.DataManager;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;
import com.ixdevel.mwsdk.internal.biz.WebCommandController;
import com.ixdevel.mwsdk.plugin.EventManager;
import com.ixdevel.mwsdk.plugin.UserRouter;
import com.ixdevel.mwsdk.fake.FakeDialogs;
import com.ixdevel.mwsdk.ui.AgreementManager;
import com.ixdevel.mwsdk.utils.LogUtil;

import org.json.JSONObject;

public class CHPlatform {
    private static final String TAG = "CHPlatform";

    /**
     * Fields initialize in declaration order, so dataMgr exists before sdkEventManager below is
     * built with it, and both work on the same DataManager.
     */
    private DataManager dataMgr = new DataManager();

    private static CHPlatform instance;

    private Activity activity;

    private Context baseContext;

    private Application application;

    /**
     * Set only at the end of initInternal, which can run well after init returns when the
     * agreement flow is shown.
     */
    private boolean initFinished;

    /**
     * Stays false until onCreate has run once after init was called, which lets that first
     * onCreate be skipped while the agreement is pending.
     */
    private boolean firstOnCreate;

    /**
     * Set at the very start of init, before any agreement dialog, so onCreate and isSupportMethod
     * accept calls during the agreement flow.
     */
    private boolean initCalled;

    /**
     * Millisecond timestamp of the last login call that passed the one-second throttle; 0 means
     * none yet.
     */
    private long lastCallLoginTime;

    private SdkEventManager sdkEventManager = new SdkEventManager(dataMgr);

    private CHPlatform() {
    }

    /**
     * Created on the first call; every later call returns the same object, so all state in this
     * class is shared across the process.
     */
    public static CHPlatform getInstance() {
        if (null == instance) {
            instance = new CHPlatform();
        }
        return instance;
    }

    /**
     * Meant to be called from Application attachBaseContext; the application stored here is also
     * what getApplication hands to IxdeVelApplication.
     */
    public void onAppAttachBaseContext(Application application, Context base) {
        this.baseContext = base;
        this.application = application;
        dataMgr.attachBaseContext(base);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns the cached context if there is one. Otherwise it tries the application's base
     * context, then the current activity's application context, and caches the first non-null
     * result. It returns null when none of these is available yet.
     */
    public Context getBaseContext() {
        if (baseContext == null) {
            if (null != application) {
                baseContext = application.getBaseContext();
            }
            if (null == baseContext) {
                if (null != activity) {
                    baseContext = activity.getApplicationContext();

                }
            }
        }
        return baseContext;
    }

    public Activity getContext() {
        return activity;
    }

    public Application getApplication() {
        return application;
    }

    public ChannelInfo getChannelInfo() {
        return InternalConfig.getInstance().getChannelInfo();
    }

    public SdkEventManager getSdkEventManager() {
        return sdkEventManager;
    }

    public SourceInfo getSouceInfo() {
        return InternalConfig.getInstance().getSourceInfo();
    }

    /**
     * 监听
     */
    public void setSDKListener(ISdkEventListener listener) {
        LogUtil.debug(TAG, "SdkEventListener", listener);
        dataMgr.addListener(listener);
    }

    public void init(final Activity activity) {
        LogUtil.debug(TAG, "init", activity);
        initCalled = true;
        setActivity(activity);
        // 需要展示协议时先走协议流程，再初始化
        if (AgreementManager.shouldShowAgreement(activity)) {
            LogUtil.e(TAG, "showAgreement");
            // The first runnable shows the agreement after a 100 ms post, and the second runs
            // initInternal at once without showing it; AgreementManager receives both and runs one
            // of them.
            AgreementManager.requestAgreement(activity, new Runnable() {
                @Override
                public void run() {
                    UIHandler.postDelay(new Runnable() {
                        @Override
                        public void run() {
                            AgreementManager.showAgreement(activity, new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.e(TAG, "Agreement close");
                                    // 协议关闭后不再展示SDK隐私弹窗
                                    CHPrivacyCtrl.CH_SDK_NOT_SHOW_PRIVACY = 1;
                                    // Init runs first, so initFinished is already true when the
                                    // replayed onCreate below reaches sdkEventManager. If the
                                    // activity's onCreate arrived while the agreement was open, it
                                    // was skipped and set firstOnCreate, so the replay takes the
                                    // forwarding branch.
                                    initInternal();
                                    // 补执行之前跳过的onCreate
                                    onCreate(getActivity());
                                }
                            });
                        }
                    }, 100);

                }
            }, new Runnable() {
                @Override
                public void run() {
                    initInternal();
                }
            });

        } else {
            initInternal();

        }
    }

    /**
     * Initializes DataManager, logs plugin status and initializes EventManager, in that order.
     * initFinished is set only after all three return, so if one throws it stays false and
     * init-gated calls keep being dropped.
     */
    final void initInternal() {
        dataMgr.init();
        UserRouter.getInstance().logPluginStatus();
        EventManager.getInstance().init();
        initFinished = true;
        LogUtil.debug(TAG, "initInternal finished");
    }

    /**
     * Keeps the current activity unless the new one is non-null and not finishing. In that case it
     * replaces the stored one when none is stored, when the stored one is finishing, or when it is
     * a different instance. Passing the same live instance again changes nothing.
     */
    private void setActivity(Activity activity) {
        if (null != activity && !activity.isFinishing() && (null == this.activity || this.activity.isFinishing() || this.activity != activity)) {
            this.activity = activity;
        }
    }

    /**
     * 登录
     *
     * @param activity
     */
    public void login(final Activity activity) {
        LogUtil.debug(TAG, "login", activity);
        long current = System.currentTimeMillis();
        // Allows one login per second. Example: a call accepted at 5000 ms means a call at 5600 is
        // dropped and the timestamp stays 5000, while a call at 6000 is accepted. If the clock
        // moved back so that current is less than the last time, the call is accepted.
        if (lastCallLoginTime != 0 && lastCallLoginTime <= current && current - lastCallLoginTime < 1000) {
            LogUtil.e(TAG,"login limit time");
        }else{
            // The timestamp is recorded before the init check, so a call rejected for missing init
            // still starts the one-second window.
            lastCallLoginTime = current;
            if (!initFinished) {
                LogUtil.e(TAG, "login initFinished false");
                return;
            }
            setActivity(activity);
            UserRouter.getInstance().login();
        }
    }

    /************************************************ 登录 ****************************************************/

    /**
     * 设置账号角色信息
     *
     * @param extraData
     */
    public void setRoleInfo(UserExtraData extraData) {
        LogUtil.debug(TAG, "setRoleInfo", extraData);
        // 保存用户信息
        WebCommandController.setUserData(extraData);
        // 设置支付相关
        dataMgr.setRoleInfo(extraData);
        // 设置用户角色
        UserRouter.getInstance().setRoleInfo(extraData);
    }

    /**
     * 支付
     *
     * @param params
     */

    public void pay(PayParams params) {
        // On a debug channel, the amount dialog receives dataMgr and the params instead of the
        // order request being made directly here.
        boolean isDebugChannel = FakeDialogs.isDebugChannel();
        LogUtil.debug(TAG, "pay", params, isDebugChannel);
        if (isDebugChannel) {
            FakeDialogs.showModifyAmountDialog(dataMgr, params);
        } else {
            dataMgr.getOrder(params);
        }
    }

    public void event(EventBean eventBean, UserExtraData extraData) {
        LogUtil.debug(TAG, "event", eventBean, extraData);
        dataMgr.event(eventBean, extraData);
    }

    public void eventJson(String json, UserExtraData extraData) {
        LogUtil.debug(TAG, "eventJson", json, extraData);
        dataMgr.eventJson(json, extraData);
    }

    public void logout() {
        LogUtil.debug(TAG, "logout");
        UserRouter.getInstance().logout();
    }

    public void switchLogin() {
        LogUtil.debug(TAG, "switchLogin");
        UserRouter.getInstance().switchLogin();
    }

    /**
     * 退出
     *
     * @param isUseSdkExit 为true且渠道支持退出时走渠道退出，否则直接释放资源
     */
    public void exit(boolean isUseSdkExit) {
        LogUtil.debug(TAG, "exit", isUseSdkExit);
        // Releases instead of using the channel exit when the caller opts out or Exit is
        // unsupported. Before init is called, isSupportMethod returns false, so an exit at that
        // point always releases.
        if (!isUseSdkExit || !isSupportMethod(CHMethod.Exit)) {
            release();
        } else {
            UserRouter.getInstance().exit();
        }
    }


    /**
     * 判断渠道是否支持某项功能
     *
     * @param name 参照 CHMethod
     */
    public boolean isSupportMethod(CHMethod name) {
        // Answers false without asking UserRouter until init has been called, even if the channel
        // would support the method.
        boolean isSupport = false;
        if (!initCalled) {
            LogUtil.e(TAG, "isSupportMethod", "initCalled:false");
        } else {
            isSupport = UserRouter.getInstance().isMethodSupported(name);
            LogUtil.debug(TAG, "isSupportMethod", name, isSupport);
        }
        return isSupport;
    }


    public void logEvent(String eventName, Bundle bundle) {
        LogUtil.debug(TAG, "logEvent", eventName, bundle);
        UserRouter.getInstance().logEvent(eventName, bundle);
    }


    public void specialEvent(String command, ISpecialListener listener) {
        LogUtil.debug(TAG, "specialEvent", command, listener);
        // For a null or empty command, the listener, if any, gets a JSON string with code FAIL and
        // msg, and the command is not routed. A failing put is ignored, and whatever was already
        // added is still sent.
        if (TextUtils.isEmpty(command)) {
            if (null != listener) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", "" + ISpecialListener.FAIL);
                    jsonObject.put("msg", "参数为空");
                } catch (Exception e) {
                }
                listener.onResult(jsonObject.toString());
            }
        } else {
            // Commands that WebCommandController recognizes are handled there; all others go to
            // the channel through UserRouter.specialEvent2.
            if (WebCommandController.isSupported(command)) {
                WebCommandController.executeCommand(command, listener);
            } else {
                UserRouter.getInstance().specialEvent2(command, listener);
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.debug(TAG, "onActivityResult", activity, requestCode, resultCode, data);
        // Dropped before initFinished; after that, sdkEventManager sees the result before dataMgr
        // does.
        if (!initFinished) {
            LogUtil.e(TAG, "onActivityResult initFinished false");
            return;
        }
        sdkEventManager.onActivityResult(activity, requestCode, resultCode, data);
        dataMgr.onActivityResult(activity, requestCode, resultCode, data);
    }

    /*************************************************其他******************************************************/

    /**
     * 切换人民币模式
     */
    public void switchRMBModel() {
        LogUtil.debug(TAG, "switchRMBModel");
        //1 人民币模式
        InternalConfig.getInstance().setIsSeaSDK(1);
    }


    /************************************************** 调用CHPlatform 对应生命周期 *****************************************************/

    public boolean onBackPressed() {
        LogUtil.debug(TAG, "onBackPressed");
        return sdkEventManager.onBackPressed();
    }

    public void onCreate(final Activity activity) {
        LogUtil.debug(TAG, "onCreate", activity, firstOnCreate);

        // Evaluated on every call with the activity passed in, even before the initCalled check.
        boolean isShowAgreement = AgreementManager.shouldShowAgreement(activity);
        if (!initCalled) {
            LogUtil.e(TAG, "onCreate initCalled fasle");
            return;
        } else {
            // 首次onCreate且需要展示协议时跳过，等协议关闭后再执行onCreate
            if (!firstOnCreate && isShowAgreement) {
                LogUtil.e(TAG, "onCreate showAgreement 不执行");
            } else {
                // 其他情况全部执行
                sdkEventManager.onCreate(activity);
            }
            // 标记已经过首次onCreate
            firstOnCreate = true;
        }

    }

    /**
     * This and the lifecycle methods below forward without checking initCalled or initFinished.
     */
    public void onStart(Activity activity) {
        LogUtil.debug(TAG, "onStart", activity);
        sdkEventManager.onStart(activity);
    }

    public void onPause(Activity activity) {
        LogUtil.debug(TAG, "onPause", activity);
        sdkEventManager.onPause(activity);
    }

    public void onResume(Activity activity) {
        LogUtil.debug(TAG, "onResume", activity);
        sdkEventManager.onResume(activity);
    }

    public void onNewIntent(Intent intent) {
        LogUtil.debug(TAG, "onNewIntent", intent);
        sdkEventManager.onNewIntent(intent);
    }

    public void onStop(Activity activity) {
        LogUtil.debug(TAG, "onStop", activity);
        sdkEventManager.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        LogUtil.debug(TAG, "onDestroy", activity);
        sdkEventManager.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        LogUtil.debug(TAG, "onRestart", activity);
        sdkEventManager.onRestart(activity);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.debug(TAG, "onConfigurationChanged", newConfig);
        sdkEventManager.onConfigurationChanged(newConfig);
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.debug(TAG, "onRequestPermissionsResult", requestCode, permissions, grantResults);
        // Uses the same init gate as onActivityResult, and sdkEventManager is told before dataMgr.
        if (!initFinished) {
            LogUtil.e(TAG, "onRequestPermissionsResult initFinished false");
            return;
        }
        sdkEventManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dataMgr.onRequestPermission(requestCode, permissions, grantResults);
    }

    /**
     * Clears dataMgr, then sdkEventManager; the flags, the stored activity and the singleton are
     * left as they are.
     */
    public void release() {
        LogUtil.debug("release");
        dataMgr.clear();
        sdkEventManager.clear();
    }

    public void stopProgress() {
        LogUtil.debug("stopProgress");
        // Ends the process immediately with status 0 without calling release first.
        System.exit(0);
    }


}
