/*
 * Stand-in for Facebook's Android SDK (sign-in service): no Facebook app or network. A login stays
 * pending, as while Facebook's login screen is up, until onActivityResult brings that screen's result.
 * Friends in the game are only those a test's own call to setFriendsInApp gave.
 */
package com.lanrato.riversdk.functions.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;

import java.util.UUID;

public class FacebookWrapper {

    public static final String TAG = "FacebookWrapper";
    /** Request code of the login screen's result. */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private volatile static FacebookWrapper instance;

    private static JSONArray friendsInApp = new JSONArray();

    private FBCallback<Bundle> pendingLogin;
    /** A login succeeded and no logoutByFB came since. */
    private boolean signedIn;

    public interface FBCallback<T> {
        void onSuccess(T t);

        void onFailed(int code, String msg);

        void onCancel();
    }

    private FacebookWrapper() {
    }

    public static FacebookWrapper getInstance() {
        if (instance == null) {
            synchronized (FacebookWrapper.class) {
                if (instance == null) {
                    instance = new FacebookWrapper();
                }
            }
        }
        return instance;
    }

    public void initFacebookSDK(Activity activity) {
    }

    /** Starts a login; the callback answers when the login screen's result arrives. */
    public void facebookLogin(Activity activity, boolean isPublish, int type, FBCallback<Bundle> callback) {
        pendingLogin = callback;
    }

    /** RESULT_OK: signed in (token from the "accessToken" extra, else a new one); RESULT_CANCELED: cancelled. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FBCallback<Bundle> callback = pendingLogin;
        if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
            return;
        }
        pendingLogin = null;
        if (resultCode == Activity.RESULT_OK) {
            String token = data == null ? null : data.getStringExtra("accessToken");
            Bundle bundle = new Bundle();
            bundle.putString("accessToken", token != null ? token : "fb-" + UUID.randomUUID());
            signedIn = true;
            callback.onSuccess(bundle);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onFailed(resultCode, "");
        }
    }

    public void logoutByFB() {
        pendingLogin = null;
        signedIn = false;
    }

    /** Share dialog with the photo at path: posts it at once and answers its post id ("postId"). */
    public void shareImage(Activity activity, String path, FBCallback<Bundle> callback) {
        Bundle bundle = new Bundle();
        bundle.putString("postId", "post-" + UUID.randomUUID());
        callback.onSuccess(bundle);
    }

    /** The friends who play this game, each {"id", "name"}. */
    public static void setFriendsInApp(JSONArray friends) {
        friendsInApp = friends;
    }

    /** Friends who play this game, as a JSON array of {"id", "name"}; fails without a sign-in. */
    public void getFriendsInApp(Activity activity, FBCallback<String> callback) {
        if (signedIn) {
            callback.onSuccess(friendsInApp.toString());
        } else {
            callback.onFailed(0, "not signed in to Facebook");
        }
    }

    /** Game request dialog: sent at once; answers the request id ("requestId"). */
    public void inviteFriends(Activity activity, String title, String message, FBCallback<Bundle> callback) {
        Bundle bundle = new Bundle();
        bundle.putString("requestId", "request-" + UUID.randomUUID());
        callback.onSuccess(bundle);
    }
}
