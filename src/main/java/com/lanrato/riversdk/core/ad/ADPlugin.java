/*
 * Holds the signed install bundle handed over at SDK init and posts it to the address stored under
 * its "url" key, through a lazily created singleton. initAdSdk must run first: it stores the
 * bundle and sends the first report with no type. Later uploadInstallInfo calls resend the same
 * fields with an optional type added. Results are only logged and never reach the game.
 */
package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

/**
 * 广告统计：上报签名后的安装信息
 */
public class ADPlugin {

    public static final String TAG = "ADPlugin";

    /**
     * Double-checked locking; volatile makes the fully built instance visible to other threads.
     */
    private volatile static ADPlugin instance = null;

    private Bundle installBundle;

    private ADPlugin() {
    }

    public static ADPlugin getInstance() {
        if (instance == null) {
            synchronized (ADPlugin.class) {
                if (instance == null) {
                    instance = new ADPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * @param requestBundle 签名后的安装信息，"url"为上报地址
     */
    public void initAdSdk(Activity activity, DataMap sdkConfigMap, Bundle requestBundle) {
        // The bundle is kept as given and reused by every later report.
        installBundle = requestBundle;
        uploadInstallInfo(activity, null);
    }

    /**
     * 上报安装信息，type不为空时一并上报
     */
    public void uploadInstallInfo(Activity activity, String type) {
        if (installBundle == null) {
            LogHelper.w(TAG, "uploadInstallInfo before initAdSdk");
            return;
        }
        // Works on a copy, so removing url and adding type never change the stored bundle for
        // later reports.
        Bundle bundle = new Bundle(installBundle);
        String url = bundle.getString("url");
        // The url is the request address, not a field of the body.
        bundle.remove("url");
        if (type != null) {
            bundle.putString("type", type);
        }
        DoRequestUtil.getInstance().doPostRequest(activity, url, new RequestEntity(bundle), new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "uploadInstallInfo result = " + result);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "uploadInstallInfo error = " + msg);
            }
        });
    }
}
