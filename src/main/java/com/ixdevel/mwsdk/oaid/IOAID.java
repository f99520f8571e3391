package com.ixdevel.mwsdk.oaid;

/**
 * The module interface
 */
public interface IOAID {
    /**
     * Whether the device supports in your app
     *
     * @return true if you can get OAID in your app
     */
    boolean supported();

    /**
     * Do get OAID in your app
     *
     * @param getter OAID getter
     */
    void doGet(IGetter getter);
}
