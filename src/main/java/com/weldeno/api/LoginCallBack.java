/*
 * Listener for login results; on success it gets nickname, uid and token.
 */
package com.weldeno.api;

/**
 * 登录回调
 */
public interface LoginCallBack {
    void success(String nickName, String uid, String token);

    void failed(String msg);

    void exit();
}
