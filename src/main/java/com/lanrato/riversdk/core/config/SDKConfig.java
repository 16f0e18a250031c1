/*
 * Holds the SDK's fixed settings as public static final String fields: sign and passport keys,
 * product and game codes, and third-party app ids.
 */
package com.lanrato.riversdk.core.config;

/**
 * SDK内部配置表：由SDKInformation按字段名读入配置Map
 */
public class SDKConfig {

    public static final String SECRETKEY = "YOUR_SECRET_KEY";
    public static final String PRODUCTID = "1";
    public static final String GAMECODE = "ujoy";
    public static final String PTCODE = "ujoy";
    public static final String PASSPORTKEY = "YOUR_PASSPORT_KEY";
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
}
