/*
 * Runs a purchase as a chain of asynchronous steps, each one started from the previous step's
 * callback. Subclasses supply the two SDK-server calls. The base class owns the single IabHelper
 * that every step and doResupply use, so starting another purchase on the same presenter replaces
 * it. A failure at any step stops the chain and is passed to the caller's callback unchanged. A
 * delivery error that carries resupply data can be given to doResupply, which retries delivery
 * through ResupplyManager and shows a retry dialog when it fails.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.view.UpdateDialog;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabHelper;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * The Google Play purchase: billing set-up, product details, order id from the SDK server, the
 * purchase (order id as developer payload), delivery by the SDK server, consumption.
 */
public abstract class BasePurchasePresenter {

    public static final String TAG = "BasePurchasePresenter";

    /** Result of a purchase step. callbackInfo of onError, when not null, allows a resupply. */
    public interface PurchaseCallback {
        /**
         * On delivery success the map gets "productId" added to it, so implementations must pass a
         * mutable map.
         */
        void onSuccess(Map<String, Object> callbackInfo);

        /**
         * Used for billing responses other than OK and for server failures that need no resupply;
         * the chain ends here.
         */
        void onFailure(int code, String msg);

        /**
         * For doResupply to work, callbackInfo needs PURCHASE_INFO as a Purchase, RESUPPLY_URL as
         * a String and REQUESTENTITY as a RequestEntity.
         */
        void onError(int code, String msg, Map<String, Object> callbackInfo);
    }

    /**
     * Set only by startPurchase; consume and doResupply use it too, so they need startPurchase to
     * have run on this presenter first.
     */
    private IabHelper mHelper;

    /** Asks the SDK server for an order id; answers onSuccess with {"orderId": id}. */
    public abstract void requestSDKServerGetOrderId(Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetails,
                                                    PurchaseCallback callback);

    /** Asks the SDK server to deliver the paid purchase. */
    public abstract void requestSDKServerSendGoods(Activity activity, Purchase purchase, PurchaseCallback callback);

    /**
     * Entry point: creates a new helper with the key, replacing any helper from an earlier
     * purchase, and goes on to querySkuDetails only when set-up answers OK.
     */
    public void startPurchase(final Activity activity, String key, final PurchaseInfo purchaseInfo, final PurchaseCallback callback) {
        LogHelper.i(TAG, "startPurchase " + purchaseInfo);
        mHelper = new IabHelper(activity, key);
        mHelper.startSetup(new IabHelper.OnFinishedListener<Void>() {
            @Override
            public void onFinished(int response, String message, Void result) {
                // Any set-up response other than OK ends the purchase with onFailure, carrying the
                // billing code and message.
                if (response != IabHelper.BILLING_RESPONSE_RESULT_OK) {
                    callback.onFailure(response, message);
                    return;
                }
                querySkuDetails(activity, purchaseInfo, callback);
            }
        });
    }

    private void querySkuDetails(final Activity activity, final PurchaseInfo purchaseInfo, final PurchaseCallback callback) {
        // Looks up only the purchase's product id; the details found are handed to the subclass
        // for the order request.
        mHelper.querySkuDetails(purchaseInfo.getProductId(), new IabHelper.OnFinishedListener<SkuDetails>() {
            @Override
            public void onFinished(int response, String message, SkuDetails skuDetails) {
                if (response != IabHelper.BILLING_RESPONSE_RESULT_OK) {
                    callback.onFailure(response, message);
                    return;
                }
                // Server failures and errors pass straight through to the caller; only success
                // moves on, with the order id read from the reply's orderId entry.
                requestSDKServerGetOrderId(activity, purchaseInfo, skuDetails, new PurchaseCallback() {
                    @Override
                    public void onSuccess(Map<String, Object> info) {
                        // String.valueOf accepts any object stored under orderId, so the server
                        // reply may hold it as a number or a string.
                        launchPurchase(activity, purchaseInfo.getProductId(), String.valueOf(info.get("orderId")), callback);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onFailure(code, msg);
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> info) {
                        callback.onError(code, msg, info);
                    }
                });
            }
        });
    }

    private void launchPurchase(final Activity activity, String productId, String orderId, final PurchaseCallback callback) {
        // The order id goes to the purchase flow with the product id; a purchase cancelled or
        // refused by billing ends here with onFailure.
        mHelper.launchPurchaseFlow(activity, productId, orderId, new IabHelper.OnFinishedListener<Purchase>() {
            @Override
            public void onFinished(int response, String message, final Purchase purchase) {
                if (response != IabHelper.BILLING_RESPONSE_RESULT_OK) {
                    callback.onFailure(response, message);
                    return;
                }
                // Delivery is requested before consumption, so when the server fails, the purchase
                // has not been consumed yet when the error reaches the caller.
                requestSDKServerSendGoods(activity, purchase, new PurchaseCallback() {
                    @Override
                    public void onSuccess(Map<String, Object> info) {
                        // Consumption is started but not awaited; its outcome is only logged, and
                        // the caller hears of success straight away.
                        consume(purchase);
                        // Example: a delivered purchase of sku gem_100 reaches the caller as the
                        // server's info map plus productId=gem_100.
                        info.put("productId", purchase.getSku());
                        callback.onSuccess(info);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onFailure(code, msg);
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> info) {
                        callback.onError(code, msg, info);
                    }
                });
            }
        });
    }

    private void consume(Purchase purchase) {
        // A consume failure is only logged, and nothing here retries it.
        mHelper.consume(purchase, new IabHelper.OnFinishedListener<Purchase>() {
            @Override
            public void onFinished(int response, String message, Purchase result) {
                LogHelper.i(TAG, "consume " + response + " " + message);
            }
        });
    }

    /**
     * A paid purchase the server did not deliver: keeps it for resupply (so it can be consumed),
     * then re-sends it to its RESUPPLY_URL until delivered or the user turns to customer service.
     */
    public void doResupply(Activity activity, Map<String, Object> callbackInfo, PurchaseView view) {
        // The entries must have exactly these types; a missing PURCHASE_INFO makes getSku below
        // throw.
        Purchase purchase = (Purchase) callbackInfo.get("PURCHASE_INFO");
        // keep returns the id that every later resend call uses to find this stored request.
        String id = ResupplyManager.getInstance().keep(activity, (String) callbackInfo.get("RESUPPLY_URL"),
                (RequestEntity) callbackInfo.get("REQUESTENTITY"));
        // Consumed right after it is stored, so delivery from now on depends on the stored request
        // rather than on the purchase.
        consume(purchase);
        resupply(activity, id, purchase.getSku(), view);
    }

    private void resupply(final Activity activity, final String id, final String productId, final PurchaseView view) {
        // Read again on each attempt; the success path and the customer-service choice both report
        // through this same callback.
        final SDKCallback purchaseCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        ResupplyManager.getInstance().resend(activity, id, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String result) {
                // Success reports code 1 with the product id, for example {productId=gem_100}, and
                // then closes the activity if it is still valid.
                Map<String, String> params = new HashMap<String, String>();
                params.put("productId", productId);
                if (purchaseCallback != null) {
                    purchaseCallback.onResult(1, params);
                }
                if (CommonUtils.isValidActivity(activity)) {
                    activity.finish();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure and error both lead to the same retry dialog.
                onError(code, msg);
            }

            @Override
            public void onError(final int code, final String msg) {
                // Each retry calls resupply again with the same stored id, so the user can retry
                // any number of times.
                new UpdateDialog.Builder()
                        .setContent(activity.getString(ResourceUtils.getStringId(activity, "b1_resupply_fail_text")))
                        .setComfirmText(activity.getString(ResourceUtils.getStringId(activity, "b1_resupply_retry_text")))
                        .setCancelText(activity.getString(ResourceUtils.getStringId(activity, "b1_resupply_service_text")))
                        .setOnBtnClickListener(new OnBtnClickListener() {
                            @Override
                            public void onConfirm() {
                                resupply(activity, id, productId, view);
                            }

                            @Override
                            public void onCancel() {
                                // Reports the last code and message through the view and only then
                                // opens customer service.
                                view.errorCallback(code, msg, purchaseCallback);
                                view.onContactService();
                            }
                        })
                        .build(activity)
                        .show();
            }
        });
    }
}
