/*
 * Looks up drawable resource ids by name through ResourceHelper.
 */
package com.ixdevel.mwsdk.ui;

public class DrawableRes {

    public static int getDrawableId(String name) {
        return ResourceHelper.getResourceId("drawable", name);
    }
}
