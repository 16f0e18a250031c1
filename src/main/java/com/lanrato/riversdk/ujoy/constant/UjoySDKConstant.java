/*
 * Holds fixed values for the SDK: a storage root under the device's external storage directory,
 * the log tag, and the fully qualified class names of the login view, purchase view and web-view
 * JavaScript method class.
 */
package com.lanrato.riversdk.ujoy.constant;

import android.os.Environment;

/**
 * RiverSDK常量类
 */
public final class UjoySDKConstant {
    
    public static final String SDCARD_PATH =Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String ROOT_PATH = SDCARD_PATH + "/Android/data/ujoy";
    
    public static final String LOG_TAG = "RiverSDK_UJOY";
    
    /**
     * These names are passed as plain strings, for example presentLoginView puts LOGIN_VIEW_PATH
     * into the IVIEW_CLASS_PATH extra, so renaming such a class means updating the string here.
     */
    public static final String LOGIN_VIEW_PATH = "com.lanrato.riversdk.ujoy.login.view.UjoyLoginView";
    public static final String PURCHASE_VIEW_PATH = "com.lanrato.riversdk.ujoy.purchase.view.UjoyPurchaseView";
    public static final String WEBVIEW_JS_METHOD_PATH = "com.lanrato.riversdk.ujoy.model.UjoyJSMethod";
    
    public static final String FB_SECRETKEY = "YOUR_FB_SECRET_KEY";

}
