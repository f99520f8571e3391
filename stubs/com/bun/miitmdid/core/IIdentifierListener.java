/*
 * Stand-in for the MSA (移动安全联盟) OAID service library com.bun.miitmdid: the listener through
 * which the service answers. Not the real library; the shape is the stand-in's own.
 */
package com.bun.miitmdid.core;

public interface IIdentifierListener {
    /**
     * @param supported whether the device offers an OAID
     * @param oaid      the device's OAID, empty when not supported
     */
    void OnSupport(boolean supported, String oaid);
}
