package com.ixdevel.mwsdk;

import android.app.Activity;

import com.ixdevel.mwsdk.internal.IPay;

public class CHPay implements IPay {

    /**
     * The activity is not kept; payment goes through the IxdeVelSdk singleton.
     */
    public CHPay(Activity activity) {
    }

    @Override
    public void pay(PayParams payParams) {
        IxdeVelSdk.getInstance().pay(payParams);
    }

    @Override
    public boolean isSupportMethod(CHMethod methodName) {
        // Every method is reported as supported.
        return true;
    }
}
