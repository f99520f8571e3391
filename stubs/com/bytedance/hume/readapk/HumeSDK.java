/*
 * Stand-in for the Hume channel reader (com.bytedance.hume.readapk.HumeSDK). Not the real library:
 * it reads a UTF-8 channel stored in the APK Signing Block under this stand-in's own id
 * 0x68756d65 ("hume").
 */
package com.bytedance.hume.readapk;

import android.content.Context;

import com.weldeno.channel.ApkBlockReader;

import java.io.File;
import java.nio.charset.Charset;

public class HumeSDK {
    private static final int BLOCK_ID = 0x68756d65;

    /**
     * The channel in the installed APK, or "" when it has none.
     */
    public static String getChannel(Context context) {
        byte[] value = ApkBlockReader.findValue(new File(context.getApplicationInfo().sourceDir), BLOCK_ID);
        return value == null ? "" : new String(value, Charset.forName("UTF-8"));
    }

    public static String getVersion() {
        // A fixed string, unlike the real SDK, which reports its own version.
        return "stand-in";
    }
}
