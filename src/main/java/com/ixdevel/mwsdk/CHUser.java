/*
 * Adapts the channel to the UserAdapter contract by forwarding login, logout, account switch, role
 * updates, exit and the permission-finish signal to the IxdeVelSdk singleton. The constructor
 * first registers three WeldeNo callbacks that report the permission dialog state to CHPlatform's
 * SdkEventManager, then initializes IxdeVelSdk. isSupportMethod answers from the fixed
 * supportedMethods list, and specialEvent answers only one JSON command.
 */
package com.ixdevel.mwsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.ixdevel.mwsdk.internal.UserAdapter;
import com.ixdevel.mwsdk.utils.Arrays;
import com.ixdevel.mwsdk.utils.LogUtil;
import com.weldeno.api.WeldeNo;

import org.json.JSONObject;

/**
 * Channel adapter that forwards to IxdeVelSdk and WeldeNo.
 */
public class CHUser extends UserAdapter {
    /**
     * Only these five methods report as supported; any other CHMethod gives false from
     * isSupportMethod.
     */
    private CHMethod[] supportedMethods = new CHMethod[]{//
            CHMethod.Login,//
            CHMethod.Logout,//
            CHMethod.SetRoleInfo,//
            CHMethod.Exit,//
            CHMethod.SwitchLogin//
    };


    public CHUser(Activity context) {
        // Each callback calls SdkEventManager.onResult with the same first value, 7001, and a
        // second value of 0 when the dialog is not shown, 1 when shown and 2 when dismissed, plus
        // a text label. They are registered before initSDK runs below.
        WeldeNo.setCPAuthDialogStateCallback(new Runnable() {
            @Override
            public void run() {
                // 未展示权限弹窗
                CHPlatform.getInstance().getSdkEventManager().onResult(7001, 0, "not_show");
            }
        }, new Runnable() {
            @Override
            public void run() {
                // 展示权限弹窗
                CHPlatform.getInstance().getSdkEventManager().onResult(7001, 1, "show");

            }
        }, new Runnable() {
            @Override
            public void run() {
                // 权限弹窗关闭
                CHPlatform.getInstance().getSdkEventManager().onResult(7001, 2, "dismiss");

            }
        });
        IxdeVelSdk.getInstance().initSDK();
    }

    @Override
    public void CHMWPermissionFinish() {
        IxdeVelSdk.getInstance().CHMWPermissionFinish();
    }

    /**
     * 用户登录
     */
    @Override
    public void login() {
        IxdeVelSdk.getInstance().login();
    }

    /**
     * 用户注销
     */
    @Override
    public void logout() {
        LogUtil.debugLog("logout");
        IxdeVelSdk.getInstance().logout();
    }

    @Override
    public void switchLogin() {
        LogUtil.debugLog("switchLogin");
        IxdeVelSdk.getInstance().sdkSwicth();
    }

    /**
     * 更新用户的状态
     */
    @Override
    public void setRoleInfo(UserExtraData extraData) {
        // A null extraData is ignored, and any data type other than 2 is sent as a role state
        // update.
        if (extraData == null) {
            return;
        }
        // 2: 进入游戏
        if (extraData.getDataType() == 2) {
            IxdeVelSdk.getInstance().entergame(extraData);
        } else {
            IxdeVelSdk.getInstance().roleStateUpdate(extraData);
        }
    }

    /**
     * 退出
     */
    @Override
    public void exit() {
        IxdeVelSdk.getInstance().exit();
    }

    /**
     * 特殊事件处理
     */
    @Override
    public void specialEvent(String params, ISpecialListener listener) {
        // Null or empty params return without any callback to the listener.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            String funName = jsonObject.optString("function_name");
            // Only weldeno_wdata is answered. Other names and malformed JSON give no callback.
            if ("weldeno_wdata".equals(funName)) {
                if (null != listener) {
                    // String concatenation turns a null result into the text "null" rather than
                    // passing null to the listener.
                    listener.onResult("" + WeldeNo.getWebData());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 根据支持的方法名，判断是否支持
     *
     * @param methodName
     */
    @Override
    public boolean isSupportMethod(CHMethod methodName) {
        boolean isSupport = false;
        if (Arrays.contain(supportedMethods, methodName)) {
            isSupport = true;
        }
        return isSupport;
    }
}
