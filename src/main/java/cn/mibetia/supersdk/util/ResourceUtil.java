package cn.mibetia.supersdk.util;

import android.content.Context;

public class ResourceUtil {

    public static int getStyleId(Context context, String name) {
        // Returns 0 when the app package has no style with that name.
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
}
