package com.lanrato.riversdk.core.purchase.callback;

/**
 * The user's choice in the payment chooser.
 */
public interface OnPurchaseAction {

    void onGooglePlayPayment();

    void onThridPayment();

    void onCancel();
}
