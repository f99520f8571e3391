/*
 * Stand-in for the KuaiShou channel reader (com.kwai.monitor.payload.TurboHelper). Not the real
 * library: it reads a UTF-8 channel stored in the APK Signing Block under this stand-in's own id
 * 0x6b776169 ("kwai").
 */
package com.kwai.monitor.payload;

import android.content.Context;

import com.weldeno.channel.ApkBlockReader;

import java.io.File;
import java.nio.charset.Charset;

public class TurboHelper {
    private static final int BLOCK_ID = 0x6b776169;

    /**
     * The channel in the installed APK, or "" when it has none.
     */
    public static String getChannel(Context context) {
        byte[] value = ApkBlockReader.findValue(new File(context.getApplicationInfo().sourceDir), BLOCK_ID);
        return value == null ? "" : new String(value, Charset.forName("UTF-8"));
    }
}
