/*
 * A plain holder that postSync fills field by field and then returns. isSuccess looks at the code
 * and nothing else.
 */
package com.ixdevel.mwsdk.internal.biz.http;

/**
 * The reply of a blocking request. code is the reply's code, or the HTTP code or a negative code
 * when the request itself failed.
 */
public class SyncResponse<T> {
    public int code;
    public String message;
    /**
     * Set only when code is 200, so it is null for every other outcome.
     */
    public T data;

    public boolean isSuccess() {
        return code == 200;
    }
}
