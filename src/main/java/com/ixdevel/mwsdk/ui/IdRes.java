/*
 * Looks up view id resources by name through ResourceHelper.
 */
package com.ixdevel.mwsdk.ui;

public class IdRes {

    public static int getId(String name) {
        return ResourceHelper.getResourceId("id", name);
    }
}
