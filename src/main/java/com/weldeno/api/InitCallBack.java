/*
 * Listener for init results; initFinished reports whether an update is needed.
 */
package com.weldeno.api;

/**
 * 初始化回调
 */
public interface InitCallBack {
    void initFinished(boolean needUpdate);

    void exit();

    void updateDialogClosed();
}
