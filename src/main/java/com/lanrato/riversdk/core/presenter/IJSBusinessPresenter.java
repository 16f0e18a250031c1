package com.lanrato.riversdk.core.presenter;

import android.app.Activity;
import android.webkit.WebView;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Business actions asked for by a page through the JavaScript bridge.
 */
public class IJSBusinessPresenter {

    public static final String TAG = "IJSBusinessPresenter";

    /** Closes the page: stops the WebView and finishes its activity. */
    public void closeWebView(Activity activity, WebView webView) {
        LogHelper.i(TAG, "closeWebView");
        if (webView != null) {
            webView.stopLoading();
        }
        if (activity != null) {
            activity.finish();
        }
    }
}
