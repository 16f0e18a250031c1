package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Helpers for the SDK's web pages: page types, URL building and the external browser.
 */
public class WebViewUtil {

    public static final String TAG = "WebViewUtil";

    /** The pages the SDK opens. */
    public enum WebType {
        FAQ, RECHARGE, UPDATE, ACCOUNT, AUTOCHAT, FIND_PWD, CHATVIP, SERVICE, PRIVACY
    }

    /**
     * Appends the URL-encoded parameters (null values skipped) to the url's query, keeping a query
     * the url already has.
     */
    public static String parseMap2URL(String url, Map<String, Object> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue().toString()));
        }
        if (query.length() == 0) {
            return url;
        }
        if (!url.contains("?")) {
            return url + "?" + query;
        }
        return url.endsWith("?") || url.endsWith("&") ? url + query : url + "&" + query;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Android release of the phone, e.g. "15". */
    public static String getPhoneVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Opens the url in the external browser. */
    public static void openBrowser(Activity activity, String url) {
        LogHelper.i(TAG, "openBrowser url = " + url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
