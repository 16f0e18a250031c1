/*
 * Static shortcut that asks ADPlugin to upload install information again for the given type.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;

import com.lanrato.riversdk.core.ad.ADPlugin;

/**
 * SDK工具
 */
public class SDKUtil {

    /**
     * 按类型重新上报广告安装信息
     */
    public static void uploadADParams(Activity activity, String type) {
        ADPlugin.getInstance().uploadInstallInfo(activity, type);
    }
}
