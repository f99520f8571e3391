/*
 * Looks up the channel value through ApkBlockReader.findValue and parses it as a JSON object.
 * Every miss or parse failure becomes null, so callers only need to check for null.
 */
package com.weldeno.channel;

import org.json.JSONObject;

import java.io.File;

/**
 * Reads the channel that the packaging step wrote into the APK: a JSON value such as
 * {"channel":"100&25&1.5"} stored in the APK Signing Block under the Walle id.
 */
public class ChannelReaderWalle {
    /**
     * Block id the channel JSON is stored under; findValue compares it with each pair's 4-byte id.
     */
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    /**
     * Returns null when the file holds no channel block, or its value has no "channel".
     */
    public static ChannelInfoWalle get(File apkFile) {
        byte[] value = ApkBlockReader.findValue(apkFile, CHANNEL_BLOCK_ID);
        if (value == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(value, "UTF-8"));
            if (!json.has("channel")) {
                return null;
            }
            return new ChannelInfoWalle(json.getString("channel"));
        } catch (Exception e) {
            return null;
        }
    }
}
