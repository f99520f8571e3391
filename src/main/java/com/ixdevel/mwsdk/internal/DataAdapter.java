/*
 * Base class for data plugins. Every PayChannel call is an empty method and only isSupportMethod
 * is left abstract, so a plugin overrides just the reports it sends.
 */
package com.ixdevel.mwsdk.internal;

import com.ixdevel.mwsdk.CHMethod;
import com.ixdevel.mwsdk.PayParams;
import com.ixdevel.mwsdk.UserExtraData;

import org.json.JSONObject;

/**
 * 默认实现为空实现.
 */
public abstract class DataAdapter implements PayChannel {
    /**
     * The only method a subclass must implement; every other call does nothing unless overridden.
     */
    @Override
    public abstract boolean isSupportMethod(CHMethod method);

    @Override
    public void init() {

    }

    @Override
    public void postStart() {

    }

    @Override
    public void register() {

    }

    @Override
    public void exit() {

    }

    @Override
    public void enterGame(UserExtraData data) {

    }

    @Override
    public void createOrder(PayParams data) {

    }

    /**
     * This is empty, so a subclass that reports split amounts must override it and also report the
     * matching method as supported.
     */
    @Override
    public void pay(JSONObject data) {

    }
}
