/*
 * Callback set a game implements to receive SDK results. GameActivity shows a minimal
 * implementation that logs each call and reacts only to login success and exit.
 */
package com.ixdevel.mwsdk;

/**
 * SDK结果回调，由游戏实现并通过 CHPlatform.setSDKListener 设置，所有回调都在主线程
 */
public interface ISdkEventListener {

    /**
     * 其他结果，如 31 角色更新、32 进入游戏、101 退出、7001 权限弹窗状态；status 1 成功，0 失败
     */
    void onResult(int code, int status, String data);

    void onLoginResult(LoginResult loginResult);

    void onSwitchLogin(LoginResult loginResult);

    void onLogout();

    void onPayResult(PayResult payResult);

    void onInitResult(InitResult initResult);

    void onExit();
}
