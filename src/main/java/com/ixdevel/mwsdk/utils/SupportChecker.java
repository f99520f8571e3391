/*
 * Always reports support, whatever the context passed in.
 */
package com.ixdevel.mwsdk.utils;

import android.content.Context;

public class SupportChecker {
	
	public static boolean check(final Context context) {
		return true;
	}
}
