/*
 * Resolves resource ids by type and name against the platform's base context. It tries an R-class
 * lookup first and falls back to a second lookup method.
 */
package com.ixdevel.mwsdk.ui;

import android.content.Context;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.utils.ResourceUtil;

public class ResourceHelper {

    /**
     * Once set to true, this stays true for the rest of the process, so every later lookup skips
     * the R-class attempt.
     */
    static boolean fallbackMode = false;

    public static int getResourceId(String resourceType, String resourceName) {
        Context context = CHPlatform.getInstance().getBaseContext();
        int res;
        if (fallbackMode) {
            res = ResourceUtil.getResourceId(context, resourceType, resourceName);
        } else {
            res = ResourceUtil.getRClassResourceIdForContext(context, resourceType, resourceName);
            // A result of -1 from the R-class lookup switches to the fallback lookup for this call
            // and for all later calls.
            if (res == -1) {
                fallbackMode = true;
                res = ResourceUtil.getResourceId(context, resourceType, resourceName);
            }
        }
        return res;
    }
}
