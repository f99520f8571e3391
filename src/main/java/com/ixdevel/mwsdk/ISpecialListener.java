/*
 * Callback contract with 200/201 status constants and one string result.
 */
package com.ixdevel.mwsdk;

/**
 * 特殊(私有）的方法通过这类实现
 */
public interface ISpecialListener {
    int SUCCESS = 200;
    int FAIL = 201;

    void onResult(String result);
}
