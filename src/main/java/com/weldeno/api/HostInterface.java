/*
 * Declares the host facts a plugin can read: channel, plugin version and host version.
 */
package com.weldeno.api;

/**
 * 主工程内容定义与SDK接口
 */
public interface HostInterface {
    String getHostChannel();

    int getHostPluginVersion();

    int getHostVersion();
}
