package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Base of the objects a page reaches through the JavaScript bridge; WebViewActivity hands it the
 * activity and the WebView before injecting it.
 */
public class SDKJSMethod {

    private Activity mActivity;
    private WebView mWebView;

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
    }
}
