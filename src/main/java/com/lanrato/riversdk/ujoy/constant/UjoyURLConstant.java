/*
 * Collects the hosts and relative endpoint paths the SDK builds request URLs from, extending the
 * shared URL constants. Hosts end with a slash and paths do not, so a full URL is formed by plain
 * string concatenation. The login manager joins ABPASSPORT_SDK_HOST with LOGIN, REGISTER,
 * DIRECT_LOGIN or FACEBOOK_LOGIN, and passes the same path name to report when a request fails.
 */
package com.lanrato.riversdk.ujoy.constant;

import com.lanrato.riversdk.core.constant.CommonURLConstant;

public class UjoyURLConstant extends CommonURLConstant {

    public static final String SERVICE_HOST = "https://service.example/";
    /**
     * 登陆注册以及其他
     */
    public static final String PASSPORT_HOST = "https://passport.example/";

    /**
     * 充值相关域名
     */
    public static final String STORE_HOST = "https://store.example/";


    /**
     * 客服中心相关域名
     */
    public static final String SUPPORT_HOST = "https://support.example/";

    /**
     * FacebookApps相关域名
     */
    public static final String FBAPPS_HOST = "https://fbapps.example/";


    /*--------------------------- 账号服务地址 ---------------------------*/
    public static final String ABPASSPORT_SDK_HOST = "https://abpassport-sdk.example/";

    /*--------------------------- 请求identity ---------------------------*/
    public static String DIRECT_LOGIN = "direct_login";
    public static String DIRLOGIN = "login/dirLogin";
    /**
     * Joined to the abpassport-sdk host this yields the password login endpoint; REGISTER is
     * posted to the same host with its own path.
     */
    public static final String LOGIN = "login";
    public static final String REGISTER = "register";
    public static final String CUSTOMER_URL = "toService.do";
    public static String ADDSERVER = "addServer";

    /**
     * Paths like these carry no host; whoever uses them chooses which host to prefix.
     */
    public static final String SEND_GOODS = "google_play/callback";
    public static final String PURCHASE_GOOGLEPLAY = "google_play/submit";
    public static final String PURCHASE_MOBILE = "mobile";
    public static final String USER_SERVICE = "terms";
    public static final String PRIVACY = "privacy";
    public static final String ISMOBILEOPEN2 = "ismobileopen2";


    /**
     * Serves both as the Facebook login path and as the identifier reported when the Facebook SDK
     * step itself fails.
     */
    public static final String FACEBOOK_LOGIN = "facebook";
    // 用户找回密码页面的url对应的api
    public static final String FIND_PWD = "index/forgetPwd";

    public static final String CHECK_BIND = "check_bind";

    

    public static final String UPDATE_URL = "index/bind";


    public static final String USER_CENTER = "index/account";

    public static final String INSTALLINFO = "installInfo";       // 上传设备信息

    public static final String CHECK_VERSION = "check_version";

    // call_center
    public static final String REQUEST_CHAT_URL = "https://chat.example/v2/";
    public static final String REQUEST_CHAT_TOKEN = "/http/www.portal.example/kfchat";
}
