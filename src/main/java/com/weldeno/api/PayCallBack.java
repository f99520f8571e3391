/*
 * Listener for pay results; success carries the SDK order number.
 */
package com.weldeno.api;

/**
 * 支付回调
 */
public interface PayCallBack {
    void success(String sdkOrder);

    void failed(String msg);
}
