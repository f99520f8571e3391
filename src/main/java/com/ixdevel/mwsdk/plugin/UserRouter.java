/*
 * Sends each user-facing SDK call either to the user plugin loaded by PluginFactory or, when none
 * loads, to a FakeUser. The choice is made once in the private constructor, and each public method
 * then checks userPlugin for null to pick the target. That means exactly one of the two fields is
 * non-null for the life of the singleton.
 */
package com.ixdevel.mwsdk.plugin;

import android.os.Bundle;

import com.ixdevel.mwsdk.CHMethod;
import com.ixdevel.mwsdk.ISpecialListener;
import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.internal.IUser;
import com.ixdevel.mwsdk.internal.PluginFactory;
import com.ixdevel.mwsdk.fake.FakeUser;
import com.ixdevel.mwsdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户行为路由器
 */
public class UserRouter {

    private IUser userPlugin;
    private IUser fakeUser;

    private UserRouter() {
        // If the factory returns null, a FakeUser is built. Its constructor shows the simulated
        // init dialog right away, so the first getInstance() call may open a dialog.
        userPlugin = (IUser) PluginFactory.getInstance().createPlugin(IUser.PLUGIN_TYPE);
        if (userPlugin == null) {
            fakeUser = new FakeUser();
        }
    }

    public void logPluginStatus() {
        if (userPlugin == null) {
            LogUtil.errorLog("no user plugin loaded, create FakeUser!!!");
        } else {
            LogUtil.debugLog("user plugin loaded!!!");
        }
    }

    private static UserRouter instance;

    /**
     * The router is created lazily and without synchronization. The plugin choice is therefore
     * made on the first call and never looked at again.
     */
    public static UserRouter getInstance() {
        if (instance == null) {
            instance = new UserRouter();
        }
        return instance;
    }

    /**
     * 是否支持该功能，true:支持，false:不支持
     */
    public boolean isMethodSupported(CHMethod method) {
        if (userPlugin == null) {
            // fakeUser is set exactly when userPlugin is null, so this branch cannot reach a null
            // reference.
            return fakeUser.isSupportMethod(method);
        }
        return userPlugin.isSupportMethod(method);
    }

    /**
     * 登录操作
     */
    public void login() {
        if (userPlugin == null) {
            fakeUser.login();
        } else {
            userPlugin.login();
        }
    }

    /**
     * 切换账号
     */
    public void switchLogin() {
        if (userPlugin == null) {
            fakeUser.switchLogin();
        } else {
            userPlugin.switchLogin();
        }
    }

    /**
     * 退出登录
     */
    public void logout() {
        if (userPlugin == null) {
            fakeUser.logout();
        } else {
            userPlugin.logout();
        }

    }

    /**
     * 设置游戏内用户信息
     */
    public void setRoleInfo(UserExtraData userExtraData) {
        if (userPlugin == null) {
            fakeUser.setRoleInfo(userExtraData);
        } else {
            userPlugin.setRoleInfo(userExtraData);
        }
    }

    /**
     * 退出游戏
     */
    public void exit() {
        if (userPlugin == null) {
            fakeUser.exit();
        } else {
            userPlugin.exit();
        }
    }

    public void logEvent(String eventName, Bundle params) {
        if (userPlugin == null) {
            fakeUser.logEvent(eventName, params);
        } else {
            userPlugin.logEvent(eventName, params);
        }
    }

    public void notifyPermissionFinish() {
        // Logs once here, and the FakeUser path logs the same text again.
        LogUtil.debugLog("CHMWPermissionFinish is called");
        if (userPlugin == null) {
            fakeUser.CHMWPermissionFinish();
        } else {
            userPlugin.CHMWPermissionFinish();
        }
    }

    public void specialEvent2(String json, ISpecialListener listener) {
        try {
            // The string is parsed only to check that it is JSON and the parsed object is
            // discarded. Bad input throws a RuntimeException before any plugin sees the call, and
            // the original string is what gets forwarded.
            new JSONObject(json);
        } catch (JSONException e) {
            throw new RuntimeException("CHPlatform.getInstance().specialEvent(json,listener) 传参必须为Json格式");
        }
        if (userPlugin == null) {
            fakeUser.specialEvent(json, listener);
        } else {
            userPlugin.specialEvent(json, listener);
        }
    }

}
