/*
 * Stand-in for the Tencent (VasDolly) channel reader (com.leon.channel.reader.ChannelReader). Not
 * the real library: V1 is the APK's ZIP comment, V2 a UTF-8 value in the APK Signing Block under
 * this stand-in's own id 0x6c656f6e ("leon").
 */
package com.leon.channel.reader;

import com.weldeno.channel.ApkBlockReader;

import java.io.File;
import java.nio.charset.Charset;

public class ChannelReader {
    private static final int BLOCK_ID = 0x6c656f6e;

    /**
     * The ZIP comment, or null when there is none.
     */
    public static String getChannelByV1(File apkFile) {
        return ApkBlockReader.readComment(apkFile);
    }

    /**
     * The signing block value, or null when there is none.
     */
    public static String getChannelByV2(File apkFile) {
        byte[] value = ApkBlockReader.findValue(apkFile, BLOCK_ID);
        return value == null ? null : new String(value, Charset.forName("UTF-8"));
    }
}
