/*
 * Holds the host game's three auth dialog callbacks, set through
 * WeldeNo.setCPAuthDialogStateCallback and fired by PluginInvoker when the plugin reports dialog
 * state. An unset callback makes its event a no-op.
 */
package com.weldeno.config;

/**
 * 鉴权弹窗回调
 */
public class AuthDialogState {

    private static AuthDialogState instance;
    private Runnable dismiss;
    private Runnable show;
    private Runnable noshow;

    public static AuthDialogState getInstance() {
        if (instance == null) {
            instance = new AuthDialogState();
        }
        return instance;
    }

    /**
     * Replaces all three at once, and passing null clears one.
     */
    public void setCallback(Runnable noshow, Runnable show, Runnable dismiss) {
        this.dismiss = dismiss;
        this.show = show;
        this.noshow = noshow;
    }

    public void showEvent() {
        if (show != null) {
            show.run();
        }
    }

    public void noshowEvent() {
        if (noshow != null) {
            noshow.run();
        }
    }

    public void dismissEvent() {
        if (dismiss != null) {
            dismiss.run();
        }
    }
}
