/*
 * Bridges the SDK's event manager to the WeldeNo channel library. Each public call forwards to a
 * WeldeNo method and turns its callback into an InitResult, LoginResult, PayResult, logout, exit
 * or coded onResult event on the shared SdkEventManager. One instance is created lazily and
 * reaches the current Activity through CHPlatform for each call. The expected order is initSDK to
 * hook Activity lifecycle, then CHMWPermissionFinish to start WeldeNo.init, then login. A
 * successful login, from login or sdkSwicth, passes through transferApi, which asks the server for
 * a mapped user id before the login is reported.
 */
package com.ixdevel.mwsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

import com.ixdevel.mwsdk.internal.ActivityCallbackAdapter;
import com.ixdevel.mwsdk.internal.SDKParams;
import com.ixdevel.mwsdk.internal.SdkEventManager;
import com.ixdevel.mwsdk.internal.UIHandler;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;
import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.utils.LogUtil;
import com.weldeno.api.WeldeNo;
import com.weldeno.api.Config;
import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.ExitCallBack;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.LoginCallBack;
import com.weldeno.api.PayCallBack;
import com.weldeno.api.SwitchAccountCallBack;
import com.weldeno.api.UpdateRoleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 草花CHSdk 的接入
 */
public class IxdeVelSdk {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static IxdeVelSdk instance;
    /**
     * Taken from CHPlatform in the constructor; every result and lifecycle event this class
     * produces goes through it.
     */
    private SdkEventManager eventMgr;
    // 支付回调地址
    private String mChNotifyUrl = "https://data-msdk.example/notify/payNotify";

    /**
     * Set in CHMWPermissionFinish and passed to WeldeNo.init; it stays zero until then.
     */
    private int screenOrientation;
    /**
     * Cache for getAppId; it stays null until a login result first needs it.
     */
    String appId;


    /**
     * CHPlatform must already hold its event manager when the first getInstance call runs.
     * setCHMWState(true) is called here, before any other WeldeNo call in this class.
     */
    private IxdeVelSdk() {
        eventMgr = CHPlatform.getInstance().getSdkEventManager();
        WeldeNo.setCHMWState(true);
    }

    public static IxdeVelSdk getInstance() {
        if (instance == null) {
            instance = new IxdeVelSdk();
        }
        return instance;
    }

    /**
     * This only sets up lifecycle forwarding. WeldeNo.init runs later, in CHMWPermissionFinish.
     */
    public void initSDK() {
        setActivityCallback();
    }


    /**
     * 设置activity回调，初始化，结束等一系列操作直接透传即可
     */
    private void setActivityCallback() {
        // Only onActivityResult, onPause, onResume and onStop are overridden; other lifecycle
        // events are left to ActivityCallbackAdapter.
        eventMgr.setActivityCallback(new ActivityCallbackAdapter() {

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
                // Routed through onActivityResult so that WeldeNo's pay status handling sees every
                // Activity result.
                IxdeVelSdk.this.onActivityResult(requestCode, resultCode, intent);
            }

            @Override
            public void onPause(Activity activity) {
                WeldeNo.onPause(activity);
            }

            @Override
            public void onResume(Activity activity) {
                WeldeNo.onResume(activity);
            }

            @Override
            public void onStop(Activity activity) {
                WeldeNo.onStop(activity);
            }
        });
    }


    /**
     * Reads the orientation and the two switches from SDKParams, sets the permission list, then
     * starts WeldeNo.init. The permission list is handed over before init.
     */
    public void CHMWPermissionFinish() {
        LogUtil.debugLog("CHMWPermissionFinish");
        SDKParams sdkParams = InternalConfig.getInstance().getSDKParams();
        screenOrientation = sdkParams.getInt("screenOrientation");
        // Both switches count as on only when they equal exactly 1; a value of 0 or 2 turns them
        // off in initFinished.
        int hideFloatBall = sdkParams.getInt("hideFloatBall");
        int unableAuthGiftDialog = sdkParams.getInt("unableAuthGiftDialog");

        List<String> reqPermissions = new ArrayList<>();
        reqPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        reqPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        reqPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        reqPermissions.add(Manifest.permission.READ_PHONE_STATE);
        reqPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        reqPermissions.add(Manifest.permission.READ_CONTACTS);
        WeldeNo.setMWPermissions(reqPermissions);
        // Init can end three ways: exit forwards to onExit; initFinished applies the Config and,
        // when no update is needed, reports success; updateDialogClosed reports success after an
        // update prompt. No failing InitResult is sent from here.
        WeldeNo.init(getContext(), screenOrientation, new InitCallBack() {
            @Override
            public void exit() {
                eventMgr.onExit();
            }

            @Override
            public void initFinished(boolean needUpdate) {

                // The Config is applied only after init finishes, using the switch values captured
                // above.
                Config config = new Config();
                config.hideFloatBall = hideFloatBall == 1;
                config.unableAuthGiftDialog = unableAuthGiftDialog == 1;
                WeldeNo.setConfig(config);

                if (!needUpdate) {
                    //有更新时，初始化结果由 updateDialogClosed 回调
                    InitResult initResult = new InitResult();
                    initResult.success = true;
                    eventMgr.onInitResult(initResult);
                }
            }

            @Override
            public void updateDialogClosed() {
                //更新弹窗选择后回调
                InitResult initResult = new InitResult();
                initResult.success = true;
                eventMgr.onInitResult(initResult);
            }
        });

    }

    public void login() {
        // Logs the calling thread and whether it is the main looper, then repeats the check inside
        // the task posted through UIHandler, so the two lines show where each step ran.
        LogUtil.debugLog("thread: " +Thread.currentThread() + ", " + (Looper.myLooper() == Looper.getMainLooper()));
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.debugLog("thread_run: " +Thread.currentThread() + ", " + (Looper.myLooper() == Looper.getMainLooper()));

                // The trailing true differs from the false that sdkSwicth passes; both calls share
                // the same success path into weldeNoLoginSuccess.
                WeldeNo.login(getContext(), new LoginCallBack() {
                    @Override
                    public void success(String nickName, String uid, String token) {
                        weldeNoLoginSuccess(nickName, uid, token);
                    }

                    @Override
                    public void failed(String msg) {
                        // A login failure is reported as code 4 with status 0 and WeldeNo's
                        // message; no LoginResult is sent.
                        eventMgr.onResult(4, 0, msg);

                    }

                    @Override
                    public void exit() {
                        eventMgr.onExit();
                    }
                }, true);
            }
        });
    }

    /**
     * The order id becomes the pay number, the price the amount and buyNum the game currency
     * count, and mChNotifyUrl is always the notify address.
     */
    public void pay(final PayParams data) {
        String payNo = data.getOrderID();
        int money = data.getPrice();
        int gameMoney = data.getBuyNum();
        String gameMoneyName = data.getProductName();
        String extra = data.getExtension();
        WeldeNo.onlinePay(getContext(), payNo, money, gameMoney, gameMoneyName, extra, mChNotifyUrl, new PayCallBack() {

            @Override
            public void success(String sdkOrder) {
                PayResult result = PayResult.createSuccessResult();
                result.setSdkOrder(sdkOrder);
                // The CP order id is copied onto both success and failure results, so callers can
                // match the outcome to their order.
                result.setCpOrder(data.getOrderID());
                eventMgr.onPayResult(result);
            }

            @Override
            public void failed(String msg) {
                // Failures always carry code 0 with WeldeNo's message.
                PayResult result = PayResult.createFaileResult(0, msg);
                result.setCpOrder(data.getOrderID());
                eventMgr.onPayResult(result);
            }
        });
    }

    // CP进入游戏接口
    public void entergame(final UserExtraData data) {
        LogUtil.debugLog("entergame is called " + data.toString());
        final String roleLevel;
        // A blank level becomes 1, so null, empty or a single space all enter at level 1; any
        // other value must be a decimal integer for Integer.valueOf below.
        if (checkRoleLevelIsEmpty(data.getRoleLevel())) {
            roleLevel = "1";
        } else {
            roleLevel = data.getRoleLevel();
        }
        WeldeNo.enterGame(getContext(), data.getServerID(), data.getServerName(), data.getRoleID(), data.getRoleName(), Integer.valueOf(roleLevel), new EnterGameCallBack() {
            @Override
            public void success() {
                // Entering the game reports code 32 with status 1; there is no failure callback
                // here, only exit.
                eventMgr.onResult(32, 1, "enter game success");
            }

            @Override
            public void exit() {
                eventMgr.onExit();
            }
        });
    }

    public void roleStateUpdate(final UserExtraData data) {
        // Uses the same blank-to-1 rule as entergame; the role name and level are the only role
        // fields sent.
        String roleLevel = checkRoleLevelIsEmpty(data.getRoleLevel()) ? "1" : data.getRoleLevel();
        WeldeNo.updateLevel(data.getRoleName(), Integer.valueOf(roleLevel), new UpdateRoleCallBack() {
            @Override
            public void success() {
                // Role updates report code 31, with status 1 on success and 0 on failure;
                // WeldeNo's failure message is not forwarded.
                eventMgr.onResult(31, 1, "role info update success");
            }

            @Override
            public void failed(String msg) {
                eventMgr.onResult(31, 0, "role info update fail");
            }
        });
    }


    // 登出賬號
    public void logout() {
        // Logout goes through switchAccount, and onLogout fires only when WeldeNo reports finish.
        WeldeNo.switchAccount(getContext(), new SwitchAccountCallBack() {
            @Override
            public void finish() {
                LogUtil.debugLog("logout finish");
                eventMgr.onLogout();
            }
        });
    }

    /**
     * Works like logout, but after onLogout it starts a new login with false as the last flag, so
     * a switch yields a logout event followed by a login result, a code 4 failure or an exit.
     */
    public void sdkSwicth() {
        WeldeNo.switchAccount(getContext(), new SwitchAccountCallBack() {
            @Override
            public void finish() {
                LogUtil.debugLog("logout finish");
                eventMgr.onLogout();

            // Uses CHPlatform's context directly, the same Activity that getContext returns.
            WeldeNo.login(CHPlatform.getInstance().getContext(), new LoginCallBack() {
                @Override
                    public void success(String nickName, String uid, String token) {
                        weldeNoLoginSuccess(nickName, uid, token);
                }

                @Override
                public void failed(String msg) {
                        eventMgr.onResult(4, 0, msg);

            }

            @Override
            public void exit() {
                        eventMgr.onExit();

            }
        }, false);
            }
        });
    }


    // 退出游戏
    public void exit() {
        // onExit is sent only if WeldeNo calls exit from the back action.
        WeldeNo.handleBackAction(getContext(), new ExitCallBack() {

            @Override
            public void exit() {
                eventMgr.onExit();
            }
        });
    }


    // 支付回调
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the request code, result code and Intent to WeldeNo so it can settle a pending
        // payment.
        WeldeNo.handleCHPayStatus(getContext(), data, requestCode, resultCode);
    }

    /**
     * Shared success path for login and sdkSwicth.
     */
    private void weldeNoLoginSuccess(final String uName, final String userId, final String token) {
        transferApi(uName, userId, token);
    }

    /**
     * 转换账号接口，失败时使用原账号
     */
    private void transferApi(final String uName, final String userId, final String token) {


        Params params = new Params();
        // Sends the channel user id as ui; a non-empty userid in the reply replaces it as
        // sdkUserId.
        params.setUrl("ixdevel/transferAccount");
        params.setKV("ui", userId);
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                String transferredUserId = data.optString("userid");
                LogUtil.debugLog("transferAccount transferUserID : " + transferredUserId + ",chUserID : " + userId);
                LoginResult result = LoginResult.createSuccessResult();
                result.sdkToken = token;
                // For example, userid "abc" in the reply gives sdkUserId abc, while a missing or
                // empty userid keeps the channel id.
                result.sdkUserId = TextUtils.isEmpty(transferredUserId) ? userId : transferredUserId;
                result.sdkUserName = uName;
                try {
                    // ChannelInfo's version is fixed at 1007000, which is at least 1002009, so
                    // hasAdult is read from WeldeNo; a parse or lookup exception only skips that
                    // field.
                    String versionInfo = InternalConfig.getInstance().getChannelInfo().getVersion();
                    int version = Integer.valueOf(versionInfo);
                    if (version >= 1002009) {
                        result.hasAdult = WeldeNo.getAuthState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The extension JSON always holds the original channel user id, not the
                // transferred one, along with the app id and token.
                JSONObject extensionJson = new JSONObject();
                try {
                    extensionJson.put("appid", getAppId());
                    extensionJson.put("userid", userId);
                    extensionJson.put("token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result.extensionJson = extensionJson.toString();

                LogUtil.debugLog("Out LoginResult : " + result.toString());
                eventMgr.onLoginResult(result);
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                LogUtil.errorLog("transferAccount failed:" + errorCode + "," + errorMsg);
                LoginResult result = LoginResult.createSuccessResult();
                result.sdkToken = token;
                result.sdkUserId = userId;
                result.sdkUserName = uName;

                JSONObject extensionJson = new JSONObject();
                try {
                    extensionJson.put("appid", getAppId());
                    extensionJson.put("userid", userId);
                    extensionJson.put("token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result.extensionJson = extensionJson.toString();

                LogUtil.debugLog("Out LoginResult : " + result.toString());
                eventMgr.onLoginResult(result);

            }

        });
    }

    private String getAppId() {
        // Resolved once from the CH_AppID manifest meta-data and then cached. A missing key gives
        // the text "null" through String.valueOf, and an unknown package gives -1; both are cached
        // as well.
        if (TextUtils.isEmpty(appId)) {
            Context ctx = CHPlatform.getInstance().getBaseContext();
            try {
                ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                // "CH_AppID"
                appId = String.valueOf(applicationInfo.metaData.get("CH_AppID"));
            } catch (PackageManager.NameNotFoundException ignore) {
                appId = "-1";
            }
        }
        return appId;
    }

    private boolean checkRoleLevelIsEmpty(String level) {
        // TextUtils.isEmpty already covers null and empty, so the extra check only adds a lone
        // space; two spaces count as non-empty.
        if (TextUtils.isEmpty(level) || level.equals("") || level.equals(" ")) {
            return true;
        }
        return false;
    }

    /**
     * Returns the current Activity held by CHPlatform. Every WeldeNo call here uses it.
     */
    private Activity getContext() {
        // Fetched on each call rather than stored, so WeldeNo always gets CHPlatform's current
        // Activity.
        return CHPlatform.getInstance().getContext();
    }

}
