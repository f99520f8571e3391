/*
 * Implements SdkInterface with no real SDK behind it. Lifecycle, configuration and query methods
 * do nothing or report no support. Most methods that take a callback answer it at once, usually
 * with failure, and the only UI is the quit dialog in handleBackAction.
 */
package com.weldeno.load;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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
import com.weldeno.utils.DialogUtils;

import java.util.List;

public class FakeSdk implements SdkInterface{

    @Override
    public void init(Activity activity, int orientation, InitCallBack cb) {
        if(cb != null) {
            // Reports initialization with false, so a caller sees init as not succeeded.
            cb.initFinished(false);
        }
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void applicationCreate(Context context) {

    }

    @Override
    public void applicationTerminate() {

    }

    @Override
    public void setConfig(Config config) {

    }

    @Override
    public void setSwitchEnable(boolean enable, Runnable runnable) {

    }

    @Override
    public void setPluginInvokeInterface(PluginInvokeInterface invokeInterface) {

    }

    @Override
    public void setMWPermissions(List<String> permissions) {

    }

    @Override
    public List<String> getPluginHookClass() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public void showActDialog(Activity activity) {

    }

    @Override
    public void invokeMothed(String method, Object params) {

    }

    @Override
    public boolean isSupportQueryData(String key) {
        // Always false, which matches queryData returning null for any key.
        return false;
    }

    @Override
    public Object queryData(String key) {
        return null;
    }

    @Override
    public void orientationChanged(Activity activity) {

    }

    @Override
    public boolean isSupportMethed(String method) {
        // Supports no method name, and invokeMothed ignores any call.
        return false;
    }

    @Override
    public void switchAccount(final Activity activity,final SwitchAccountCallBack switchAccountCallBack) {
        if(switchAccountCallBack != null) {
            // Completes at once without changing any account.
            switchAccountCallBack.finish();
        }
    }

    @Override
    public void login(final Activity activity, LoginCallBack loginCallBack, boolean allowAutoLogin, boolean allowLoginShowAct) {
        if(loginCallBack != null) {
            // Fails every login at once with a fixed message, without showing any login UI.
            loginCallBack.failed("SDK功能异常");
        }
    }

    @Override
    public void handleBackAction(Activity activity, final ExitCallBack callback) {
        // The exit callback runs inside the dialog's Runnable, so it fires only when DialogUtils
        // runs it, and is skipped when callback is null.
        DialogUtils.showQuitDialog(activity, new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.exit();
                }
            }
        });
    }

    @Override
    public void onlinePay(Activity activity, String outTradeNo, float amount, int gameCoin, String gameCoinName, String gamePayExtension, String payExt, PayCallBack payCallBack) {
        if(payCallBack != null) {
            // Payment fails at once with the same fixed message, and no order is started.
            payCallBack.failed("SDK功能异常");
        }
    }

    /**
     * Unlike the other callback-taking methods here, enterGame never invokes its callback.
     */
    @Override
    public void enterGame(Activity activity, String serverNo, String serverName, String roleId, String roleName, int roleLevel, EnterGameCallBack enterGameCallBack) {

    }

    @Override
    public void updateLevel(String roleName, int roleLevel, UpdateRoleCallBack updateRoleCallBack) {
        if(updateRoleCallBack != null) {
            updateRoleCallBack.failed("SDK功能异常");
        }
    }

    @Override
    public void handleCHPayStatus(Activity activity, Intent intent, int requestCode, int resultCode) {
    }
}
