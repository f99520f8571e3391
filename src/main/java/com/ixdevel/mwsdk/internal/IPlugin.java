package com.ixdevel.mwsdk.internal;

import com.ixdevel.mwsdk.CHMethod;

/**
 * 插件基础接口
 */
public interface IPlugin {

    /**
     * 是否支持该方法
     */
    boolean isSupportMethod(CHMethod method);
}
