/*
 * Asks the server whether a newer build of this app exists and, if so, shows a dialog whose button
 * opens the returned store URL. update() reads the installed versionCode, signs a request built
 * from the SDK config, posts it to url and compares the versionCode in the reply's data. Nothing
 * is returned to the caller; every other outcome is only logged.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

/**
 * 自更新检测：服务器版本比当前版本新时弹出更新提示
 */
public class UpdatePlugin {

    public static final String TAG = "UpdatePlugin";

    public static void update(final Activity activity, String url, final String title, final String message, final String button) {
        final int versionCode;
        try {
            // If the app's own package info can't be read, no request is sent at all.
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(TAG, "update no package info: " + e);
            return;
        }
        DataMap config = SDKInformation.getInstance().getSdkConfigMap();
        String gameId = config.getStringData("PRODUCTID");
        String gameCode = config.getStringData("GAMECODE");
        String timeStamp = CommonUtils.getSystemTimeMillis();
        // MD5 over gameId, gameCode, versionCode, timeStamp and the secret key, joined in that
        // order with no separator. The key goes into the signature only and is not put in the
        // bundle.
        String sign = MD5Util.getMd5(gameId + gameCode + versionCode + timeStamp + config.getStringData("SECRETKEY"));

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("packageName", activity.getPackageName());
        bundle.putString("versionCode", String.valueOf(versionCode));
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);

        DoRequestUtil.getInstance().doPostRequest(activity, url, new RequestEntity(bundle), new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                // A dialog needs result 1, a data object and a strictly greater versionCode. With
                // 12 installed, a server value of 12 only logs, while 13 shows the dialog. A
                // missing versionCode reads as 0 and so never counts as newer.
                if (result.optInt("result") != 1 || data == null || data.optInt("versionCode") <= versionCode) {
                    LogHelper.i(TAG, "update no newer version: " + result);
                    return;
                }
                final String storeUrl = data.optString("url");
                // The reply arrives later, so the activity is checked before a dialog is built on
                // it.
                if (CommonUtils.isValidActivity(activity)) {
                    // Not cancelable and with a single button, the dialog closes only through that
                    // button, which also opens storeUrl.
                    new AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                                }
                            })
                            .show();
                }
            }

            @Override
            public void callbackError(String msg) {
                // Network errors are only logged; the user sees nothing.
                LogHelper.e(TAG, "update error = " + msg);
            }
        });
    }
}
