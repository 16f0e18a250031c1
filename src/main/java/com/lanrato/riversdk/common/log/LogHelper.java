/*
 * Thin static wrappers that pass a tag and a message straight to android.util.Log at info,
 * warning, error or debug level.
 */
package com.lanrato.riversdk.common.log;

import android.util.Log;

/**
 * SDK日志输出
 */
public class LogHelper {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
