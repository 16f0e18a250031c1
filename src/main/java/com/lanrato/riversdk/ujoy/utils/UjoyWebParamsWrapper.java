/*
 * Builds the parameter maps that become addresses of SDK web pages: support chat, FAQ, customer
 * service, the recharge store, the account center, the bind page and three static pages. Each
 * getter reads the current user, role and server from the UserInformation singleton and product
 * codes and keys from the SDKInformation config map. It puts the page's base address under the key
 * "url", which getUrl removes before appending the other entries as query parameters. The update,
 * account and recharge getters first build a nested forward address with its own parameters, then
 * wrap it in a passport login request signed with an MD5 of account, timestamp and passport key.
 */
package com.lanrato.riversdk.ujoy.utils;

import android.app.Activity;
import android.os.Build;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.ujoy.constant.UjoyURLConstant;
import com.lanrato.riversdk.ujoy.purchase.dao.UjoyPurchaseDao;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc: 此类实现扩充的组装url参数的各种方式
 */
public class UjoyWebParamsWrapper {

    public static final String TAG = "UjoyWebParamsWrapper";

    /**
     * Value sent as the "origin" parameter by the auto-chat, FAQ and recharge maps; getUpdateMap
     * and UjoyWebViewUtil write the same literal directly.
     */
    public static final String ORIGIN = "sdk";

    /**
     * 组装进入客服聊天webview的url参数
     * @param activity
     * @return
     */
    public static Map<String,Object> getChatInfo(Activity activity, String domain){
        //设置url中的参数
        String loginAccount = UserInformation.getInstance().getLoginAccount();

        // Values are read straight from the singletons with no null check, so a missing account or
        // server id is stored as a null map value and handed on as is.
        String severCode = UserInformation.getInstance().getServerId();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        Map<String,Object> params = new HashMap<>();
        params.put("url", "https://chat.support-desk.example/v2/");
        params.put("loginAccount",loginAccount);
        params.put("gameId", gameId);
        params.put("serverId", severCode);
        // domain is whatever the caller passes; getParams passes "4" for the CHATVIP type.
        params.put("domain", domain);
        params.put("sdkToken", "android-app");
        params.put("sdkTokenData", activity.getPackageName() + "/http/www.game-site.example/kfchat");
        return params;

    }


    /**
     * Like getChatInfo but with a fixed domain of "3", the app language, origin and a signed
     * token, so the chat server can recompute the token from the account, the timestamp sent
     * alongside and the key it holds.
     */
    public static Map<String,Object> getAutoOnlineChatInfo(Activity activity){
        //设置url中的参数
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String serverCode = UserInformation.getInstance().getServerId();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        //时间戳，有效期几分钟内
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String appLanguage = UserInformation.getInstance().getAppLanguage();
        //密钥，客服系统上配置
        String passortKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("PASSPORTKEY");
        // Concatenation order matters: account "u1", time "12345" and key "k" hash the string
        // "u112345k"; any other order gives a different token.
        String token = MD5Util.getMd5(loginAccount + timeStamp + passortKey);
        Map<String,Object> params = new HashMap<>();
        params.put("url", "https://chat.support-desk.example/v2/");
        params.put("loginAccount",loginAccount);
        params.put("lang",appLanguage);
        params.put("gameId", gameId);
        params.put("domain","3");
        params.put("sdkToken","android-app");
        params.put("serverId",serverCode);
        params.put("origin",ORIGIN);
        params.put("token",token);
        // timeStamp must be the exact string that went into the hash, or the token cannot be
        // checked against it.
        params.put("timeStamp",timeStamp);
        params.put("sdkTokenData",activity.getPackageName() + "/http/www.game-site.example/kfchat");
        return params;
    }



    /**
     * 获取升级中心的参数
     * @param activity
     * @return
     */
    public static Map<String,Object> getUpdateMap(Activity activity){
        Map<String,Object> params = new HashMap<>();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String language = UserInformation.getInstance().getAppLanguage();
        String country = SDKInformation.getInstance().getCountry();
        String serverId = UserInformation.getInstance().getServerId();
        //获取系统时间
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String devicePlate = SDKInformation.getInstance().getDeviceType();

        String loginAccount = UserInformation.getInstance().getLoginAccount();

        String passortKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("PASSPORTKEY");
        String token = "";

        // These parameters belong to the bind page only; they travel inside the "forward" value
        // rather than as top-level parameters.
        Map<String, Object> forwardMap = new HashMap<>();
        StringBuffer forwardURL = new StringBuffer("https://passport.game-portal.example/index/bind");
        forwardMap.put("devicePlate", devicePlate);
        forwardMap.put("gameId", gameId);
        forwardMap.put("serverId", serverId);
        forwardMap.put("zone", language);
        forwardMap.put("country", country);
        forwardMap.put("userName", loginAccount);
        forwardMap.put("origin", "sdk");
        // apiLevel is stored as an int here, while getRechargeMap stores its String form.
        forwardMap.put("apiLevel", Build.VERSION.SDK_INT);
        forwardMap.put("version", WebViewUtil.getPhoneVersion());
        // The bind address and its query string are turned into a String before the map is
        // cleared, so the clear does not affect forwardURL_str.
        String forwardURL_str = WebViewUtil.parseMap2URL(forwardURL.toString(), forwardMap);
        forwardMap.clear();
        // Same MD5(account + timestamp + passport key) token as the chat and recharge maps.
        token = MD5Util.getMd5(loginAccount + timeStamp + passortKey);

        // The top-level request targets the passport login path; the whole bind address, query
        // string included, becomes the single value of "forward".
        params.put("url", "https://passport.game-portal.example/" + UjoyURLConstant.DIRLOGIN);
        params.put("loginName", loginAccount);
        params.put("token", token);
        params.put("timeStamp", timeStamp);
        params.put("zone", language);
        params.put("forward", forwardURL_str);

        return params;
    }

    /**
     * 获取用户中心的参数
     * @param activity
     * @return
     */
    public static Map<String,Object> getUserCenterMap(Activity activity){
        Map<String,Object> params = new HashMap<>();

        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String language = UserInformation.getInstance().getAppLanguage();
        String country = SDKInformation.getInstance().getCountry();
        String serverId = UserInformation.getInstance().getServerId();
        String roleId = UserInformation.getInstance().getRoleId();
        String roleName = UserInformation.getInstance().getRoleName();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        //获取系统时间
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String devicePlate = SDKInformation.getInstance().getDeviceType();

        String loginAccount = UserInformation.getInstance().getLoginAccount();

        String passortKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("PASSPORTKEY");
        String token = "";

        // Joins account, game and server with '*', e.g. "u1", "g7" and "s2" give "u1*g7*s2"; an
        // empty field still leaves its separator, as in "u1**s2".
        String forwardParams = loginAccount + "*" + gameId + "*" + serverId;
        StringBuffer forwardURL = new StringBuffer("https://passport.game-portal.example/index/account");
        Map<String, Object> forward_params=new HashMap<>();
        forward_params.put("devicePlate", devicePlate);
        forward_params.put("gameId", gameId);
        forward_params.put("serverId", serverId);
        forward_params.put("roleId", roleId);
        forward_params.put("roleName", roleName);
        forward_params.put("roleLevel", roleLevel);
        forward_params.put("zone", language);
        forward_params.put("country", country);
        forward_params.put("userName", loginAccount);
        forward_params.put("params", forwardParams);
        forward_params.put("apiLevel", Build.VERSION.SDK_INT);
        forward_params.put("version", WebViewUtil.getPhoneVersion());
        String forwardURL_str = WebViewUtil.parseMap2URL(forwardURL.toString(), forward_params);
        forward_params.clear();
        token = MD5Util.getMd5(loginAccount + timeStamp + passortKey);

        params.put("url","https://passport.game-portal.example/" +UjoyURLConstant.DIRLOGIN);
        params.put("loginName",loginAccount);
        params.put("token",token);
        params.put("timeStamp",timeStamp);
        params.put("zone",language);
        params.put("serverId",serverId);
        params.put("gameId",gameId);
        // reviewState is put as the int 1; after the round trip below only String values taken
        // from the RequestEntity remain in the map.
        params.put("reviewState",1);
        params.put("forward",forwardURL_str);

        // params is copied into a RequestEntity, whose entries are String-typed, then cleared and
        // refilled from it, keeping only non-null values; the loop reads from the entity, not from
        // params.
        RequestEntity requestParams = new RequestEntity(params);
        params.clear();
        for(Map.Entry<String,String> entry : requestParams.entrySet()){
            String key = entry.getKey();
            Object value = entry.getValue();
            if(value != null){
                params.put(key, value.toString());
            }
        }
        return params;
    }
    /**
     * 组装进入FAQ的url参数
     * @param activity
     * @return
     */
    public static Map<String,Object> getFAQMap(Activity activity){
        //设置url中的参数
        Map<String,Object> params = new HashMap<>();
        // Built directly with no token; zone comes from SDKInformation.getLanguage rather than the
        // user's app language used by the passport pages.
        String serverID = UserInformation.getInstance().getServerId();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String userId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        //url
        params.put("url", "https://support.game-portal.example/");
        //设备
        params.put("devicePlate", SDKInformation.getInstance().getDeviceType());
        //标识
        params.put("origin", ORIGIN);
        //产品码
        params.put("gameId", gameId);
        //语言
        params.put("zone", SDKInformation.getInstance().getLanguage());
        //国家
        params.put("country", SDKInformation.getInstance().getCountry());
        //参数
        params.put("includeName", "submit");
        //游戏区服ID
        params.put("serverId", serverID);
        //登录游戏账号名
        params.put("userName", loginAccount);

        params.put("sdkToken", "android-app");
        // Same package-name-plus-path value as the chat maps.
        String sdkTokenData = activity.getPackageName();
        sdkTokenData = sdkTokenData + "/http/www.game-site.example/kfchat";
        params.put("sdkTokenData", sdkTokenData);

        return params;
    }

    /**
     * 组装进入CS的url参数
     * @param activity
     * @return
     */
    public static Map<String,Object> getCSMap(Activity activity,String includeName){
        //设置url中的参数
        Map<String,Object> params = new HashMap<>();
        //产品码
        String PTCODE = SDKInformation.getInstance().getSdkConfigMap().getStringData("PTCODE");
        //产品码
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        //密钥
        String KEY = MD5Util.getMd5(PTCODE);

        // Whether userId is empty decides the form of the signature below.
        String userId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        //语言
        String lang = SDKInformation.getInstance().getLanguage();
        //国家
        String country = SDKInformation.getInstance().getCountry();
        //时间戳
        String timeStamp = CommonUtils.getSystemTimeMillis();
        //设备类型
        String devicePlate = SDKInformation.getInstance().getDeviceType();

        // sign is MD5(KEY + timeStamp), or MD5(KEY + userId + timeStamp) for a known user, where
        // KEY is itself the MD5 of the PTCODE config value.
        String sign ;
        //url
        params.put("url", "https://sdk-passport.game-portal.example/toService.do");

        params.put("includeName", includeName);
        // Without a user id, the signature leaves it out and no userId parameter is sent; with
        // userId "42" the signature is MD5(KEY + "42" + timeStamp).
        if (StringVerifyUtil.isEmpty(userId)) {
            sign = MD5Util.getMd5(KEY+timeStamp);
        }else {
            sign = MD5Util.getMd5(KEY+userId+timeStamp);
            //网站登录账号
            params.put("userId", userId);
        }
        //语言
        params.put("language",lang);
        //国家
        params.put("country",country);
        //产品码
        params.put("gameCode",gameCode);
        //签名
        params.put("sign",sign);
        //时间戳
        params.put("timeStamp", timeStamp);
        //设备类型
        params.put("devicePlate",devicePlate);

        // userName carries the login account whether or not a userId was found.
        params.put("userName",loginAccount);

        return params;
    }


    /**
     * 获取充值中心各个参数
     * @param activity
     * @return
     */
    public static Map<String,Object> getRechargeMap(Activity activity){
        // Server and role values come from the purchase DAO, read with the application context,
        // rather than from UserInformation as in the other maps.
        PurchaseDao purchaseDao = UjoyPurchaseDao.getInstance();
        Map<String,Object> params = new HashMap<>();
        //获取提供商分配的产品码
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        //获取提供商为产品各服分配的密钥
        String passortKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("PASSPORTKEY");
        //获取游戏区服id
        String serverId = purchaseDao .getServerId(activity.getApplicationContext());
        //获取游戏建色id
        String roleID = purchaseDao.getRoleId(activity.getApplicationContext());
        //获取游戏建色名
        String roleName =  purchaseDao.getRoleName(activity.getApplicationContext());
        //获取游戏角色等级
        String roleLevel = purchaseDao.getRoleLevel(activity.getApplicationContext());
        //登録账号
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        //时间戳
        String timestamp = CommonUtils.getSystemTimeMillis();
        String token = "";
        // Base of the store page; the entries put below are appended to it to form the forward
        // address.
        String forward_url = "https://store.game-portal.example/mobile";

        params.put("gameId",gameId);
        params.put("gameCode", gameCode);
        params.put("language", UserInformation.getInstance().getAppLanguage());
        params.put("devicePlate", SDKInformation.getInstance().getDeviceType());
        params.put("serverId", serverId);
        params.put("roleId", roleID);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        params.put("loginAccount", loginAccount);
        params.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
        params.put("version", WebViewUtil.getPhoneVersion());
        params.put("origin", ORIGIN);

        // parseMap2URL is reached through UjoyWebViewUtil, a WebViewUtil subclass; the store
        // address is fully built before params is cleared and reused for the login request.
        forward_url = UjoyWebViewUtil.parseMap2URL(forward_url, params);
        params.clear();

        token = MD5Util.getMd5(loginAccount + timestamp + passortKey);
        params.clear();

        // Only these eight keys go to the caller; the role fields, the game code and the device
        // travel inside the forward address.
        params.put("url", "https://passport.game-portal.example/" + UjoyURLConstant.DIRLOGIN);
        params.put("loginName", loginAccount);
        params.put("token", token);
        params.put("timeStamp", timestamp);
        params.put("zone", UserInformation.getInstance().getAppLanguage());
        params.put("forward", forward_url);
        params.put("serverId", serverId);
        params.put("gameId", gameId);

        // Same RequestEntity round trip as getUserCenterMap, leaving only non-null values, taken
        // as Strings from the entity.
        RequestEntity requestParams = new RequestEntity(params);
        params.clear();
        for(Map.Entry<String,String> entry : requestParams.entrySet()){
            String key = entry.getKey();
            Object value = entry.getValue();
            if(value != null){
                params.put(key, value.toString());
            }
        }
        return params;
    }

    /**
     * 获取找回密码的Param
     * @return
     */
    public static Map<String,Object> getRetrievePasswordMap(){
        // The three static pages share one shape: an address, the app language as zone and device
        // fixed at "1"; none of them is signed.
        Map<String,Object> params = new HashMap<>();
        params.put("url","https://passport.game-portal.example/index/forgetPwd");
        params.put("zone", UserInformation.getInstance().getAppLanguage());
        params.put("device","1");
        return params;
    }

    /**
     * 获取服务条款的参数
     * @return
     */
    public static Map<String,Object> getServiceMap(){
        Map<String,Object> params = new HashMap<>();
        params.put("url","https://www.game-portal.example/terms");
        params.put("zone", UserInformation.getInstance().getAppLanguage());
        params.put("device","1");
        return params;
    }

    /**
     * 获取隐私条款的参数
     * @return
     */
    public static Map<String,Object> getPrivacyMap(){
        Map<String,Object> params = new HashMap<>();
        params.put("url","https://www.game-portal.example/privacy");
        params.put("zone", UserInformation.getInstance().getAppLanguage());
        params.put("device","1");
        return params;
    }

}
