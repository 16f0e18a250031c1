/*
 * Stand-in for the Google Play in-app billing helper (set-up, product details, purchase flow,
 * consumption). There is no store here: every purchase ends unpaid (IABHELPER_USER_CANCELLED) unless a test's
 * own call to setPaid(true) lets the next purchases be paid.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Billing helper: each step answers its listener at once with a response code (BILLING_RESPONSE_RESULT_OK
 * on success) and a message.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /** Whether the stand-in store takes payment; only a test sets it. */
    private static volatile boolean sPaid = false;

    /** Answer of one billing step. */
    public interface OnFinishedListener<T> {
        void onFinished(int response, String message, T result);
    }

    private final Context mContext;

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
    }

    /** For tests only: lets the stand-in store take payment (true) or not (false). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public void startSetup(OnFinishedListener<Void> listener) {
        listener.onFinished(BILLING_RESPONSE_RESULT_OK, "Setup successful.", null);
    }

    public void querySkuDetails(String sku, OnFinishedListener<SkuDetails> listener) {
        listener.onFinished(BILLING_RESPONSE_RESULT_OK, "OK", new SkuDetails(sku, "USD", "990000"));
    }

    /** Buys sku, carrying the developer payload; unpaid unless setPaid(true). */
    public void launchPurchaseFlow(Activity activity, String sku, String developerPayload,
                                   OnFinishedListener<Purchase> listener) {
        if (!sPaid) {
            listener.onFinished(IABHELPER_USER_CANCELLED, "Purchase not paid.", null);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", mContext.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onFinished(BILLING_RESPONSE_RESULT_OK, "Success",
                new Purchase(sku, json.toString(), "stand-in-signature", developerPayload));
    }

    public void consume(Purchase purchase, OnFinishedListener<Purchase> listener) {
        listener.onFinished(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku(), purchase);
    }
}
