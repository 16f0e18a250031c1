/*
 * Runs an in-app purchase from login check to server delivery. purchase rejects logged-out users,
 * saves the purchase info and requests the third-party payment status. It then sends anonymous
 * unbound users through a guest upgrade, or opens Google Play billing directly or through a dialog
 * offering Google Play or a web recharge page. getSDKOrderId and requestSDKServerSendGoods post to
 * the store server to obtain an order id and to report a completed purchase. Both map result 1 to
 * onSuccess, any other result to onFailure(0, msg) and transport errors to onError(10001, ...).
 */
package com.lanrato.riversdk.ujoy.purchase.manager;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.UpdateDialog;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseAction;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.ujoy.constant.UjoySDKConstant;
import com.lanrato.riversdk.ujoy.purchase.dao.UjoyPurchaseDao;
import com.lanrato.riversdk.ujoy.purchase.view.UjoyThirdPaymentDialog;
import com.lanrato.riversdk.ujoy.utils.BusinessCallUtil;
import com.lanrato.riversdk.ujoy.utils.UjoyWebViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: Ujoy的支付管理实现类
 */
public class UjoyPurchaseManagerImpl extends PurchaseManager {
    public static final String TAG="UjoyPurchaseManagerImpl";

    /**
     * purchaseInfo must be non-null because it is logged before any check.
     */
    public static void purchase(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        LogHelper.i(TAG, "purchase info = " + purchaseInfo.toString());
        if(!UserInformation.getInstance().getLoginStatus()){
            LogHelper.w(TAG, "sqSDKInAppPurchase error msg = not login!");
            // A logged-out user gets result code 2 with a localized message, and nothing else is
            // done.
            Map<String, String> params = new HashMap<>();
            params.put("msg", activity.getString(ResourceUtils.getStringId(activity,"b1_toast_login_info")));
            callback.onResult(2, params);
            return;
        }
        // Runs on every call, including the re-entry from handleUserUpgrade after a successful
        // bind.
        savePurchaseInfo(activity,purchaseInfo);
        // The routing below reads whatever status the DAO holds at that moment; this request's
        // callbacks overwrite it with true or false when they fire.
        getThirdPaymentStatus(activity, purchaseInfo);
        PurchaseDao purchaseDao = UjoyPurchaseDao.getInstance();
        //先处理匿名用户支付，先走游客升级流程
        if(UserInformation.getInstance().getCurUserType() == UserType.ANYNOMOUS_TYPE && !UserInformation.getInstance().isBind()){
            // The upgrade-bill flag is set before the bind check. A successful bind calls purchase
            // again, and that call takes the else branch because isBind is then true.
            LogHelper.i(TAG, "sqSDKInAppPurchase userType:" + UserInformation.getInstance().getCurUserType() + " isBind:" + UserInformation.getInstance().isBind());
            purchaseDao.setUpgradeBill(activity, true);
            handleUserUpgrade(activity,purchaseInfo,callback);
        }else {
            // Only the exact value "googlePlay" with the third-party status false goes straight to
            // billing. For example, "googlePlay" with status true, or a missing (null) platform,
            // shows the chooser dialog.
            String publishPlatform = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform");
            boolean currentStatus = purchaseDao.getThridPaymentStatus(activity);
            if("googlePlay".equals(publishPlatform) && !currentStatus){
                openPurchaseActivity(activity,purchaseInfo);
            }else {
                LogHelper.i(TAG, "sqSDKInAppPurchase googlePlay:"+publishPlatform);
                showChooseRechargeModeDialog(activity, purchaseInfo, callback);
            }
        }
    }

    /**
     * @Description: 显示选择充值方式的dialog
     * @param activity
     * @param purchaseInfo 支付参数信息
     */
    private static void showChooseRechargeModeDialog(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback){
        LogHelper.i(TAG, "showChooseRechargeModeDialog");
        // Google Play opens billing. Third-party passes code 10007 and the close message to
        // setWebviewCallback before opening the RECHARGE web page. Cancel reports -1 with the
        // cancel text.
        UjoyThirdPaymentDialog thirdPaymentDialog = new UjoyThirdPaymentDialog(activity, new OnPurchaseAction() {
            @Override
            public void onGooglePlayPayment() {
                openPurchaseActivity(activity,purchaseInfo);
            }

            @Override
            public void onThridPayment() {
                String msg = activity.getString(ResourceUtils.getStringId(activity,"r1_thrid_payment_close"));
                setWebviewCallback(10007, msg, callback);
                UjoyWebViewUtil.openWebView(activity, WebViewUtil.WebType.RECHARGE,null);
            }


            @Override
            public void onCancel() {
                String cancelText = activity.getString(ResourceUtils.getStringId(activity,"b1_ujoy_cancel_text"));
                errorCallback(-1, cancelText, callback);
            }
        });
        thirdPaymentDialog.show();
    }

    /**
     * @Description: 获取充值模式接口，保存对应数据
     * @param purchaseInfo 支付参数信息
     */
    public static void getThirdPaymentStatus(final Activity activity, PurchaseInfo purchaseInfo){
        // Any success stores true and any failure or error stores false; the success payload
        // itself is never read.
        BusinessCallUtil.doGetThirdPaymentStatus(activity,purchaseInfo.getServerId(),purchaseInfo.getProductId(),
                purchaseInfo.getRoleId(),purchaseInfo.getRoleName(),purchaseInfo.getRoleLevel(),
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int code, JSONObject data) {
                        UjoyPurchaseDao.getInstance().setThridPaymentStatus(activity,true);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        UjoyPurchaseDao.getInstance().setThridPaymentStatus(activity,false);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        UjoyPurchaseDao.getInstance().setThridPaymentStatus(activity,false);
                    }
                });
    }

    /**
     * @Description: 处理游客升级
     * @param activity
     * @param purchaseInfo 支付参数信息
     * @param callback
     */
    private static void handleUserUpgrade(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback){
        // The outcome decides whether purchase resumes (bound), the upgrade dialog appears (code
        // 90001) or the error is passed to the caller's callback with the server's code.
        BusinessCallUtil.getUserBindStatus(activity, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                LogHelper.i(TAG, "sqSDKInAppPurchase bind success!");
                UserInformation.getInstance().setBind(true);
                // The bound account from the response is stored before purchase re-enters, so the
                // retry sees the user as bound.
                UserInformation.getInstance().setBinging_user(data.optString("BINDING_USER"));
                purchase(activity,purchaseInfo,callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.i(TAG, "sqSDKInAppPurchase bind failed!");
                // 90001 is the only failure code that leads to the upgrade dialog; every other
                // failure goes straight to errorCallback.
                if(code == 90001){
                    //获取升级控制的吐司信息，弹出升级界面
                    UserInformation.getInstance().setBind(false);
                    showUpgradeDialog(activity,callback);
                }else {
                    UjoyPurchaseManagerImpl.errorCallback(code, msg, callback);
                }
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.w(TAG, "sqSDKInAppPurchase request user bind info fail! net error="+msg);
                UjoyPurchaseManagerImpl.errorCallback(code, msg, callback);
            }
        });
    }

    /**
     * @Description: 游客升级弹窗方法
     * @param activity
     * @param callback
     */
    private static void showUpgradeDialog(final Activity activity, final SDKCallback callback){
        final String cancelText = activity.getString(ResourceUtils.getStringId(activity,"b1_ujoy_cancel_text"));
        final String comfirmText = activity.getString(ResourceUtils.getStringId(activity,"b1_ujoy_confirm_text"));
        activity.getString(ResourceUtils.getStringId(activity,"b1_upgrade_title_text"));
        String content = activity.getString(ResourceUtils.getStringId(activity, "b1_toast_upgrade_info"));
        OnBtnClickListener onBtnClickListener = new OnBtnClickListener(){
            @Override
            public void onConfirm() {
                // Confirm passes -1 and the cancel text to setWebviewCallback, then opens the
                // UPDATE web page; cancel reports -1 through errorCallback.
                setWebviewCallback(-1,cancelText,callback);
                UjoyWebViewUtil.openWebView(activity, WebViewUtil.WebType.UPDATE,null);
            }
            @Override
            public void onCancel() {
                errorCallback(-1, cancelText, callback);
            }
        };
        // The dialog is built against the given activity and shown at once, so the activity must
        // still be alive.
        UpdateDialog.Builder updateDialog = new UpdateDialog.Builder();
        updateDialog.setCancelText(cancelText)
                .setComfirmText(comfirmText)
                .setContent(content)
                .setOnBtnClickListener(onBtnClickListener)
                .build(activity)
                .show();
    }

    /**
     * 打开Google支付页面
     * @param activity 上下文
     * @param purchaseInfo 支付参数信息
     */
    private static void openPurchaseActivity(final Activity activity, PurchaseInfo purchaseInfo){
        // The GOOGLE_API_KEY config value is passed to the billing flow as its base64-encoded
        // public key, with the Ujoy purchase view path.
        String base64EncodedPublicKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");
        openGooglePlayPurchase(activity,base64EncodedPublicKey,UjoySDKConstant.PURCHASE_VIEW_PATH,purchaseInfo);
    }

    /**
     * @Description: 获取服务器订单号
     * @param activity
     * @param purchaseInfo
     * @param skuDetails 商品信息
     * @param callback
     */
    public static void getSDKOrderId(final Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetails, final ResultCallback<String> callback){
        LogHelper.d(TAG, "getOrderId skuDetails:"+skuDetails);
        // Currency and price come from the store SKU, not from purchaseInfo. The price is in
        // micros, so 0.99 becomes "990000".
        String localCurrency = skuDetails.getCurrencyCode();
        String localMoney = skuDetails.getPriceMicros();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String userId = UserInformation.getInstance().getUserId();
        String secretkey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String loginAccount  = UserInformation.getInstance().getLoginAccount();

        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        // Fields are joined in this fixed order with no separators, so reordering or adding one
        // changes the digest. Java string concatenation turns a null field into the text "null"
        // rather than failing.
        String signInfo = secretkey + gameId + purchaseInfo.getServerId()
                + loginAccount + purchaseInfo.getProductId()
                + purchaseInfo.getCpOrderId() + localMoney
                + localCurrency + timeStamp;
        String sign = MD5Util.getMd5(signInfo);
        // Only the digest is sent; the secret key stays out of the request. The same timeStamp
        // value is both signed and sent.
        Bundle requestBundle = new Bundle();
        requestBundle.putString("productId", purchaseInfo.getProductId());
        requestBundle.putString("serverId",purchaseInfo.getServerId());
        requestBundle.putString("roleId",purchaseInfo.getRoleId());
        requestBundle.putString("roleName",purchaseInfo.getRoleName());
        requestBundle.putString("roleLevel",purchaseInfo.getRoleLevel());
        requestBundle.putString("cpOrderId",purchaseInfo.getCpOrderId());
        requestBundle.putString("remark",purchaseInfo.getRemark());
        requestBundle.putString("loginAccount", loginAccount);
        requestBundle.putString("userId", userId);
        requestBundle.putString("localMoney", localMoney);
        requestBundle.putString("localCurrency", localCurrency);
        requestBundle.putString("sign", sign);
        requestBundle.putString("timeStamp", timeStamp);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("gameCode", gameCode);
        RequestEntity request = new RequestEntity(requestBundle);
        String getOrderIdURL = "https://store.example/google_play/submit";
        DoRequestUtil.getInstance().doPostRequest(activity, getOrderIdURL, request, false, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject t) {
                // With a null body, no callback is called.
                if (t != null) {
                    int result = t.optInt("result");
                    String msg = t.optString("msg");
                    // optInt returns 0 for a missing result, so a reply without that field counts
                    // as a failure.
                    if(result == 1){
                        JSONObject data = t.optJSONObject("data");
                        String orderId = data.optString("orderId");
                        // Success carries code 1 and the server's order id; for a missing orderId,
                        // optString yields an empty string.
                        callback.onSuccess(1,orderId);
                    }else{
                        callback.onFailure(0,msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorInfo) {
                // Every transport error is reported with the fixed code 10001 and the raw error
                // text.
                callback.onError(10001,errorInfo);
            }
        });
    }

    /**
     * @Description: 通知服务器充值结果
     * @param activity
     * @param purchase
     * @param request
     * @param callback
     */
    public static void requestSDKServerSendGoods(final Activity activity, final Purchase purchase, RequestEntity request, final ResultCallback<String> callback){
        LogHelper.d(TAG, "requestSDKServerSendGoods purchase:"+purchase);
        // The request body is built by the caller; this method only posts it and interprets the
        // reply.
        String gameServerCallBackURL = "https://store.example/google_play/callback";
        DoRequestUtil.getInstance().doPostRequest(activity, gameServerCallBackURL, request, false, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject t) {
                if (t != null) {
                    int result = t.optInt("result");
                    String msg = t.optString("msg");
                    if(result == 1){
                        // Success returns the purchased SKU rather than any id from the server
                        // reply.
                        callback.onSuccess(1,purchase.getSku());
                    }else{
                        callback.onFailure(0,msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorInfo) {
                if(callback != null){
                    // Transport errors again map to code 10001, here only when a callback was
                    // supplied.
                    callback.onError(10001,errorInfo);
                }
            }
        });
    }
}
