/*
 * Builds a signed query from the intent's two bundles, joins host and query into a URL with
 * WebViewUtil.parseMap2URL, and shows it in a full-screen WebView with JavaScript enabled. Both
 * bundle extras must be present, since onCreate reads from them without checking.
 */
package com.lanrato.riversdk.core.facebook.social;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The Facebook social centre: a page on FBSOCIAL_APP_HOST (REQUEST_BUNDLE) opened with the
 * player's server, role and app id (PARAMS_BUNDLE), signed with SECRETKEY.
 */
public class FacebookSocialActivity extends Activity {

    public static final String TAG = "FacebookSocialActivity";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getIntent().getBundleExtra("PARAMS_BUNDLE");
        Bundle request = getIntent().getBundleExtra("REQUEST_BUNDLE");

        String serverId = params.getString("serverId");
        String roleId = params.getString("roleId");
        String appId = params.getString("appId");
        // One timestamp serves both the query and the sign.
        String timeStamp = CommonUtils.getSystemTimeMillis();

        Map<String, Object> query = new HashMap<String, Object>();
        query.put("serverId", serverId);
        query.put("roleId", roleId);
        // roleName is sent but not signed.
        query.put("roleName", params.getString("roleName"));
        query.put("appId", appId);
        query.put("timeStamp", timeStamp);
        // sign = md5(appId + serverId + roleId + timeStamp + SECRETKEY)
        query.put("sign", MD5Util.getMd5(appId + serverId + roleId + timeStamp + request.getString("SECRETKEY")));
        String url = WebViewUtil.parseMap2URL(request.getString("FBSOCIAL_APP_HOST"), query);
        LogHelper.i(TAG, "social centre url = " + url);

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity itself is torn down.
        mWebView.destroy();
        super.onDestroy();
    }
}
