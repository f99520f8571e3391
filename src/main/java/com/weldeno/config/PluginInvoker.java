/*
 * Answers the plugin's synchronous calls into the host: channel lookups and auth dialog events.
 * Channel lookups try several channel readers and cache results in two static fields, so each
 * source is read only until a value is found. Auth dialog keys fire the matching AuthDialogState
 * callback and return an empty string, and any other key returns null.
 */
package com.weldeno.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.weldeno.api.PluginInvokeCallback;
import com.weldeno.api.PluginInvokeInterface;
import com.weldeno.channel.ChannelInfoWalle;
import com.weldeno.channel.ChannelReaderWalle;
import com.weldeno.error.ErrorLogReport;
import com.weldeno.utils.LogUtils;
import com.kwai.monitor.payload.TurboHelper;
import com.leon.channel.reader.ChannelReader;

import java.io.File;

public class PluginInvoker implements PluginInvokeInterface {
    private static final String TAG = "PluginInvoker";
    /**
     * Shared by every init*Channel method. The first non-empty result wins, and later sources
     * return early. chChannelInfo is set only from the Walle read, which runs until it is set.
     */
    private static String channelInfo;
    private static String chChannelInfo;

    @Override
    public String invokeSync(String key) {
        LogUtils.d(TAG, "PluginInvoker invokeSync", key);
        // Sources are tried in this order: Hume, Tencent, KuaiShou, pack. Each one leaves
        // channelInfo alone once it is set, so earlier sources take priority.
        if ("toutiao_channel".equals(key)) {
            // Example: if HumeSDK finds nothing and initTencentChannel finds abc, channelInfo
            // becomes abc and initKuaiShouChannel returns early. The pack read still fills
            // chChannelInfo without touching channelInfo.
            initHumeChannel(ErrorLogReport.getIntance().getContext());
            initTencentChannel(ErrorLogReport.getIntance().getContext());
            initKuaiShouChannel(ErrorLogReport.getIntance().getContext());
            initCHPackChannel(ErrorLogReport.getIntance().getContext());
            // Once set, later calls return the cached value. If nothing was found, every source is
            // tried again on the next call.
            return channelInfo;
        } else if ("ch_channel".equals(key)) {
            initCHPackChannel(ErrorLogReport.getIntance().getContext());
            // Null until a Walle read yields a non-empty channel.
            return chChannelInfo;
        } else if ("auth_dialog_show".equals(key)) {
            AuthDialogState.getInstance().showEvent();
            // Auth events return an empty string, which sets a handled key apart from the null
            // returned for an unknown one.
            return "";
        } else if ("auth_dialog_noshow".equals(key)) {
            AuthDialogState.getInstance().noshowEvent();
            return "";
        } else if ("auth_dialog_dismiss".equals(key)) {
            AuthDialogState.getInstance().dismissEvent();
            return "";
        }
        return null;
    }

    @Override
    public void invokeAsync(String key, PluginInvokeCallback callback) {
        LogUtils.d("PluginInvoker invokeAsync", key);
    }

    /**
     * Reads the channel from the installed APK through ChannelReaderWalle. It fills chChannelInfo
     * and, only if still empty, channelInfo.
     */
    public static void initCHPackChannel(Context context) {
        if (!TextUtils.isEmpty(chChannelInfo)) {
            return;
        }

        String apkPath = null;
        try {
            // A null context or a lookup failure is caught here and ends the method at the
            // empty-path check.
            apkPath = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
        } catch (Exception e) {
            LogUtils.e(e, TAG, "initCHPackChannel getApplicationInfo");
        }
        if (TextUtils.isEmpty(apkPath)) {
            LogUtils.e(TAG, "initCHPackChannel apkPath null");
            return;
        }

        try {
            ChannelInfoWalle channelInfoWalle = ChannelReaderWalle.get(new File(apkPath));
            if (channelInfoWalle != null) {
                String walleChannel = channelInfoWalle.getChannel();
                if (!TextUtils.isEmpty(walleChannel)) {
                    // An earlier source keeps its place in channelInfo.
                    if (TextUtils.isEmpty(channelInfo)) {
                        channelInfo = walleChannel;
                    }
                    chChannelInfo = walleChannel;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e, TAG, "initCHPackChannel ChannelReaderWalle get");
        }
        LogUtils.d(TAG, "initCHPackChannel getChannel", chChannelInfo);
    }

    public static void initKuaiShouChannel(Context context) {
        if (!TextUtils.isEmpty(channelInfo)) {
            return;
        }

        if (context == null) {
            LogUtils.e("KuaiShou.getChannel context null");
            return;
        }

        String channel = "";
        // Errors are caught as well as exceptions, so any failure of TurboHelper leaves channel
        // empty and channelInfo untouched.
        try {
            channel = TurboHelper.getChannel(context);
            LogUtils.d("KuaiShou.getChannel", channel);
        } catch (Exception e) {
            LogUtils.e(e, "KuaiShou.getChannel");
        } catch (Throwable t) {
            LogUtils.e(t, "kuaishou.getChannel");
        }
        if (!TextUtils.isEmpty(channel)) {
            channelInfo = channel;
        }
    }

    public static void initHumeChannel(Context context) {
        if (!TextUtils.isEmpty(channelInfo)) {
            return;
        }

        if (context == null) {
            LogUtils.e("HumeSDK.getChannel context null");
            return;
        }

        String channel = "";
        try {
            channel = HumeSDK.getChannel(context);
            // The version is read only for the log line.
            String version = HumeSDK.getVersion();
            LogUtils.d("HumeSDK.getChannel", channel, version);
        } catch (Exception e) {
            LogUtils.e(e, "HumeSDK.getChannel");
        }
        if (!TextUtils.isEmpty(channel)) {
            channelInfo = channel;
        }

    }

    /**
     * Reads the channel through ChannelReader from the APK path found in ApplicationInfo.
     */
    public static void initTencentChannel(Context context) {
        if (!TextUtils.isEmpty(channelInfo)) {
            return;
        }

        String channel = "";
        try {
            // getApkPath can return null, and new File(null) then throws a NullPointerException.
            // That is caught below and leaves channel empty.
            String apkPath = getApkPath(context);
            channel = getChannel(apkPath);
            LogUtils.d("initTencentChannel", channel);
        } catch (Exception e) {
            LogUtils.e(e, "initTencentChannel");
        } catch (Throwable t) {
            LogUtils.e(t, "initTencentChannel");
        }
        if (!TextUtils.isEmpty(channel)) {
            channelInfo = channel;
        }
    }

    /**
     * Tries the V2 signature block first and falls back to V1 only on null, so an empty V2 result
     * is returned as is.
     */
    public static String getChannel(File apkFile) {
        String channel = ChannelReader.getChannelByV2(apkFile);
        if (channel == null) {
            channel = ChannelReader.getChannelByV1(apkFile);
        }
        return channel;
    }

    /**
     * 获取APK安装路径
     */
    private static String getApkPath(Context context) {
        // Stays null when ApplicationInfo is missing or reading it throws. Any Throwable is
        // printed, not rethrown.
        String sourceDir = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            sourceDir = applicationInfo.sourceDir;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return sourceDir;
    }

    public static String getChannel(String apkPath) {
        return getChannel(new File(apkPath));
    }
}
