/*
 * Shows short toasts, either from literal text or from a string resource looked up by name through
 * ResourceUtils.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class ToastUtil {

    public static void toastByResName(Context context, String name) {
        toastByData(context, context.getString(ResourceUtils.getStringId(context, name)));
    }

    public static void toastByData(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
