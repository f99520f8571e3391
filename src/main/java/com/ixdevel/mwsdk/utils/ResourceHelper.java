package com.ixdevel.mwsdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceHelper {

    /**
     * 通过资源名称获取 R 资源值
     *
     * @param context 上下文
     * @param name    资源名称
     * @return R 资源 id
     */
    public static int getIdentifier(Context context, String name) {
        int resId = 0;
        if (name != null) {
            // Limit 3 keeps any further dots in the name; "R.drawable.bg" looks up "bg" of type
            // "drawable", and other shapes return 0.
            String[] strRes = name.split("\\.", 3);
            if (strRes.length == 3) {
                resId = context.getResources().getIdentifier(strRes[2], strRes[1], context.getPackageName());
            }
        }
        return resId;
    }

    /**
     * 资源字符转int
     * 例:R.XXX.YYYY类型
     *
     * @param resString 如：drawable.chmw_account_edittext_bg
     * @return R资源
     */
    public static int getResource(Context context, String resString) {
        int resId = 0;
        String[] strRes = resString.split("\\.", 3);
        if (strRes.length == 3) {
            Object value = getResourceId(context, strRes[2], strRes[1]);
            resId = value == null ? 0 : (Integer) value;
        }
        return resId;
    }

    /**
     * 资源字符转int
     * 例:R.XXX.YYYY类型
     *
     * @param resString 如：array.one_category
     * @return R资源
     */
    public static int[] getResouceArray(Context context, String resString) {
        int[] resId = {};
        String[] strRes = resString.split("\\.", 3);
        if (strRes.length == 3) {
            Object value = getResourceId(context, strRes[2], strRes[1]);
            // A missing class or field gives an empty array rather than null. An int field is an
            // array resource's id, whose values are read.
            resId = value == null ? new int[0]
                    : value instanceof Integer ? context.getResources().getIntArray((Integer) value) : (int[]) value;
        }
        return resId;
    }

    /**
     * Reads R.<type>.<name> by reflection on the R class in the app's package name. Returns null
     * when that class, inner class or field is not found. Errors are printed, not thrown.
     */
    private static Object getResourceId(Context context, String name, String type) {
        Object id = null;
        String packageName = context.getPackageName();
        Class rClass = null;
        try {

            rClass = Class.forName(packageName + ".R");
            Class[] innerClasses = rClass.getClasses();

            for (Class c : innerClasses) {
                if (c.getSimpleName().equals(type)) {
                    Field[] fields = c.getFields();
                    for (Field f : fields) {
                        if (f.getName().equals(name)) {
                            return f.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
