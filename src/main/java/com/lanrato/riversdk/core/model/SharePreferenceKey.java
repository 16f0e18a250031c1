/*
 * Name of the shared preferences file and the key under which the stored device id is kept.
 */
package com.lanrato.riversdk.core.model;

/**
 * SharedPreferences的文件名与公用键名
 */
public class SharePreferenceKey {

    public static final String SP_NAME = "riversdk_sp";

    public static final String GPID = "GPID";
}
