package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

import java.util.HashMap;

/**
 * Shows the page of the extra URL in a WebView, with the SDKJSMethod named by JS_METHOD_CLASS_PATH
 * injected under INJECT_OBJECT_NAME. When the page closes the WEBVIEW callback answers 1.
 */
public class WebViewActivity extends Activity {

    public static final String TAG = "WebViewActivity";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Redirects (the session login) stay inside the WebView.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);

        injectJSMethod(getIntent().getStringExtra("JS_METHOD_CLASS_PATH"),
                getIntent().getStringExtra("INJECT_OBJECT_NAME"));

        String url = getIntent().getStringExtra("URL");
        LogHelper.i(TAG, "load url = " + url);
        mWebView.loadUrl(url);
    }

    /** Creates the bridge object by its class name and injects it into the WebView. */
    private void injectJSMethod(String classPath, String objectName) {
        if (StringVerifyUtil.isEmpty(classPath) || StringVerifyUtil.isEmpty(objectName)) {
            return;
        }
        try {
            SDKJSMethod method = (SDKJSMethod) Class.forName(classPath).newInstance();
            method.setActivity(this);
            method.setWebView(mWebView);
            mWebView.addJavascriptInterface(method, objectName);
        } catch (Exception e) {
            LogHelper.e(TAG, "injectJSMethod failed: " + e);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /** Answers the cached WEBVIEW callback once, whenever the page closes. */
    @Override
    public void finish() {
        super.finish();
        SDKCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, null);
        if (callback != null) {
            callback.onResult(1, new HashMap<String, String>());
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
