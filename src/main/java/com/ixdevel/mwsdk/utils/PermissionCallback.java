/*
 * Signals the caller that a permission request flow has finished.
 */
package com.ixdevel.mwsdk.utils;

/**
 * 权限请求回调
 */
public interface PermissionCallback {
    void permissionRequestFinish();
}
