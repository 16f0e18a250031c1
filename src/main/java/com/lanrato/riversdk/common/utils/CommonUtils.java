/*
 * Small static helpers: the current time as a decimal string, a one-second throttle that shares
 * one static timestamp across all callers, and a check that an activity can still be used.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;

/**
 * 通用工具
 */
public class CommonUtils {

    /** 两次调用的最短间隔(毫秒) */
    private static final long FAST_CLICK_INTERVAL = 1000;
    private static long lastClickTime = 0;

    public static String getSystemTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * @return 距离上一次调用不足1秒时返回true
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        // The timestamp is stored even when a call counts as fast, so calls arriving every 900 ms
        // keep returning true; the first call returns false because lastClickTime starts at 0.
        lastClickTime = now;
        return fast;
    }

    public static boolean isValidActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
