package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared purchase steps of the channels.
 */
public class PurchaseManager {

    public static final String TAG = "PurchaseManager";

    /** Keeps the server and role of the purchase (the recharge page reads them). */
    public static void savePurchaseInfo(Activity activity, PurchaseInfo purchaseInfo) {
        new PurchaseDao().savePurchaseInfo(activity.getApplicationContext(), purchaseInfo);
    }

    /** When the next web page closes, purchaseCallback answers code with {"msg": msg}. */
    public static void setWebviewCallback(final int code, final String msg, final SDKCallback purchaseCallback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, new ShowViewCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> params) {
                errorCallback(code, msg, purchaseCallback);
            }
        });
    }

    /** Answers callback with code and {"msg": msg}. */
    public static void errorCallback(int code, String msg, SDKCallback callback) {
        LogHelper.w(TAG, "errorCallback code = " + code + " msg = " + msg);
        if (callback != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("msg", msg);
            callback.onResult(code, params);
        }
    }

    /** Opens the Google Play purchase screen: SDKLoginActivity showing the view iviewClassPath. */
    public static void openGooglePlayPurchase(Activity activity, String key, String iviewClassPath, PurchaseInfo purchaseInfo) {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        intent.putExtra("IVIEW_CLASS_PATH", iviewClassPath);
        intent.putExtra("GOOGLE_API_KEY", key);
        intent.putExtra("PURCHASEINFO", purchaseInfo);
        activity.startActivity(intent);
    }
}
