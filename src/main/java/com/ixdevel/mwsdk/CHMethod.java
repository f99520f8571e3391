/*
 * Names the capabilities a caller can ask about through CHPlatform.isSupportMethod. GameActivity
 * uses Exit to choose how to call exit.
 */
package com.ixdevel.mwsdk;

/**
 * Methods a plugin may support, asked through isSupportMethod. The first six are the user
 * plugin's; the upper-case ones are the data plugins' (see PluginDispatcher).
 */
public enum CHMethod {
    Login,
    Logout,
    SetRoleInfo,
    Exit,
    SwitchLogin,
    Pay,
    /**
     * The constants from here on are a separate, upper-case set. EXIT is a different constant from
     * Exit.
     */
    REGISTER,
    INIT,
    POST_START,
    EXIT,
    ENTER_GAME,
    CREATE_ORDER
}
