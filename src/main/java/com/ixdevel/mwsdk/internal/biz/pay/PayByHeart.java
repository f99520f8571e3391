/*
 * Keeps one int in a lazily created singleton. Each heartbeat reply overwrites it through onCall,
 * and getStatus reads it back for the next request.
 */
package com.ixdevel.mwsdk.internal.biz.pay;

import com.ixdevel.mwsdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * The heartbeat's pay switch: the reply's pay_heart {"status":n} is kept and the next heartbeat
 * sends it back as isfa, so the server sees the client holds it. A reply without pay_heart sets 0.
 */
public class PayByHeart {

    private static PayByHeart instance;

    private int status;

    private PayByHeart() {
    }

    public static PayByHeart getInstance() {
        if (instance == null) {
            instance = new PayByHeart();
        }
        return instance;
    }

    public int getStatus() {
        return status;
    }

    public void onCall(JSONObject payHeart) {
        // optInt gives 0 when status is missing or not a number, so {} and a null pay_heart both
        // leave 0.
        status = payHeart == null ? 0 : payHeart.optInt("status");
        LogUtil.d("PayByHeart", "onCall", payHeart, status);
    }
}
