/*
 * Base class for reply parsers. A subclass turns the body into T and then calls onSuccess(T) or
 * onFailure. Each of those posts to the main looper first and calls the listener there.
 */
package com.ixdevel.mwsdk.internal.biz.http.callback;

import android.os.Handler;
import android.os.Looper;

import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;

/**
 * Turns a reply body into a result. Results reach the listener on the main thread, and a null
 * listener drops them.
 */
public abstract class RequestCallback<T> {
    protected Params params;
    protected IRequestListener<T> listener;

    public RequestCallback(Params params, IRequestListener<T> listener) {
        this.params = params;
        this.listener = listener;
    }

    /**
     * The body of a reply with an HTTP 2xx status.
     */
    public abstract void onSuccess(String body);

    /**
     * The listener is called later from the main queue, not on the calling thread, so this method
     * returns before the listener runs.
     */
    public void onSuccess(final T data) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.success(data);
                }
            });
        }
    }

    /**
     * Posted in the same way as onSuccess, so a -1 raised on an OkHttp thread still reaches the
     * listener on the main thread, after anything posted before it.
     */
    public void onFailure(final int code, final String msg) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.failed(code, msg);
                }
            });
        }
    }
}
