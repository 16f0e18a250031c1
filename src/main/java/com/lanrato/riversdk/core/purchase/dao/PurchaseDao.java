package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.model.SharePreferenceKey;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * Purchase state kept in the SDK's SharedPreferences: upgrade-bill flag, third-payment status and
 * the server and role of the last purchase.
 */
public class PurchaseDao {

    public static final String TAG = "PurchaseDao";

    private static final String UPGRADE_BILL = "PURCHASE_UPGRADE_BILL";
    private static final String THIRD_PAYMENT_STATUS = "PURCHASE_THIRD_PAYMENT_STATUS";
    private static final String SERVER_ID = "PURCHASE_SERVER_ID";
    private static final String ROLE_ID = "PURCHASE_ROLE_ID";
    private static final String ROLE_NAME = "PURCHASE_ROLE_NAME";
    private static final String ROLE_LEVEL = "PURCHASE_ROLE_LEVEL";

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SharePreferenceKey.SP_NAME, Context.MODE_PRIVATE);
    }

    /** Marks that a guest's purchase went to the account upgrade first. */
    public void setUpgradeBill(Context context, boolean upgradeBill) {
        sp(context).edit().putBoolean(UPGRADE_BILL, upgradeBill).apply();
    }

    /** Whether the server last said third payment is open. */
    public boolean getThridPaymentStatus(Context context) {
        return sp(context).getBoolean(THIRD_PAYMENT_STATUS, false);
    }

    public void setThridPaymentStatus(Context context, boolean open) {
        sp(context).edit().putBoolean(THIRD_PAYMENT_STATUS, open).apply();
    }

    /** Keeps the server and role the purchase is for. */
    public void savePurchaseInfo(Context context, PurchaseInfo info) {
        sp(context).edit()
                .putString(SERVER_ID, info.getServerId())
                .putString(ROLE_ID, info.getRoleId())
                .putString(ROLE_NAME, info.getRoleName())
                .putString(ROLE_LEVEL, info.getRoleLevel())
                .apply();
    }

    public String getServerId(Context context) {
        return sp(context).getString(SERVER_ID, "");
    }

    public String getRoleId(Context context) {
        return sp(context).getString(ROLE_ID, "");
    }

    public String getRoleName(Context context) {
        return sp(context).getString(ROLE_NAME, "");
    }

    public String getRoleLevel(Context context) {
        return sp(context).getString(ROLE_LEVEL, "");
    }
}
