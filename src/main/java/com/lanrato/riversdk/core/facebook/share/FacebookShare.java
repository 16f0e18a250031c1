/*
 * Shares an image on Facebook through FacebookWrapper, then reports the resulting post id, the
 * player's role and a sign to the social-apps host, through a lazily created singleton. init must
 * run first, because the report reads the host and the sign key it stores. A missing file or a
 * Facebook failure answers code 0, a cancel answers -1, and a finished report answers with the
 * server's result and msg.
 */
package com.lanrato.riversdk.core.facebook.share;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;

import org.json.JSONObject;

import java.io.File;

/**
 * Shares a picture on Facebook, then reports the share to the social-apps host.
 */
public class FacebookShare {

    public static final String TAG = "FacebookShare";

    /** Code of a share that failed (no image, refused, report failed); a cancel answers -1. */
    private static final int SHARE_ERROR = 0;

    private volatile static FacebookShare instance;

    /**
     * Set by init and read on every report; the address is this value with "share" appended
     * directly, with no separator added.
     */
    private String mHost;
    /**
     * Appended last to the signed string; it is not itself put into the request.
     */
    private String mSecretKey;

    /** Answer of a share: the server's result and msg, or an error. */
    public interface ShareCallback {
        void onFinished(int code, String msg);
    }

    private FacebookShare() {
    }

    public static FacebookShare getInstance() {
        if (instance == null) {
            synchronized (FacebookShare.class) {
                if (instance == null) {
                    instance = new FacebookShare();
                }
            }
        }
        return instance;
    }

    /** Keeps the report host (FBSOCIAL_APP_HOST) and the sign key (SECRETKEY). */
    public void init(Bundle bundle) {
        mHost = bundle.getString("FBSOCIAL_APP_HOST");
        mSecretKey = bundle.getString("SECRETKEY");
    }

    /** Shares the image file at path, then reports the post for the role. */
    public void facebookShareWithImage(final Activity activity, final String id, final String serverId, final String roleId,
                                       final String roleName, String path, final ShareCallback callback) {
        // A null, blank or non-regular path fails here with code 0, before FacebookWrapper is
        // called.
        if (StringVerifyUtil.isEmpty(path) || !new File(path).isFile()) {
            LogHelper.w(TAG, "no image at " + path);
            callback.onFinished(SHARE_ERROR, "image not found: " + path);
            return;
        }
        FacebookWrapper.getInstance().shareImage(activity, path, new FacebookWrapper.FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                // The report needs the post id from Facebook's answer; if postId is absent it is
                // passed on as null.
                reportShare(activity, id, serverId, roleId, roleName, bundle.getString("postId"), callback);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogHelper.w(TAG, "share failed code = " + code + " msg = " + msg);
                callback.onFinished(SHARE_ERROR, msg);
            }

            @Override
            public void onCancel() {
                // A cancel uses -1, which differs from the failure code 0, so the game can tell
                // them apart.
                callback.onFinished(-1, "share cancelled");
            }
        });
    }

    /** Posts the share to host + "share"; sign = md5(id + serverId + roleId + timeStamp + key). */
    private void reportShare(Activity activity, String id, String serverId, String roleId, String roleName,
                             String postId, final ShareCallback callback) {
        // One timestamp feeds both the timeStamp field and the sign, so the two agree.
        String timeStamp = CommonUtils.getSystemTimeMillis();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("serverId", serverId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("postId", postId);
        bundle.putString("timeStamp", timeStamp);
        // Only id, serverId and roleId are signed, not roleName or postId; for example, id "a",
        // serverId "1" and roleId "7" hash "a17" followed by the timestamp and then the key.
        bundle.putString("sign", MD5Util.getMd5(id + serverId + roleId + timeStamp + mSecretKey));

        DoRequestUtil.getInstance().doPostRequest(activity, mHost + "share", new RequestEntity(bundle), new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // optInt and optString give 0 and "" when the reply lacks result or msg, so a
                // reply without result carries the same code as a failure.
                callback.onFinished(result.optInt("result"), result.optString("msg"));
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "share report error: " + msg);
                // Request failures reuse code 0.
                callback.onFinished(SHARE_ERROR, msg);
            }
        });
    }
}
