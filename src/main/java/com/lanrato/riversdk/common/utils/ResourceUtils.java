/*
 * Resolves resource ids by name in the calling app's own package through getIdentifier, with one
 * wrapper for each resource type.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * 按名字查找资源id
 */
public class ResourceUtils {

    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type, and that 0 is handed
        // back unchanged, so ToastUtil.toastByResName would pass id 0 to getString.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }
}
