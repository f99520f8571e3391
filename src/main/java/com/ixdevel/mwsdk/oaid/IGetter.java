package com.ixdevel.mwsdk.oaid;

/**
 * The getter for OAID
 */
public interface IGetter {
    /**
     * Do something while the OAID get completed
     *
     * @param id OAID String
     */
    void onOAIDGetComplete(String id);

    /**
     * Do something if get OAID failed
     *
     * @param error Exception
     */
    void onOAIDGetError(Exception error);
}
