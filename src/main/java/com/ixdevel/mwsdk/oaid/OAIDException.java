/*
 * Checked exception that carries the message of a failed OAID read.
 */
package com.ixdevel.mwsdk.oaid;

/**
 * 获取 OAID 失败
 */
public class OAIDException extends Exception {

    public OAIDException(String message) {
        super(message);
    }
}
