/*
 * Lets a caller receive the outcome of a request, typed by T. When results come through
 * RequestCallback, both methods run on the main thread.
 */
package com.ixdevel.mwsdk.internal.biz.http;

/**
 * The outcome of one request: success with the reply's data, or failed with a code and message.
 */
public interface IRequestListener<T> {

    void success(T t);

    void failed(int code, String msg);
}
