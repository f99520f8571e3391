/*
 * Gives every IUser operation a do-nothing default, with showAccountCenter returning false, so a
 * user plugin overrides only the calls its platform supports.
 */
package com.ixdevel.mwsdk.internal;

import android.os.Bundle;

import com.ixdevel.mwsdk.CHMethod;
import com.ixdevel.mwsdk.ISpecialListener;
import com.ixdevel.mwsdk.UserExtraData;

/**
 * 默认实现为空实现.
 */
public abstract class UserAdapter implements IUser {
    /**
     * Left abstract, so each concrete user plugin must state which CHMethod values it handles.
     */
    @Override
    public abstract boolean isSupportMethod(CHMethod method);

    @Override
    public void login() {

    }

    @Override
    public void loginCustom(String loginType) {

    }

    @Override
    public void switchLogin() {

    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void logout() {

    }

    @Override
    public void setRoleInfo(UserExtraData data) {

    }

    @Override
    public void exit() {

    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void logEvent(String eventName, Bundle bundle) {

    }

    @Override
    public void specialEvent(String eventName, ISpecialListener listener) {

    }

    @Override
    public void CHMWPermissionFinish() {

    }
}
