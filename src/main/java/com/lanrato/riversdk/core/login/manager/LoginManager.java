package com.lanrato.riversdk.core.login.manager;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Base of the channels' login managers.
 */
public class LoginManager {

    public static final String TAG = "LoginManager";

    /**
     * Reports a failed login step (1: third-party sign-in, 2: SDK server request) to the log.
     */
    public static void report(Context context, int type, String api, String msg) {
        LogHelper.w(TAG, "report type=" + type + " api=" + api + " msg=" + msg);
    }
}
