/*
 * Stand-in for the channel plugin's entry class (com.weldeno.external.WeldeNo), which the host
 * creates through the plugin's class loader. Not the real plugin: a sign-in and billing stand-in.
 * Sign-in always succeeds with a uid kept for the install; payment answers unpaid unless a test
 * calls setPayAnswer(true).
 */
package com.weldeno.external;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.weldeno.api.Config;
import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.ExitCallBack;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.LoginCallBack;
import com.weldeno.api.PayCallBack;
import com.weldeno.api.PluginInvokeInterface;
import com.weldeno.api.SdkInterface;
import com.weldeno.api.SwitchAccountCallBack;
import com.weldeno.api.UpdateRoleCallBack;

import java.util.List;
import java.util.UUID;

public class WeldeNo implements SdkInterface {
    private static final String TAG = "WeldeNoPlugin";
    private static final String SP_NAME = "weldeno_plugin";
    private static final String KEY_UID = "uid";

    /** Set only by a test: whether onlinePay reports a payment. */
    private static boolean payAnswer;

    private PluginInvokeInterface invokeInterface;
    private String uid;
    private Application.ActivityLifecycleCallbacks appLifecycle;

    public WeldeNo() {
    }

    public static void setPayAnswer(boolean pay) {
        payAnswer = pay;
    }

    @Override
    public void setPluginInvokeInterface(PluginInvokeInterface invokeInterface) {
        this.invokeInterface = invokeInterface;
    }

    /**
     * Tells the host no auth dialog will show, then reports init done with no update.
     */
    @Override
    public void init(Activity activity, int orientation, InitCallBack initCallBack) {
        if (invokeInterface != null) {
            invokeInterface.invokeSync("auth_dialog_noshow");
        }
        initCallBack.initFinished(false);
    }

    /**
     * The uid is made once per install and kept; each login gets a fresh token.
     */
    @Override
    public void login(Activity activity, LoginCallBack callback, boolean allowAutoLogin, boolean allowLoginShowAct) {
        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_UID, null);
        if (id == null) {
            id = String.valueOf(100000 + (UUID.randomUUID().getLeastSignificantBits() & 0x7fffffffL) % 900000);
            sp.edit().putString(KEY_UID, id).commit();
        }
        uid = id;
        callback.success("player" + id, id, UUID.randomUUID().toString());
    }

    @Override
    public void enterGame(Activity activity, String serverNo, String serverName, String role_id, String role_name,
                          int role_level, EnterGameCallBack callBack) {
        callBack.success();
    }

    @Override
    public void onlinePay(Activity activity, String out_trade_no, float amount, int game_coin, String game_coin_name,
                          String game_pay_extension, String pay_ext, PayCallBack payCallBack) {
        if (payAnswer) {
            payCallBack.success("WN" + UUID.randomUUID().toString().replace("-", ""));
        } else {
            payCallBack.failed("unpaid");
        }
    }

    @Override
    public void updateLevel(String role_name, int role_level, UpdateRoleCallBack callback) {
        callback.success();
    }

    @Override
    public void switchAccount(Activity activity, SwitchAccountCallBack callback) {
        uid = null;
        callback.finish();
    }

    @Override
    public void handleBackAction(Activity activity, ExitCallBack exitCallback) {
        exitCallback.exit();
    }

    @Override
    public boolean isSupportQueryData(String key) {
        return "getAuthState".equals(key) || "getWebData".equals(key) || "appLifecycle".equals(key);
    }

    /**
     * getAuthState: 1 once logged in, else 0. getWebData: the signed-in uid as JSON.
     * appLifecycle: callbacks that only log.
     */
    @Override
    public Object queryData(String key) {
        if ("getAuthState".equals(key)) {
            return uid != null ? 1 : 0;
        } else if ("getWebData".equals(key)) {
            return "{\"uid\":\"" + (uid != null ? uid : "") + "\"}";
        } else if ("appLifecycle".equals(key)) {
            if (appLifecycle == null) {
                appLifecycle = new LoggingLifecycle();
            }
            return appLifecycle;
        }
        return null;
    }

    @Override
    public void applicationCreate(Context context) {
    }

    @Override
    public void applicationTerminate() {
    }

    @Override
    public boolean isSupportMethed(String methed) {
        return false;
    }

    @Override
    public void invokeMothed(String methed, Object params) {
    }

    @Override
    public void setConfig(Config config) {
    }

    @Override
    public void handleCHPayStatus(Activity activity, Intent data, int requestCode, int resultCode) {
    }

    @Override
    public void orientationChanged(Activity activity) {
    }

    @Override
    public void setSwitchEnable(boolean switchEnable, Runnable callback) {
    }

    @Override
    public void showActDialog(Activity activity) {
    }

    @Override
    public List<String> getPluginHookClass() {
        return null;
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void setMWPermissions(List<String> permissions) {
    }

    private static class LoggingLifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.d(TAG, "created " + activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d(TAG, "started " + activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d(TAG, "resumed " + activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.d(TAG, "paused " + activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d(TAG, "stopped " + activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.d(TAG, "saveInstanceState " + activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d(TAG, "destroyed " + activity);
        }
    }
}
