/*
 * Business event codes and their messages, loaded into one shared code-to-message map by a static
 * block so that getMsg can turn a reported code into its text.
 */
package com.weldeno.error;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务事件名称
 */
public class BizEventConst {

    public static Map<Integer, String> BizEventMsg = new HashMap<>();


    /**
     * 插件加载失败
     */
    public static int PLUGIN_LOAD_FAIL_CODE = 10001;
    public static String PLUGIN_LOAD_FAIL_MSG = "插件初始化失败";



    /**
     * 插件安装失败
     */
    public static int PLUGIN_INSTALL_FAIL_CODE = 10002;
    public static String PLUGIN_INSTALL_FAIL_MSG = "插件安装失败";



    /**
     * Activity不存在
     */
    public static int PLUGIN_NO_EXIST_ACTIVITY_CODE = 10003;
    public static String PLUGIN_NO_EXIST_ACTIVITY_MSG = "Activity不存在";



    static {

        BizEventMsg.put(PLUGIN_LOAD_FAIL_CODE, PLUGIN_LOAD_FAIL_MSG);
        BizEventMsg.put(PLUGIN_INSTALL_FAIL_CODE, PLUGIN_INSTALL_FAIL_MSG);
        BizEventMsg.put(PLUGIN_NO_EXIST_ACTIVITY_CODE, PLUGIN_NO_EXIST_ACTIVITY_MSG);

    }

    /**
     * A code that the static block never added returns null; for example, getMsg(10004) gives
     * null, while getMsg(10002) gives PLUGIN_INSTALL_FAIL_MSG.
     */
    public static String getMsg(int code) {
        return BizEventMsg.get(code);
    }

}
