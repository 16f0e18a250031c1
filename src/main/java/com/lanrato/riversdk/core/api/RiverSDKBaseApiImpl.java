/*
 * Abstract contract that each channel implements for the game's calls: init, several logins,
 * views, purchase, logout, sharing and deep links, with most results going back through a
 * callback. It also offers helpers that subclasses can call. handleInit builds the init success
 * result, and initSDKLocale copies the device's first language into UserInformation. errorCallback
 * wraps a code and a message into a result. onActivityResult only logs by default.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 游戏调用的SDK接口，由各渠道实现
 */
public abstract class RiverSDKBaseApiImpl {

    public static final String TAG = "RiverSDKBaseApiImpl";

    public abstract void sqSDKInit(Activity activity, SDKCallback callback);

    public abstract void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKGuestLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKFacebookLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKPresentLoginView(Activity activity, SDKCallback callback);

    public abstract void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName);

    public abstract void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKPresentOnlineChatView(Activity activity);

    public abstract void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId,
                                            String cpOrderId, String remark, SDKCallback callback);

    public abstract void sqSDKLogout(Context context, SDKCallback callback);

    public abstract void sqSDKFacebookShare(Activity activity, String id, String serverId, String roleId, String roleName, String path, SDKCallback callback);

    public abstract void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName);

    public abstract void sqSDKShareLink(Activity activity, String title, String message, String shareUrl, SocialType socialType, SDKCallback callback);

    public abstract void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback);

    public abstract void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback);

    public abstract void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback);

    /**
     * Subclasses can override this; the default only logs the two codes.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    /**
     * 初始化完成，回调渠道名与发行平台
     */
    protected void handleInit(Activity activity, String channel, DataMap metaData, SDKCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // For example, channel "X" gives msg "X init success".
        params.put("msg", channel + " init success");
        // The value is read from the metadata key RiverSDK.PublishPlatform, so metaData must not
        // be null.
        params.put("channelId", metaData.getStringData("RiverSDK.PublishPlatform"));
        // Code 1 is this method's success code; errorCallback lets the caller choose the code
        // instead.
        callback.onResult(1, params);
    }

    /**
     * 按设备语言设置SDK语言
     */
    protected void initSDKLocale(Activity activity) {
        // getLocales needs API level 24 or later; only the first, highest-priority locale is used,
        // and only its language part, so zh-TW gives "zh".
        Locale locale = activity.getResources().getConfiguration().getLocales().get(0);
        UserInformation.getInstance().setAppLanguage(locale.getLanguage());
    }

    public void errorCallback(int code, String msg, SDKCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("msg", msg);
        // The map holds only msg, and callback must not be null.
        callback.onResult(code, params);
    }
}
