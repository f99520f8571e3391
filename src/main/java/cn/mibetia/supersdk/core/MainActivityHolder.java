/*
 * Lazily created singleton that returns the Activity currently recorded by CHPlatform. It holds no
 * Activity reference of its own.
 */
package cn.mibetia.supersdk.core;

import android.app.Activity;

import com.ixdevel.mwsdk.CHPlatform;

public class MainActivityHolder {

    private static MainActivityHolder instance;

    public static MainActivityHolder getInstance() {
        if (null == instance) {
            instance = new MainActivityHolder();
        }
        return instance;
    }

    /**
     * 游戏当前的 Activity，即 SDK 记下的那个
     */
    public Activity getMainActivity() {
        return CHPlatform.getInstance().getActivity();
    }
}
