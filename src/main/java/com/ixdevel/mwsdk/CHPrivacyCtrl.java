package com.ixdevel.mwsdk;

/**
 *
 * @describe 控制隐私弹窗是否展示
 */
public class CHPrivacyCtrl {

    /**
     * SDK标识  0 --SDK默认展示隐私  1-- 不展示SDK隐私
     */
    public static int CH_SDK_NOT_SHOW_PRIVACY = 0;
}
