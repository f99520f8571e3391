/*
 * Wraps the SDK's install and exit helpers. Installation always runs on the Activity recorded by
 * CHPlatform.
 */
package cn.mibetia.supersdk.util;

import android.content.Context;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.internal.biz.update.GameActivityMonitor;

import java.io.File;

public class AppUtil {

    /**
     * 在游戏当前的 Activity 上安装 apk（FileProvider）
     */
    public static void installApk(Context context, File file) {
        // The file is passed on as its absolute path string.
        com.ixdevel.mwsdk.internal.biz.update.AppUtil.installApk(CHPlatform.getInstance().getActivity(),
                file.getAbsolutePath());
    }

    /**
     * 关闭游戏的 Activity 并结束进程
     */
    public static void exitApp(Context context) {
        // Exit is delegated entirely to GameActivityMonitor.
        GameActivityMonitor.getInstance().exitGame();
    }
}
