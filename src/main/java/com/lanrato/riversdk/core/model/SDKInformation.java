/*
 * Process-wide singleton that holds two string tables and answers questions about the device. init
 * reads every public static field of the named config class into one table and the app manifest's
 * meta-data into the other. A failure in either step is logged, not thrown. getGpid and getNetType
 * use the context stored by init, so init must run before them. The locale getters need no
 * context.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.NetUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

/**
 * SDK配置信息：内部配置表、manifest的meta-data与设备信息
 */
public class SDKInformation {

    public static final String TAG = "SDKInformation";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static SDKInformation instance = null;

    private Context mContext;
    /**
     * Each value is String.valueOf of the field, so a null field is stored as the text "null".
     */
    private final DataMap sdkConfigMap = new DataMap();
    private final DataMap metaDataBundle = new DataMap();

    private SDKInformation() {
    }

    public static SDKInformation getInstance() {
        if (instance == null) {
            synchronized (SDKInformation.class) {
                if (instance == null) {
                    instance = new SDKInformation();
                }
            }
        }
        return instance;
    }

    /**
     * 读入配置表类的静态字段与应用的meta-data
     */
    public void init(Context context, String configClassName) {
        // The application context is stored, so the singleton outlives any activity without
        // keeping a reference to it.
        mContext = context.getApplicationContext();
        try {
            // getFields returns only public fields, including inherited ones; the static check
            // drops instance fields, for which get(null) would throw.
            for (Field field : Class.forName(configClassName).getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    // Calling init again overwrites keys with the same name but never removes old
                    // keys.
                    sdkConfigMap.put(field.getName(), String.valueOf(field.get(null)));
                }
            }
        } catch (Exception e) {
            // One failing field stops the rest of the loop, but the fields already copied stay in
            // the map.
            LogHelper.e(TAG, "init config " + configClassName + " fail: " + e);
        }
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // An app without meta-data has a null Bundle, which leaves this table empty.
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    metaDataBundle.put(key, String.valueOf(metaData.get(key)));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(TAG, "init meta-data fail: " + e);
        }
    }

    public DataMap getSdkConfigMap() {
        return sdkConfigMap;
    }

    public DataMap getMetaDataBundle() {
        return metaDataBundle;
    }

    /**
     * @return 本地保存的设备id，没有时返回""
     */
    public String getGpid() {
        return mContext.getSharedPreferences(SharePreferenceKey.SP_NAME, Context.MODE_PRIVATE).getString(SharePreferenceKey.GPID, "");
    }

    public String getDeviceType() {
        return "android";
    }

    public String getNetType() {
        NetworkInfo info = NetUtil.getActiveNetwork(mContext);
        // No active network, or one that is not connected, gives "none"; any connected type other
        // than Wi-Fi is reported as "mobile".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == android.net.ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
