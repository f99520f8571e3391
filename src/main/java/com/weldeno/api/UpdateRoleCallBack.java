/*
 * Listener for submitting role data: success, or failure with a message.
 */
package com.weldeno.api;

/**
 * 角色等级提交回调
 */
public interface UpdateRoleCallBack {
    void success();

    void failed(String msg);
}
