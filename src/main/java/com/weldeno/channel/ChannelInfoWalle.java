/*
 * Immutable holder of the channel text; only classes in this package can create one.
 */
package com.weldeno.channel;

/**
 * 渠道信息，由 ChannelReaderWalle 从APK中读出
 */
public class ChannelInfoWalle {
    private final String channel;

    ChannelInfoWalle(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
