/*
 * Looks up resource ids by name, either through Resources.getIdentifier or by reading a field of
 * the generated R inner class by reflection.
 */
package com.ixdevel.mwsdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceUtil {

    public static int getResourceId(final Context context, final String type, final String name) {
        // Uses the context's own package as the lookup package.
        return getResourceIdFromPackage(context, type, name, context.getPackageName());
    }

    public static int getResourceIdFromPackage(final Context context, final String type, final String name, final String pkg) {
        // getIdentifier returns 0 when nothing matches, unlike the reflective lookup below.
        return context.getResources().getIdentifier(name, type, pkg);
    }

    public static int getRClassResourceIdForContext(final Context context, final String resourceType, final String resourceName) {
        // The reflective lookup takes the context's package name as the R class package.
        return getRClassResourceId(context.getPackageName(), resourceType, resourceName);
    }

    /**
     * Reads a static field of pkg.R$<resourceType>. For example, "a.b" and "layout" load
     * "a.b.R$layout". Returns -1 if the class or field is missing.
     */
    public static int getRClassResourceId(final String packageName, final String resourceType, final String resourceName) {
        int ret = -1;
        try {
            Class<?> rclass = Class.forName(packageName + ".R$" + resourceType);
            Field f = rclass.getField(resourceName);
            ret = f.getInt(null);
        } catch (Exception e) {
            LogUtil.d(e, resourceName);
        }
        return ret;
    }
}
