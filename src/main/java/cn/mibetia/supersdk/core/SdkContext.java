/*
 * Static helpers around CHPlatform: main-thread execution, the stored application context, and
 * opening a link in an external browser through the SDK's AppUtil.
 */
package cn.mibetia.supersdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.internal.biz.update.AppUtil;

public class SdkContext {

    /**
     * 在主线程执行：已在主线程时直接执行，否则投递到主线程
     */
    public static void runOnUiThread(Runnable runnable) {
        // Comparing loopers tells whether the caller is on the main thread. Running directly there
        // keeps the call synchronous instead of queuing it behind pending messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * SDK 保存的应用 Context
     */
    public static Context getContext() {
        // Every caller, including SdkPaths, goes through CHPlatform's base context.
        return CHPlatform.getInstance().getBaseContext();
    }

    /**
     * 用外部浏览器打开链接
     */
    public static void openUrl(Activity activity, String url) {
        AppUtil.openUrl(activity, url);
    }
}
