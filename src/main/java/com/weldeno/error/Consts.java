/*
 * Reporting constants, grouped into nested interfaces. The load, load-error and SDK event codes
 * are distinct powers of two, so several steps can be packed into one int with bitwise OR and
 * tested with AND. Install events are short string tags, and ErrorMsg holds the text shown on a
 * fatal exit.
 */
package com.weldeno.error;

/**
 * 常量
 *
 */

public interface Consts {



    /**
     * 初始化过程
     */
    interface LoadEvent {
        //启动初始化过程
        int START_LOAD = 1;
        //组件安装
        int INSTALL = 2;
        //安装之前判断是否更新assets中的组件
        int INSTALL_ASSETS_NEW = 4;
        //组件已安装
        int INSTALLED = 8;
        //组件未启动
        int PLUGIN_NOT_RUNNING = 16;
    }

    /**
     * 加载组件失败统计
     */
    interface LoadError {
        //安装失败(包括检查版本，安装等)
        int INSTALL_FAIL = 1;
        //复制组件失败(兼容模式)
        int COPY_PLUGIN_FAIL = 2;
        //获取组件context失败
        int CONTEXT_FETCH_FAIL = 4;
        //获取组件类加载器失败
        int CLASSLOADER_FETCH_FAIL = 8;
        //加载主游戏类失败
        int LOAD_SDK_FAIL = 16;
    }

    /**
     * String tags rather than bit flags, so an install outcome is sent as one short value and
     * cannot be combined with another.
     */
    interface InstallEvent {
        //安装失败
        String FAILED = "f";
        //安装成功
        String SUCCESS = "s";
        //组件未安装
        String PLUGIN_NOT_EXISTS = "p_n_e";
    }


    interface ErrorMsg {
        String EXIT_BY_ERROR = "组件初始化失败(1001)";

    }


    /**
     * The values double from 1 to 512, so INIT | INIT_SUCCESS | LOGIN is 7, and (7 &
     * LOGIN_SUCCESS) == 0 shows that login has not yet succeeded.
     */
    interface SdkEvent {
        // 初始化
        int INIT = 1;
        // 初始化成功
        int INIT_SUCCESS = 2;
        // 登录
        int LOGIN = 4;
        // 登录成功
        int LOGIN_SUCCESS = 8;
        // 进入游戏
        int ENTER_GAME = 16;
        // 进入游戏成功
        int ENTER_GAME_SUCCESS = 32;
        // 充值
        int PAY = 64;
        // 充值成功
        int PAY_SUCCESS = 128;
        // 切换
        int SWICTH = 256;
        // 切换成功
        int SWITCH_SUCCESS = 512;
    }


}
