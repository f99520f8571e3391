/*
 * Looks up layout resource ids by name through ResourceHelper.
 */
package com.ixdevel.mwsdk.ui;

public class LayoutRes {

    public static int getLayoutId(String name) {
        return ResourceHelper.getResourceId("layout", name);
    }
}
