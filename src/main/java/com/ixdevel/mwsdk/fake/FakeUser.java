/*
 * Simulates a channel user plugin, answering each IUser call with a debug log, a FakeDialogs
 * prompt or a direct event-manager callback. Login, exit and construction open dialogs that report
 * later. switchLogin and logout report success at once, and the remaining calls only log.
 */
package com.ixdevel.mwsdk.fake;

import android.os.Bundle;

import com.ixdevel.mwsdk.CHMethod;
import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.ISpecialListener;
import com.ixdevel.mwsdk.LoginResult;
import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.internal.IUser;
import com.ixdevel.mwsdk.utils.Arrays;
import com.ixdevel.mwsdk.utils.LogUtil;

/**
 * 虚拟渠道用户行为
 */
public class FakeUser implements IUser {

    @Override
    public boolean isSupportMethod(CHMethod method) {
        // Passes the method and supportedMethods to Arrays.contain and logs the answer, so support
        // is decided by that five-entry list.
        boolean ret = Arrays.contain(supportedMethods, method);
        LogUtil.debugLog("CHFakeUser", "isSupportMethod:" + method + ", " + ret);
        return ret;
    }

    /**
     * Field initializers run before the constructor body, so this list is already set when
     * initialize() runs.
     */
    private CHMethod[] supportedMethods =
            {
                    CHMethod.Login,
                    CHMethod.SwitchLogin,
                    CHMethod.Logout,
                    CHMethod.SetRoleInfo,
                    CHMethod.Exit
            };

    public FakeUser() {
        // Creating a FakeUser pops up the init dialog at once, so it needs a usable Activity from
        // CHPlatform at construction time.
        initialize();
    }

    private void initialize() {
        LogUtil.debugLog("CHFakeUser", "init");
        FakeDialogs.showInitDialog();
    }


    @Override
    public void login() {
        LogUtil.debugLog("CHFakeUser", "login");
        FakeDialogs.showLoginDialog();
    }

    @Override
    public void loginCustom(String gameKey) {
        LogUtil.debugLog("CHFakeUser", "loginCustom");
    }

    @Override
    public void switchLogin() {
        LogUtil.debugLog("CHFakeUser", "switchLogin");
        // No UI is shown. A success LoginResult goes straight to onSwitchAccount.
        LoginResult result = LoginResult.createSuccessResult();
        CHPlatform.getInstance().getSdkEventManager().onSwitchAccount(result);
    }

    @Override
    public boolean showAccountCenter() {
        LogUtil.debugLog("CHFakeUser", "showAccountCenter");
        // Returning false tells callers that no account center was shown.
        return false;
    }

    @Override
    public void logout() {
        LogUtil.debugLog("CHFakeUser", "logout");
        CHPlatform.getInstance().getSdkEventManager().onLogout();
    }

    @Override
    public void setRoleInfo(UserExtraData userExtraData) {
        LogUtil.debugLog("CHFakeUser", "setGameRoleInfo");
    }

    @Override
    public void exit() {
        LogUtil.debugLog("CHFakeUser", "exit");
        FakeDialogs.showExitDialog();
    }

    @Override
    public void realNameRegister() {
        LogUtil.debugLog("CHFakeUser", "realNameRegister");
    }

    @Override
    public void queryAntiAddiction() {
        LogUtil.debugLog("CHFakeUser", "queryAntiAddiction");
    }

    @Override
    public void logEvent(String eventName, Bundle params) {
        // The null check keeps a missing Bundle from causing a NullPointerException in the log
        // line.
        if (params != null) {
            LogUtil.debugLog("CHFakeUser", "eventName:" + eventName + ", Bundle : " + params.toString());
        } else {
            LogUtil.debugLog("CHFakeUser", "eventName:" + eventName + ", Bundle : null");
        }
    }

    @Override
    public void CHMWPermissionFinish() {
        LogUtil.debugLog("CHMWPermissionFinish is called");
    }

    @Override
    public void specialEvent(String json, ISpecialListener listener) {
        LogUtil.debugLog("specialEvent is called");
    }
}
