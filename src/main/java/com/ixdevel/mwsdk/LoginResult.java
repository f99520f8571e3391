/*
 * Login outcome, built only through the two factories because the constructor is private. Channel
 * code fills the public fields after a successful login. A success result leaves errorCode 0 and
 * errorMsg null. A failure leaves the user fields null and hasAdult 0 unless they are set.
 */
package com.ixdevel.mwsdk;

/**
 * 登录结果。成功时由渠道填入用户id、用户名、token和扩展信息
 */
public class LoginResult {
    public String sdkUserId;
    public String sdkUserName;
    public String sdkToken;
    public String extensionJson;
    /**
     * Adult state from WeldeNo.getAuthState (-1 when the plugin can't tell).
     */
    public int hasAdult;

    /**
     * These are set only by the factories and have no setters, so they cannot change afterwards.
     */
    private boolean success;
    private int errorCode;
    private String errorMsg;

    /**
     * Private so that success can only be set through a factory.
     */
    private LoginResult() {
    }

    public static LoginResult createSuccessResult() {
        LoginResult result = new LoginResult();
        result.success = true;
        return result;
    }

    public static LoginResult createFaileResult(int errorCode, String errorMsg) {
        LoginResult result = new LoginResult();
        result.success = false;
        result.errorCode = errorCode;
        result.errorMsg = errorMsg;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * No channel here logs in as a guest, so this is always false.
     */
    public boolean isGuest() {
        return false;
    }

    /**
     * sdkUserId as a number, for the heartbeat; 0 when it is not one.
     */
    public int getUserID() {
        // "12345" gives 12345. A null id, a non-numeric id, or one outside the int range throws
        // NumberFormatException and gives 0.
        try {
            return Integer.parseInt(sdkUserId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getAccessToken() {
        return sdkToken;
    }

    @Override
    public String toString() {
        return "LoginResult{success=" + success + ", errorCode=" + errorCode + ", errorMsg=" + errorMsg
                + ", sdkUserId=" + sdkUserId + ", sdkUserName=" + sdkUserName + ", sdkToken=" + sdkToken
                + ", extensionJson=" + extensionJson + ", hasAdult=" + hasAdult + "}";
    }
}
