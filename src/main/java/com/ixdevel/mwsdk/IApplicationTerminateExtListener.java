/*
 * Optional extra interface for a proxy listener that also needs the Application's terminate
 * callback.
 */
package com.ixdevel.mwsdk;

/**
 * 代理监听需要 onTerminate 时额外实现此接口
 */
public interface IApplicationTerminateExtListener {

    void onProxyTerminate();
}
