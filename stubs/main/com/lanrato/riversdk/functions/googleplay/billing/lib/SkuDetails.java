/*
 * Stand-in for Google Play billing's product details (the local price and currency the store
 * shows for a product id).
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

/**
 * Local price of a product: currency code and price in micros (1/1,000,000 of the unit).
 */
public class SkuDetails {

    private final String mSku;
    private final String mCurrencyCode;
    private final String mPriceMicros;

    public SkuDetails(String sku, String currencyCode, String priceMicros) {
        mSku = sku;
        mCurrencyCode = currencyCode;
        mPriceMicros = priceMicros;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getPriceMicros() {
        return mPriceMicros;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mSku + " " + mPriceMicros + " " + mCurrencyCode;
    }
}
