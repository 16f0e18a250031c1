/*
 * Stand-in for Google Play billing's purchase record (the order the store returns after a paid
 * purchase: its original JSON, the store's signature and the developer payload).
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

/**
 * A paid purchase as the billing stand-in hands it back.
 */
public class Purchase {

    private final String mSku;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mDeveloperPayload;

    public Purchase(String sku, String originalJson, String signature, String developerPayload) {
        mSku = sku;
        mOriginalJson = originalJson;
        mSignature = signature;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase:" + mOriginalJson;
    }
}
