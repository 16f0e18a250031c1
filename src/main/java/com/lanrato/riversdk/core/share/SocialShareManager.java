/*
 * Reports the result of sharing to a social app, of a Facebook friend lookup or invite, and of
 * reading deep link data. Each result goes to the caller's callback as a code and a string map.
 * shareToSocialApp checks that the target app is installed before it starts an ACTION_SEND intent.
 * The Facebook methods delegate to FacebookWrapper and turn its success, failure and cancel into
 * codes 1, ERROR and -1. Failures and cancels carry one "msg" entry built by answer().
 * getDeepLinkData answers through a ResultCallback instead.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sharing through social apps, Facebook friends and invites, and deep link data.
 */
public class SocialShareManager {

    public static final String TAG = "SocialShareManager";

    /** Code of a failed call; a cancel answers -1. */
    private static final int ERROR = 0;

    /**
     * Volatile, with the two null checks in getInstance, so a single instance is created and other
     * threads see it fully built.
     */
    private volatile static SocialShareManager instance;

    private SocialShareManager() {
    }

    public static SocialShareManager getInstance() {
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }
        return instance;
    }

    /** Sends title, message and url to the app of socialType (ACTION_SEND); error when it isn't installed. */
    public void shareToSocialApp(Activity activity, String title, String message, SocialType socialType, String url,
                                 SDKCallback callback) {
        String packageName = socialType.getPackageName();
        try {
            // The lookup throws NameNotFoundException when the package is absent, and that is the
            // only install check made. The error names the enum constant, e.g. "LINE is not
            // installed".
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.w(TAG, packageName + " is not installed");
            answer(callback, ERROR, socialType.name() + " is not installed");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // setPackage sends the intent to that one app only, so no chooser appears.
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Message and url are joined with a newline into one text: message "Join me" and url "u"
        // give "Join me\nu".
        intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + url);
        activity.startActivity(intent);
        // Code 1 is sent as soon as startActivity returns, so it means the app was started, not
        // that the user finished sharing.
        answer(callback, 1, "shared");
    }

    /** Answers 1 with "friends": the JSON array of the player's Facebook friends in this game. */
    public void getFBFriendInfo(Activity activity, final SDKCallback callback) {
        FacebookWrapper.getInstance().getFriendsInApp(activity, new FacebookWrapper.FBCallback<String>() {
            @Override
            public void onSuccess(String friends) {
                Map<String, String> params = new HashMap<String, String>();
                // The friends string from FacebookWrapper is passed on unchanged.
                params.put("friends", friends);
                callback.onResult(1, params);
            }

            @Override
            public void onFailed(int code, String msg) {
                answer(callback, ERROR, msg);
            }

            @Override
            public void onCancel() {
                answer(callback, -1, "cancelled");
            }
        });
    }

    /** Sends a Facebook game request; answers 1 with the request's data ("requestId"). */
    public void inviteFBFriends(Activity activity, String title, String message, final SDKCallback callback) {
        FacebookWrapper.getInstance().inviteFriends(activity, title, message, new FacebookWrapper.FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                Map<String, String> params = new HashMap<String, String>();
                for (String key : bundle.keySet()) {
                    // String.valueOf turns each Bundle value into text, so a null value arrives as
                    // "null".
                    params.put(key, String.valueOf(bundle.get(key)));
                }
                callback.onResult(1, params);
            }

            @Override
            public void onFailed(int code, String msg) {
                answer(callback, ERROR, msg);
            }

            @Override
            public void onCancel() {
                answer(callback, -1, "cancelled");
            }
        });
    }

    /** The query parameters of the intent's link; a failure when there are none. */
    public void getDeepLinkData(Activity activity, Intent intent, ResultCallback<Map<String, String>> callback) {
        Uri uri = intent == null ? null : intent.getData();
        // A null intent, no data URI, an opaque URI such as mailto:x, or a URI without query names
        // all give the same failure. isOpaque is tested first because getQueryParameterNames
        // throws on opaque URIs.
        if (uri == null || uri.isOpaque() || uri.getQueryParameterNames().isEmpty()) {
            callback.onFailure(ERROR, "no deep link data");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String name : uri.getQueryParameterNames()) {
            // getQueryParameter gives the first decoded value of a repeated name, so for ?a=1&a=2
            // the map holds a=1.
            params.put(name, uri.getQueryParameter(name));
        }
        callback.onSuccess(1, params);
    }

    /**
     * Builds the one-entry failure or cancel map that callers read as "msg".
     */
    private static void answer(SDKCallback callback, int code, String msg) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("msg", msg);
        callback.onResult(code, params);
    }
}
