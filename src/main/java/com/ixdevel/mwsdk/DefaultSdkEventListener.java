/*
 * Implements every ISdkEventListener callback by logging the event name and its arguments at error
 * level under one tag, and does nothing else with the results.
 */
package com.ixdevel.mwsdk;

import com.ixdevel.mwsdk.utils.LogUtil;

/**
 * 默认的SDK事件监听器实现，仅打印数据不做其他操作，集成时如果以源码方式集成，可提供这种实现，也可以不提供这种实现， 但一定要提供以下几点：
 * <ul>
 * <li>账号注销/切换账号 onLogout(参考 {@link ISdkEventListener#onLogout()})</li>
 * <li>支付结果回调 onPayResult(参考 {@link ISdkEventListener#onPayResult(PayResult)})</li>
 * <li>初始化结果回调 onInitResult(参考 {@link ISdkEventListener#onInitResult(InitResult)})</li>
 * </ul>
 */
public class DefaultSdkEventListener implements ISdkEventListener {

    /**
     * Shared log tag for every callback below.
     */
    private static final String TAG = "DefaultSdkEventListener";

    @Override
    public void onResult(int code, int status, String data) {
        // code, status and data are logged as received, with no check of their values.
        LogUtil.error(TAG, "onResult", code, status, data);
    }

    @Override
    public void onLoginResult(LoginResult loginResult) {
        LogUtil.error(TAG, "onLoginResult", loginResult);
    }

    @Override
    public void onSwitchLogin(LoginResult loginResult) {
        LogUtil.error(TAG, "onSwitchLogin", loginResult);
    }

    @Override
    public void onLogout() {
        LogUtil.error(TAG, "onLogout");
    }

    @Override
    public void onPayResult(PayResult payResult) {
        LogUtil.error(TAG, "onPayResult", payResult);
    }

    @Override
    public void onInitResult(InitResult initResult) {
        LogUtil.error(TAG, "onInitResult", initResult);
    }

    @Override
    public void onExit() {
        LogUtil.error(TAG, "onExit");
    }
}
