/*
 * Defines the user-account plugin contract that PluginFactory registers under type 1. UserAdapter
 * gives each of its methods an empty default.
 */
package com.ixdevel.mwsdk.internal;

import android.os.Bundle;

import com.ixdevel.mwsdk.ISpecialListener;
import com.ixdevel.mwsdk.UserExtraData;

/**
 * 用户模块接口定义
 */
public interface IUser extends IPlugin {

    /**
     * When loadPluginConfig meets a plugin with this type value, it keeps that class as the single
     * user plugin; a later entry of the same type replaces it.
     */
    int PLUGIN_TYPE = 1;

    /**
     * 游戏登录
     */
    void login();

    /**
     * 定制登录
     */
    void loginCustom(String gameKey);

    /**
     * 切换登陆
     */
    void switchLogin();

    /**
     * 显示账号中心
     */
    boolean showAccountCenter();

    /**
     * 游戏注销
     */
    void logout();

    /**
     * 上报角色信息
     *
     * @param data 角色信息
     */
    void setRoleInfo(UserExtraData data);

    /**
     * 游戏退出
     */
    void exit();

    void realNameRegister();

    void queryAntiAddiction();

    void logEvent(String eventName, Bundle param);

    void specialEvent(String eventName, ISpecialListener listener);

    void CHMWPermissionFinish();
}
