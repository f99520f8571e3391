/*
 * A registration callback whose completion methods do nothing by default. The no-argument form
 * forwards an empty id and a null error.
 */
package com.ixdevel.mwsdk.oaid;

public interface IRegisterCallback {
    @Deprecated
    default void onComplete() {
        onComplete("", null);
    }

    default void onComplete(String clientId, Exception error) {

    }
}
