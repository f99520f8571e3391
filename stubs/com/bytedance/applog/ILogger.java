/*
 * Stand-in for the ByteDance AppLog analytics SDK (com.bytedance.applog): the logger the app hands
 * to InitConfig. Not the real library.
 */
package com.bytedance.applog;

public interface ILogger {

    void log(String msg, Throwable throwable);
}
