/*
 * Implements the SDK's public entry points by overriding the base API and handing each call to the
 * login, purchase, web-view, share, ad and resupply helpers. Every login entry point, the purchase
 * and the Facebook image share first store the caller's SDKCallback in SDKCallbackInstance under a
 * type key. The worker results are then adapted back to that callback: success passes the result
 * map through, while failure and error both go to the inherited errorCallback. sqSDKInit loads the
 * SDKInformation configuration that initAdSdk, handleInit and the Facebook social center later
 * read, so it has to run before them. Views that need an account check the login status in
 * UserInformation and show only a toast when no user is logged in.
 */
package com.lanrato.riversdk.ujoy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.api.RiverSDKBaseApiImpl;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.facebook.share.FacebookShare;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.util.UpdatePlugin;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.ujoy.login.dao.UjoyLoginDao;
import com.lanrato.riversdk.ujoy.login.manager.UjoyLoginManagerImpl;
import com.lanrato.riversdk.ujoy.purchase.manager.UjoyPurchaseManagerImpl;
import com.lanrato.riversdk.ujoy.utils.BusinessCallUtil;
import com.lanrato.riversdk.ujoy.utils.UjoyWebViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UjoySDKApi extends RiverSDKBaseApiImpl {

    public static final String TAG = "UjoySDKApi";

    /**+
     * 初始化SDK
     *
     * 	1、准备内部配置表
     * 	2、准备用户信息
     * 	3、初始化Locale
     * 	4、自更新检测
     */
    @Override
    public void sqSDKInit(Activity activity, final SDKCallback callback) {
        // The order of steps matters: the config table is loaded before initAdSdk reads the config
        // map, and before handleInit receives the meta-data bundle. The user info is initialised
        // before it is cleared.
        LogHelper.i(TAG, "sqSDKInit");

        // 拿到SDK配置表
        SDKInformation.getInstance().init(activity, "com.lanrato.riversdk.core.config.SDKConfig");

        UserInformation.getInstance().init(activity);
        // 这里主要清理掉缓存的上一次登录成功的信息防止帐号已经清除，但程序没有被杀死，重新进入游戏还是处于登录状态的问题
        UserInformation.getInstance().clearInfo(activity.getApplicationContext());
        // 初始化语言Map
        initSDKLocale(activity);
        // 初始化广告SDK
        initAdSdk(activity, SDKInformation.getInstance().getSdkConfigMap());

        //初始化FaceBook
        FacebookWrapper.getInstance().initFacebookSDK(activity);

        // 自更新检测
        UpdatePlugin.update(activity, "https://sdk-passport.example/check_version",
                activity.getString(ResourceUtils.getStringId(activity, "b1_sdk_update_dialog_text")),
                activity.getString(ResourceUtils.getStringId(activity, "b1_sdk_update_message")),
                activity.getString(ResourceUtils.getStringId(activity, "b1_sdk_update_btn_text")));

        // handleInit is given the caller's callback after locale, ad, Facebook and update setup.
        // sqSDKInit does not call the callback itself, so the init result reaches the caller only
        // through the base class.
        super.handleInit(activity, "RiverSDK_UJOY", SDKInformation.getInstance().getMetaDataBundle(), callback);

        // Initialises the resupply manager that sqSDKReportServerCode later asks to show its
        // in-game resupply dialog.
        ResupplyManager.getInstance().init(activity);

    }

    /**
     * Builds the install-report request for the ad plugin. It holds a millisecond timestamp, the
     * product id and game code from the config map, the target URL, and a sign made from those
     * values plus the secret key.
     */
    private void initAdSdk(Activity activity, DataMap sdkConfigMap){
        String install_url = "https://sdk-passport.example/installInfo";
        // The timestamp is read once and the same string goes into both the sign and the bundle.
        // Reading the clock twice could make the two values differ.
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secretKey = sdkConfigMap.getStringData("SECRETKEY");
        String gameId = sdkConfigMap.getStringData("PRODUCTID");
        String gameCode = sdkConfigMap.getStringData("GAMECODE");
        // The sign is the MD5 of the four strings joined with no separator, in the order gameId,
        // gameCode, timeStamp, secretKey. For example, gameId "7", gameCode "ab", timeStamp "1000"
        // and key "k" hash the string "7ab1000k". Changing the order or adding a separator changes
        // the digest.
        String encryptionSign = MD5Util.getMd5(gameId
                + gameCode
                + timeStamp
                + secretKey);

        Bundle requestBundle = new Bundle();
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("timeStamp", timeStamp);
        requestBundle.putString("gameCode", gameCode);
        // Only the sign goes into the bundle; the secret key itself is not added to the request.
        requestBundle.putString("sign", encryptionSign);
        requestBundle.putString("url", install_url);

        ADPlugin.getInstance().initAdSdk(activity, sdkConfigMap,requestBundle);
    }

    /**+
     * Ujoy自动登录
     * 	如果登录成功，显示欢迎提示Toast
     */
    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKAutoLogin");

        // 缓存当前的Callback至SDKCallbackInstance中
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);

        // The true argument is the same one login() passes. On success the welcome toast is shown
        // before the caller gets the result map unchanged, so the toast appears even if the
        // caller's callback throws.
        UjoyLoginManagerImpl.doAutoLoginAction(activity, true, new ResultCallback<Map<String, String>>() {

            @Override
            public void onSuccess(int resultCode, Map<String, String> resultParam) {
                LogHelper.i(TAG, "sqSDKAutoLogin success!");

                // 登录成功的toast
                UjoyLoginManagerImpl.showWelcomeToast(activity);

                // 回调
                callback.onResult(resultCode, resultParam);
            }

            // Failure and error are handled the same way: each forwards its own code and message
            // to errorCallback and differs only in log level.
            @Override
            public void onFailure(int resultCode, String message) {
                LogHelper.w(TAG, "sqSDKAutoLogin fail statusCode=" + resultCode + " errorMsg=" + message);
                errorCallback(resultCode, message, callback);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "sqSDKAutoLogin error statusCode=" + statusCode + " errorMsg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }

        });

    }

    /**+
     * Ujoy游客登录
     * 	以游客登录类型执行Ujoy登录
     */
    @Override
    public void sqSDKGuestLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKGuestLogin");

        // 缓存当前的Callback至SDKCallbackInstance中
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);

        // Guest and Facebook login share this helper and differ only in the UserType passed to it.
        login(activity, UserType.ANYNOMOUS_TYPE, callback);
    }

    /**+
     * Facebook登录
     * 	以Facebook登录类型执行Ujoy登录
     */
    @Override
    public void sqSDKFacebookLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFacebookLogin");

        // 缓存当前的Callback至SDKCallbackInstance中
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);

        login(activity, UserType.FACEBOOK_TYPE, callback);
    }

    /**+
     * Ujoy登录界面
     * 	启动登录界面即可
     */
    @Override
    public void sqSDKPresentLoginView(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKPresentLoginView");

        // 缓存当前的Callback至SDKCallbackInstance中
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);

        // Only the login screen is started here. Its result arrives later through the LOGIN
        // callback stored just above, because presentLoginView is given no callback.
        UjoyLoginManagerImpl.presentLoginView(activity);
    }

    /**
     * 登录
     * @param activity
     * @param type
     * @param callback
     */
    private void login(final Activity activity, final UserType type, final SDKCallback callback) {
        // Shared by guest and Facebook login. The type is written into each log line so the two
        // flows can be told apart, and the two string arguments are always empty here.
        UjoyLoginManagerImpl.doLoginAction(activity, true, type, "", "", new ResultCallback<Map<String, String>>() {

            @Override
            public void onSuccess(int resultCode, Map<String, String> resultParam) {
                LogHelper.i(TAG, "login success! type = " + type.name());

                // 登录成功的toast
                UjoyLoginManagerImpl.showWelcomeToast(activity);

                // 回调
                callback.onResult(resultCode, resultParam);

                // Closes the login screen only when the login was started from SDKLoginActivity,
                // and only after the caller's callback has run. For any other activity nothing is
                // finished, and a null activity fails the instanceof check as well.
                if (null != activity && activity instanceof SDKLoginActivity) {
                    activity.finish();
                }
            }

            // A failed login leaves any SDKLoginActivity open, so the user can retry from the same
            // screen.
            @Override
            public void onFailure(int resultCode, String message) {
                LogHelper.w(TAG, "login fail! "+ "type = " + type.name() + "statusCode = "+ resultCode + " errorMsg=" + message);
                errorCallback(resultCode, message, callback);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "login error! "+ "type = " + type.name() + " errorMsg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }
        });

    }

    /**+
     * 上报游戏服、角色信息
     */
    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
        // Role info is cached locally first, with an empty fifth argument, and then reported. The
        // report has no caller callback, so its outcome is only logged. The resupply dialog
        // request comes after and outside the report callbacks, so it does not depend on whether
        // the report succeeds.
        LogHelper.i(TAG, "sqSDKReportServerCode serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);

        // 缓存游戏服、角色信息
        UjoyLoginDao.getInstance().saveRoleInfo(activity, serverCode, roleId, roleName, "");

        // 上报游戏服、角色信息至Ujoy后台
        BusinessCallUtil.reportServerCodeAndRoleInfo(activity, serverCode, roleId, roleName, new ResultCallback<JSONObject>() {

            // All three outcomes of the report are only logged and are never passed back to the
            // game.
            @Override
            public void onSuccess(int resultCode, JSONObject resultParam) {
                LogHelper.e(TAG, "sqSDKReportServerCode onSuccess");
            }

            @Override
            public void onFailure(int resultCode, String message) {
                LogHelper.w(TAG, "sqSDKReportServerCode onFailure statusCode = " + resultCode + "errorMsg = " + message);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "sqSDKReportServerCode onError errorMsg = " + errorMsg);

            }
        });

        // 补发游戏内商品
        ResupplyManager.getInstance().showReInGameResupplyDialog(activity);
    }

    /**+
     * Ujoy用户中心接口
     */
    @Override
    public void sqSDKPresentUserCenterView(final Activity activity, final ShowViewCallback callback) {
        LogHelper.i(TAG, "sqSDKPresentUserCenterView");

        // Without a login only a toast is shown. The ShowViewCallback is then neither stored nor
        // called.
        if(!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "b1_toast_login_info");
        }else {
            // 缓存callback
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);

            // 直接请求webview
            UjoyWebViewUtil.openWebView(activity, WebViewUtil.WebType.ACCOUNT, null);
        }
    }

    /**+
     * Ujoy在线聊天接口，在外部浏览器中打开
     */
    @Override
    public void sqSDKPresentOnlineChatView(final Activity activity) {
        LogHelper.i(TAG, "sqSDKPresentOnlineChatView");

        // Unlike the user center, this opens an external browser and stores no callback. The
        // session URL is built only for a logged-in user.
        if(!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "b1_toast_login_info");
        }else {
            // 拼装带session的请求参数
            String session_url = UjoyWebViewUtil.wrapperSessionRequestURL(activity, WebViewUtil.WebType.AUTOCHAT, null);

            // 打开外部浏览器
            UjoyWebViewUtil.openBrowser(activity, session_url);
        }
    }

    /**+
     * Ujoy FAQ，在外部浏览器中打开
     */
    @Override
    public void sqSDKPresentFAQView(final Activity activity, final ShowViewCallback callback) {
        LogHelper.i(TAG, "sqSDKPresentOnlineChatView");

        // Same flow as online chat, differing only in the FAQ web type used to build the session
        // URL.
        if(!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "b1_toast_login_info");
        }else {
            // 拼装带session的请求参数
            String session_url = UjoyWebViewUtil.wrapperSessionRequestURL(activity, WebViewUtil.WebType.FAQ, null);

            // 打开外部浏览器
            UjoyWebViewUtil.openBrowser(activity, session_url);
        }

    }

    /**+
     * 应用内购买
     */
    @Override
    public void sqSDKInAppPurchase(final Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId,
                                   String cpOrderId, String remark, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInAppPurchase roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " remark=" + remark);

        // A fast repeat tap returns before the callback is stored. The earlier PURCHASE callback
        // therefore stays in SDKCallbackInstance, and the new callback receives no result.
        if (CommonUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }

        // 缓存当前的Callback至SDKCallbackInstance中
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback);

        // The constructor takes roleId, roleName, roleLevel, serverId, productId, cpOrderId,
        // remark in this order, which differs from this method's parameter order. Swapping two of
        // these strings would not be caught by the compiler.
        PurchaseInfo info = new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark);

        UjoyPurchaseManagerImpl.purchase(activity, info, callback);
    }

    /**+
     * Ujoy登出
     */
    @Override
    public void sqSDKLogout(Context context, final SDKCallback callback) {
        // The user type is read before logout starts, so the manager is told which kind of account
        // is signing out, such as ANYNOMOUS_TYPE or FACEBOOK_TYPE.
        UserType userType = UserInformation.getInstance().getCurUserType();
        LogHelper.i(TAG, "sqSDKLogout userType = " + userType);

        // Unlike the login calls, logout does not store its callback in SDKCallbackInstance. The
        // result reaches the caller only through this adapter.
        UjoyLoginManagerImpl.logout(context, userType, new ResultCallback<Map<String, String>>() {

            @Override
            public void onSuccess(int resultCode, Map<String, String> resultParam) {
                LogHelper.i(TAG, "sqSDKLogout success!");
                callback.onResult(resultCode, resultParam);
            }

            @Override
            public void onFailure(int resultCode, String message) {
                LogHelper.w(TAG, "sqSDKLogout fail! msg=" + message);
                errorCallback(resultCode, message, callback);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "sqSDKLogout error! msg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }
        });
    }

    @Override
    public void sqSDKFacebookShare(Activity activity, String id, String serverId, String roleId, String roleName, String path, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFacebookShare id=" + id + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " path=" + path);

        // 缓存当前的Callback至SDKCallbackInstance中
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SHARE, callback);

        // FacebookShare is initialised again with the host and key on every share, right before
        // facebookShareWithImage. Each share therefore runs with these parameters, even if the
        // share helper was initialised elsewhere with others.
        Bundle paramsBundle = new Bundle();
        paramsBundle.putString("FBSOCIAL_APP_HOST", "https://social-apps.example/");
        paramsBundle.putString("SECRETKEY", "YOUR_SECRET_KEY");
        FacebookShare.getInstance().init(paramsBundle);

        FacebookShare.getInstance().facebookShareWithImage(activity, id, serverId, roleId, roleName, path, new FacebookShare.ShareCallback() {

            @Override
            public void onFinished(int resultCode, String msg) {
                // The share result carries only a message, so it is wrapped in a one-entry map
                // under "msg" with resultCode passed through unchanged. Success and failure both
                // arrive here and reach the caller the same way, not through errorCallback.
                Map<String, String> resultParams = new HashMap<String, String>();
                resultParams.put("msg", msg);

                callback.onResult(resultCode, resultParams);
            }
        });
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName) {
        LogHelper.i(TAG, "sqSDKPresentFacebookSocialCenter serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);

        if(!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "b1_toast_login_info");
        }else {
            // paramsBundle carries the role and the Facebook app id read from the config map
            // loaded in sqSDKInit. requestBundle carries the same host and key pair that the image
            // share passes to FacebookShare.
            Bundle paramsBundle = new Bundle();
            paramsBundle.putString("serverId", serverId);
            paramsBundle.putString("roleId", roleId);
            paramsBundle.putString("roleName", roleName);
            paramsBundle.putString("appId", SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID"));

            Bundle requestBundle = new Bundle();
            requestBundle.putString("FBSOCIAL_APP_HOST", "https://social-apps.example/");
            requestBundle.putString("SECRETKEY", "YOUR_SECRET_KEY");

            // The extra names PARAMS_BUNDLE and REQUEST_BUNDLE are the keys the started activity
            // must use to read the two bundles back.
            Intent intent = new Intent(activity, FacebookSocialActivity.class);
            intent.putExtra("PARAMS_BUNDLE", paramsBundle);
            intent.putExtra("REQUEST_BUNDLE", requestBundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 通过第三方app分享一个link
     */
    @Override
    public void sqSDKShareLink(Activity activity, String title, String message,
                               String shareUrl, SocialType socialType, SDKCallback callback) {

        LogHelper.i(TAG, "sqSDKShareLink shareUrl"+ shareUrl + " socialType=" + socialType);
        // shareToSocialApp takes socialType before shareUrl, the reverse of this method's
        // parameter order. The callback is handed on directly without being stored.
        SocialShareManager.getInstance().shareToSocialApp(activity, title, message, socialType, shareUrl, callback);
    }

    /**
     * 用于获取Facebook该APP中游戏的好友信息
     */
    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFBInGameFriendInfo");

        // Both Facebook friend calls forward the caller's callback unchanged to SocialShareManager
        // and do not check the login status first.
        SocialShareManager.getInstance().getFBFriendInfo(activity, callback);

    }

    /**
     * 发送Facebook好友邀请
     */
    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title,
                                     String message, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInviteFBFriends title="+ title + " message=" + message);

        SocialShareManager.getInstance().inviteFBFriends(activity, title, message, callback);

    }

    /**
     * 获取DeepLink数据
     */
    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent,
                                     final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKGetDeepLinkData");
        // Adapts ResultCallback to SDKCallback. On success the map passes through unchanged, while
        // failure and error both go to errorCallback with their own code and message.
        SocialShareManager.getInstance().getDeepLinkData(activity, intent, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int resultCode, Map<String, String> resultParam) {
                callback.onResult(resultCode, resultParam);
            }

            @Override
            public void onFailure(int resultCode, String message) {
                errorCallback(resultCode, message, callback);
            }

            @Override
            public void onError(int errorCode, String msg) {
                errorCallback(errorCode, msg, callback);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result reaches both the base class and the login manager, in that order,
        // and neither call is filtered by requestCode here.
        super.onActivityResult(activity, requestCode, resultCode, data);

        UjoyLoginManagerImpl.onActivityResult(activity, requestCode, resultCode, data);
    }
}
