/*
 * Drives login, registration and logout for the SDK and turns server replies into a result map for
 * the game. doAutoLoginAction reads the saved type and credentials from UjoyLoginDao;
 * doLoginAction checks input and network, then dispatches to normalLogin, directLogin or
 * facebookAuth, which chains into facebookLogin. Each flow sets the third-platform tag, signs its
 * fields with an MD5 over the values plus the configured secret, and posts to the abpassport host.
 * Replies pass through handleCallbackSuccess, which saves the profile and calls
 * loginSuccessCallback, or through loginFailedCallback and netErrorCallback, which either reopen
 * the login view or report back to the caller.
 */
package com.lanrato.riversdk.ujoy.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DeviceUUIDFactory;
import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.WelcomeToast;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.ujoy.constant.UjoySDKConstant;
import com.lanrato.riversdk.ujoy.constant.UjoyURLConstant;
import com.lanrato.riversdk.ujoy.login.dao.UjoyLoginDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every member is static, so the class keeps no per-instance state.
 */
public class UjoyLoginManagerImpl extends LoginManager {

    public static final String TAG = "UjoyLoginManagerImpl";

    /**
     * 自动登录判断逻辑
     */
    public static void doAutoLoginAction(final Activity activity, boolean isShowLoginView, ResultCallback<Map<String, String>> callback) {
        // Without the auto-login flag the login screen is opened and callback is never invoked
        // here; the screen takes over from that point.
        boolean canAutoLogin = canAutoLogin(activity);
        if (!canAutoLogin) {
            LogHelper.i(TAG, "doAutoLoginAction canAutoLogin=" + canAutoLogin);
            presentLoginView(activity);
        } else {
            String curUserTypeStr = UjoyLoginDao.getInstance().getUserType(activity);
            // Defaults to NULL_TYPE when nothing is stored, a type that doLoginAction's switch has
            // no case for.
            UserType curUserType = UserType.NULL_TYPE;
            if (StringVerifyUtil.isNotEmpty(curUserTypeStr)) {
                curUserType = UserType.toUserType(curUserTypeStr);
            }
            // The saved account and password are read even for anonymous or Facebook users; those
            // flows ignore them.
            String userName = UjoyLoginDao.getInstance().getLastLoginAccount(activity);
            String pwd = UjoyLoginDao.getInstance().getLastLoginPwd(activity);
            doLoginAction(activity, isShowLoginView, curUserType, userName, pwd, callback);
        }
    }

    public static void doLoginAction(final Activity activity, final boolean isShowLoginView, final UserType loginType, final String username, final String pwd, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "doLoginAction loginType = " + loginType + " username = " + username);
        // Only the password flow needs credentials; an empty name or password for it opens the
        // login screen instead of sending a request.
        if (UserType.NORMAL_TYPE == loginType && (StringVerifyUtil.isEmpty(username) || StringVerifyUtil.isEmpty(pwd))) {
            LogHelper.i(TAG, "doLoginAction the username or pwd is empty!");
            presentLoginView(activity);
        } else if (!NetUtil.hasNetwork(activity)) {
            String msg = activity.getString(ResourceUtils.getStringId(activity, "b1_network_error_notice"));
            // Code 10001 marks network trouble both here and in netErrorCallback, so callers can
            // handle the two alike.
            callback.onError(10001, msg);
        } else {
            // A type with no case, such as NULL_TYPE, makes no request and calls no callback.
            switch (loginType) {
                case NORMAL_TYPE: {
                    normalLogin(activity, isShowLoginView, username, pwd, callback);
                    break;
                }
                case ANYNOMOUS_TYPE: {
                    directLogin(activity, isShowLoginView, callback);
                    break;
                }
                case FACEBOOK_TYPE: {
                    facebookAuth(activity, isShowLoginView, callback);
                    break;
                }
            }
        }
    }

    /**
     * Registers a password account; the reply goes through the same handler as login with the view
     * flag false, so every failure returns to callback instead of reopening the login screen.
     */
    public static void doRegisterAction(final Activity activity, final String username, final String passwd, final ResultCallback<Map<String, String>> callback) {
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        StringBuffer str = new StringBuffer();
        // The sign input is username, password, game code, timestamp and secret in that order,
        // e.g. a, b, g, 1 and s hash the string "abg1s"; changing the order changes the hash.
        str.append(username).append(passwd).append(gameCode).append(timestamp).append(secretKey);
        String sign = MD5Util.getMd5(str.toString());

        Bundle requestBundle = new Bundle();
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("sign", sign);

        requestBundle.putString("loginName", username);
        requestBundle.putString("loginPwd", passwd);

        RequestEntity httpRequestEntity = new RequestEntity(requestBundle);

        String url = UjoyURLConstant.ABPASSPORT_SDK_HOST + UjoyURLConstant.REGISTER;
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, false, UserType.NORMAL_TYPE, username, passwd, result, callback);
            }

            @Override
            public void callbackError(String errorCode) {
                // Failed passport requests are reported with kind 2, while facebookAuth reports
                // Facebook SDK failures with kind 1.
                report(activity.getApplicationContext(), 2, UjoyURLConstant.REGISTER, errorCode);
                netErrorCallback(activity, false, errorCode, callback);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, true, netCallback);
    }

    public static synchronized void normalLogin(final Activity activity, final boolean isShowLoginView, final String username, final String password, final ResultCallback<Map<String, String>> callback) {
        // Tags the session's platform with the PTCODE config entry; the anonymous and Facebook
        // flows set "mac" and "fb" instead.
        UserInformation.getInstance().setThirdPlatform(SDKInformation.getInstance().getSdkConfigMap().getStringData("PTCODE"));

        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        StringBuffer str = new StringBuffer();
        str.append(username).append(password).append(gameCode).append(timestamp).append(secretKey);
        String sign = MD5Util.getMd5(str.toString());


        Bundle requestBundle = new Bundle();
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("loginName", username);
        requestBundle.putString("loginPwd", password);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("sign", sign);

        RequestEntity httpRequestEntity = new RequestEntity(requestBundle);

        String url = UjoyURLConstant.ABPASSPORT_SDK_HOST + UjoyURLConstant.LOGIN;
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // isShowLoginView is forwarded so a rejected attempt can reopen the login screen
                // rather than fail to the caller.
                handleCallbackSuccess(activity, isShowLoginView, UserType.NORMAL_TYPE, username, password, result, callback);
            }

            @Override
            public void callbackError(String errorCode) {
                report(activity.getApplicationContext(), 2, UjoyURLConstant.LOGIN, errorCode);
                netErrorCallback(activity, isShowLoginView, errorCode, callback);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, true, netCallback);
    }


    public static synchronized void directLogin(final Activity activity, final boolean isShowLoginView, final ResultCallback<Map<String, String>> loginCallback) {
        UserInformation.getInstance().setThirdPlatform("mac");

        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String gpid = SDKInformation.getInstance().getGpid();

        // With no GPID on record, a device UUID is generated and stored through UjoyLoginDao
        // before it is used.
        if (StringVerifyUtil.isEmpty(gpid)) {
            gpid = new DeviceUUIDFactory(activity).getDeviceUUID().toString();
            UjoyLoginDao.getInstance().setGPId(activity, gpid);
        }

        StringBuilder str = new StringBuilder();
        // The anonymous sign covers gpid, game code, timestamp and secret; no password takes part.
        str.append(gpid).append(gameCode).append(timestamp).append(secretKey);
        String sign = MD5Util.getMd5(str.toString());

        Bundle requestBundle = new Bundle();
        // The same identifier is sent as both loginId and gpid.
        requestBundle.putString("loginId", gpid);
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("gpid", gpid);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("sign", sign);

        RequestEntity httpRequestEntity = new RequestEntity(requestBundle);

        String url = UjoyURLConstant.ABPASSPORT_SDK_HOST + UjoyURLConstant.DIRECT_LOGIN;

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // No credentials exist here, so the profile update receives null username and
                // password.
                handleCallbackSuccess(activity, isShowLoginView, UserType.ANYNOMOUS_TYPE, null, null, result, loginCallback);
            }

            @Override
            public void callbackError(String errorCode) {
                report(activity.getApplicationContext(), 2, UjoyURLConstant.DIRECT_LOGIN, errorCode);
                netErrorCallback(activity, isShowLoginView, errorCode, loginCallback);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, true, netCallback);
    }


    public static synchronized void facebookAuth(final Activity activity, final boolean isShowLoginView, final ResultCallback<Map<String, String>> callBack) {
        // facebookLogin runs only after the Facebook SDK reports success, using the accessToken
        // entry of the returned bundle.
        FacebookWrapper.getInstance().facebookLogin(activity, false, 1, new FacebookWrapper.FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                String accessToken = bundle.getString("accessToken");
                // A fixed literal is used as businessToken; it is both sent and folded into the
                // sign, so the two must stay equal.
                String businessToken = "businessToken";
                facebookLogin(activity, isShowLoginView, accessToken, businessToken, callBack);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                // Empty Facebook error text is replaced by the generic network notice before it is
                // reported.
                if (StringVerifyUtil.isEmpty(errorMsg)) {
                    errorMsg = activity.getString(ResourceUtils.getStringId(activity, "b1_network_error_notice"));
                }
                report(activity.getApplicationContext(), 1, UjoyURLConstant.FACEBOOK_LOGIN, errorMsg);
                // 显示对应的失败
                callBack.onFailure(0, errorMsg);
            }

            @Override
            public void onCancel() {
                // 显示facebook登陆取消
                String msg = activity.getString(ResourceUtils.getStringId(activity, "b1_ujoy_cancel_text"));
                // Cancel yields -1 and a Facebook failure yields 0, both via onFailure, so callers
                // can tell them apart; neither path reopens the login view, whatever
                // isShowLoginView says.
                callBack.onFailure(-1, msg);
            }
        });
    }

    public static synchronized void facebookLogin(final Activity activity, final boolean isShowLoginView, String accessToken, String businessToken, final ResultCallback<Map<String, String>> callBack) {
        UserInformation.getInstance().setThirdPlatform("fb");

        String timestamp = CommonUtils.getSystemTimeMillis();
        String facebook_appid = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        StringBuffer str = new StringBuffer();
        // The Facebook sign covers app id, access token, business token, timestamp and secret;
        // game code is sent but not signed.
        str.append(facebook_appid).append(accessToken).append(businessToken).append(timestamp).append(secretKey);
        String sign = MD5Util.getMd5(str.toString());

        Bundle requestBundle = new Bundle();
        requestBundle.putString("accessToken", accessToken);
        requestBundle.putString("appId", facebook_appid);
        requestBundle.putString("businessToken", businessToken);
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("sign", sign);

        RequestEntity httpRequestEntity = new RequestEntity(requestBundle);
        String url = UjoyURLConstant.ABPASSPORT_SDK_HOST + UjoyURLConstant.FACEBOOK_LOGIN;
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, isShowLoginView, UserType.FACEBOOK_TYPE, null, null, result, callBack);
            }

            @Override
            public void callbackError(String errorCode) {
                report(activity.getApplicationContext(), 2, UjoyURLConstant.FACEBOOK_LOGIN, errorCode);
                netErrorCallback(activity, isShowLoginView, errorCode, callBack);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, true, netCallback);
    }


    public static void presentLoginView(final Activity activity) {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        // The login activity receives the view's class name through the IVIEW_CLASS_PATH extra.
        intent.putExtra("IVIEW_CLASS_PATH", UjoySDKConstant.LOGIN_VIEW_PATH);
        activity.startActivity(intent);
    }


    /**
     * 显示欢迎语
     *
     * @param activity
     */
    public static void showWelcomeToast(Activity activity) {
        WelcomeToast toast = new WelcomeToast(activity, "b1_sdk_dialog_welcome", "tvAccount");
        // Displays whatever login account UserInformation holds at call time.
        String welcomeMsg = UserInformation.getInstance().getLoginAccount();
        toast.show(welcomeMsg);
    }


    /**
     * 登出操作
     *
     * @param context
     * @param userType
     * @param callback
     */
    public static void logout(Context context, UserType userType, ResultCallback<Map<String, String>> callback) {
        // Only Facebook sessions are also signed out of the Facebook SDK.
        if (UserType.FACEBOOK_TYPE == userType) {
            FacebookWrapper.getInstance().logoutByFB();
        }
        // Memory and saved login data are cleared, the auto-login flag is turned off and the type
        // reset to NULL_TYPE, so the next doAutoLoginAction opens the login screen.
        UserInformation.getInstance().resetUserInformation();
        UjoyLoginDao.getInstance().clearRealtimeLoginData(context);
        // 设置自动登录标志位和用户类型
        UjoyLoginDao.getInstance().setAutoLoginFlag(context, false);
        UjoyLoginDao.getInstance().setUserType(context, UserType.NULL_TYPE);
        // Logout always reports success with code 1 and an empty map.
        callback.onSuccess(1, new HashMap<String, String>());
    }

    private static void handleCallbackSuccess(Activity activity, boolean isShowLoginView, UserType type, String username, String pwd, JSONObject response, ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, " handleCallbackSuccess isShowLoginView = " + isShowLoginView + " userType = " + type + " username = " + username + " result = " + (response == null ? "null" : response.toString()));
        // A null response triggers no callback at all.
        if (response != null) {
            // Result 1 means success; any other value, including a missing field that optInt reads
            // as 0, goes to loginFailedCallback with the server's msg.
            int code = response.optInt("result");
            String message = response.optString("msg");
            if (code == 1) {
                // The data object is saved to app storage and to memory before the caller is told
                // of success.
                JSONObject data = response.optJSONObject("data");
                // 更新账号信息至内存与本地
                UjoyLoginDao.getInstance().updateUserProfileInApps(activity, type, data);
                UjoyLoginDao.getInstance().updateUserProfileInMemory(activity, username, pwd, type);
                loginSuccessCallback(type, message, data, callback);
            } else {
                loginFailedCallback(activity, isShowLoginView, 0, message, callback);
            }
        }
    }


    /**
     * 登录成功回调
     *
     * @param userType
     * @param msg
     * @param content
     * @param callback
     */
    private static void loginSuccessCallback(UserType userType, String msg, JSONObject content, ResultCallback<Map<String, String>> callback) {
        // Builds the map handed to the game: ID becomes userId, GAME_TOKEN becomes sign and
        // TIMESTAMP becomes timeStamp, with missing keys giving empty strings, plus device type,
        // game code and the RiverSDK.PublishPlatform meta-data as channelId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userType", userType.toString());
        params.put("msg", msg);
        params.put("userId", content.optString("ID"));
        params.put("sign", content.optString("GAME_TOKEN"));
        params.put("timeStamp", content.optString("TIMESTAMP"));
        // 添加device值到params中
        params.put("device", SDKInformation.getInstance().getDeviceType());
        // 添加gamecode值到params中
        params.put("gameCode", SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE"));
        // 添加渠道值到params中
        params.put("channelId", SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));

        callback.onSuccess(1, params);
    }

    /**
     * 登录失败回调
     *
     * @param activity
     * @param isShowLoginView
     * @param code
     * @param msg
     * @param callback
     */
    private static void loginFailedCallback(Activity activity, boolean isShowLoginView, int code, String msg, ResultCallback<Map<String, String>> callback) {
        // With the view flag set, the message is shown as a toast and the login screen reopens;
        // the callback is not called in that branch.
        if (isShowLoginView) {
            ToastUtil.toastByData(activity, msg);
            presentLoginView(activity);
        } else {
            callback.onFailure(code, msg);
        }
    }

    /**
     * 网络异常错误回调
     *
     * @param activity
     * @param isShowLoginView
     * @param msg
     * @param callback
     */
    private static void netErrorCallback(Activity activity, boolean isShowLoginView, String msg, ResultCallback<Map<String, String>> callback) {
        // Same split as loginFailedCallback, but the caller path uses onError with 10001 and the
        // error code string as the message.
        if (isShowLoginView) {
            ToastUtil.toastByData(activity, msg);
            presentLoginView(activity);
        } else {
            callback.onError(10001, msg);
        }
    }


    /**
     * Auto-login depends only on the stored flag, which logout clears.
     */
    public static boolean canAutoLogin(Context context) {
        return UjoyLoginDao.getInstance().getAutoLoginFlag(context);
    }

    /**
     * The host activity must forward its results here so Facebook login results reach
     * FacebookWrapper.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        FacebookWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
