/*
 * Opens SDK web pages in WebViewActivity and builds their addresses. getUrl asks getParams for the
 * UjoyWebParamsWrapper map that matches the WebType, removes its "url" entry as the base address
 * and appends the remaining entries with the inherited parseMap2URL. openWebView sends the
 * finished address in an Intent together with the JavaScript bridge class path and the name of the
 * injected object. wrapperSessionRequestURL nests such an address as the forward target of a
 * passport login request signed with the MD5 token.
 */
package com.lanrato.riversdk.ujoy.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.ujoy.constant.UjoySDKConstant;
import com.lanrato.riversdk.ujoy.constant.UjoyURLConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc: 提供UjoyWebView的相关辅助类
 */
public class UjoyWebViewUtil extends WebViewUtil{

    public static final String TAG = UjoyWebViewUtil.class.getSimpleName();

    public static void openWebView(Activity activity, WebType type, Bundle args) {
        String url = getUrl(activity, type, args);
        // An empty address, from a type without a case or an empty map, is only logged and opens
        // nothing.
        openWebView(activity, url);
    }

    public static void openWebView(Activity activity, String url) {
        if (StringVerifyUtil.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
        } else {
            // The bridge class path, the JavaScript object name "sdkCtrl" and the address are the
            // only data this Intent hands to WebViewActivity.
            Intent intent = new Intent(activity, WebViewActivity.class);
            //Ujoy的WebViewJS交互方法在此类中实现
            intent.putExtra("JS_METHOD_CLASS_PATH", UjoySDKConstant.WEBVIEW_JS_METHOD_PATH);
            intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
            intent.putExtra("URL", url);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns null for any WebType value not listed below; getUrl turns null into an empty
     * address.
     */
    public static Map<String, Object> getParams(Activity activity, WebType type, Bundle args) {
        Map<String, Object> param = null;
        switch (type) {
            case FAQ:
                param = UjoyWebParamsWrapper.getFAQMap(activity);
                break;
            case RECHARGE:
                param = UjoyWebParamsWrapper.getRechargeMap(activity);
                break;
            case UPDATE:
                param = UjoyWebParamsWrapper.getUpdateMap(activity);
                break;
            case ACCOUNT:
                param = UjoyWebParamsWrapper.getUserCenterMap(activity);
                break;
            case AUTOCHAT:
                param = UjoyWebParamsWrapper.getAutoOnlineChatInfo(activity);
                break;
            case FIND_PWD:
                param = UjoyWebParamsWrapper.getRetrievePasswordMap();
                break;
            case CHATVIP :
                // CHATVIP uses the plain chat map with domain "4".
                param = UjoyWebParamsWrapper.getChatInfo(activity,"4");
                break;
            case SERVICE:
                param = UjoyWebParamsWrapper.getServiceMap();
                break;
            case PRIVACY:
                param = UjoyWebParamsWrapper.getPrivacyMap();
                break;
            default:
                break;
        }
        return param;
    }

    /**
     *
     * @param activity
     * @param type
     * @param args 暂时未用到
     * @return
     */
    public static String getUrl(Activity activity, WebType type, Bundle args) {
        // Stays empty when the map is null or empty, which makes openWebView skip the launch.
        String URL = "";
        Map<String, Object> param = getParams(activity, type, args);

        // 1、对转发参数进行url组装
        if (param != null && !param.isEmpty()) {
            // Removing "url" keeps the base address out of the query string; a map without it
            // makes remove return null and toString throw a NullPointerException.
            String url = param.remove("url").toString();
            URL = parseMap2URL(url, param);
        }

        // 2、返回组装后的url
        return URL;
    }

    /**
     * 根据不同的url类型拼接转发url
     *
     * @return 组装后的url
     */
    public static String wrapperSessionRequestURL(Activity activity, WebType type, Bundle param) {

        // The full page address for type, or empty if getParams had nothing; it becomes the
        // forward target below.
        String forwordURL = getUrl(activity, type, param);

        // 2、 对session重定向参数进行初始化
        // 获取提供商分配的通行证id
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String timestamp = CommonUtils.getSystemTimeMillis();
        // 获取提供商为产品各服分配的密钥
        String passortKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("PASSPORTKEY");
        // 获取获取游戏所属区
        String zone = UserInformation.getInstance().getAppLanguage();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String serverId = UserInformation.getInstance().getServerId();

        // Same MD5(account + timestamp + key) token as the wrapper maps; it is sent both as token
        // on the login request and as mtoken inside the forward address, with the matching
        // timestamp.
        String  token = MD5Util.getMd5(loginAccount+timestamp+passortKey);
        HashMap<String, Object> params = new HashMap<>();
        params.put("loginName", loginAccount);
        params.put("loginAccount", loginAccount);
        params.put("token", token);
        params.put("timeStamp", timestamp);
        params.put("zone", zone);
        params.put("gameId", gameId);
        params.put("serverId", serverId);


        String mobile = "1";

        // version is "0" below Android 5.0 (API 21) and "1" otherwise, e.g. an API 19 device sends
        // version=0 with apiLevel=19.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mobile = "0";
        }

        //forward参数
        HashMap<String, Object> forwardParams = new HashMap<>();
        forwardParams.put("mtimestamp", timestamp);
        forwardParams.put("mtoken", token);
        forwardParams.put("version", mobile);
        forwardParams.put("origin", "sdk");
        forwardParams.put("zone", zone);
        forwardParams.put("apiLevel", Build.VERSION.SDK_INT);
        forwardParams.put("gameId", gameId);
        forwardParams.put("serverId", serverId);
        //拼接forward
        String urlForward = WebViewUtil.parseMap2URL(forwordURL, forwardParams);
        params.put("forward", urlForward);

        /**
         * 3、对session重定向url参数进行组装
         */
        String sessionRedirectURL = "https://passport.game-portal.example/" + UjoyURLConstant.DIRLOGIN;
        sessionRedirectURL = WebViewUtil.parseMap2URL(sessionRedirectURL, params);

        /**
         * 4、返回sesson重定向url
         */
        return sessionRedirectURL;
    }
}
