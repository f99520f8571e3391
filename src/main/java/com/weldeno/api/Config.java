/*
 * Plain option holder whose public flags a plugin reads directly.
 */
package com.weldeno.api;

/**
 * 插件配置参数，WeldeNo.setConfig 交给插件
 */
public class Config {
    public boolean hideFloatBall;
    public boolean unableAuthGiftDialog;
}
