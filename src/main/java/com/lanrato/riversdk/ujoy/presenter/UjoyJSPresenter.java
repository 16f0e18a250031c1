/*
 * Turns bridge requests into external browser launches. The FAQ and chat entries build a
 * session-wrapped URL of their web type, log it, and route it through openBrowserWithURL, the
 * single place that hands a URL to UjoyWebViewUtil.openBrowser.
 */
package com.lanrato.riversdk.ujoy.presenter;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.ujoy.utils.UjoyWebViewUtil;

public class UjoyJSPresenter extends IJSBusinessPresenter{
    public static final String TAG = "UjoyJSPresenter";

    public void openFaqInBrowser(Activity act){
        String url = UjoyWebViewUtil.wrapperSessionRequestURL(act, WebViewUtil.WebType.FAQ, null);
        LogHelper.i(TAG, "openFaqInBrowser the url = " + url);
        openBrowserWithURL(act, url);
    }

    public void openChatInBrowser(Activity act, String gameId, String serverId){
        // Only the web type reaches the URL builder; gameId and serverId are not passed on.
        String url = UjoyWebViewUtil.wrapperSessionRequestURL(act, WebViewUtil.WebType.AUTOCHAT, null);
        LogHelper.i(TAG, "openChatInBrowser the url = " + url);
        openBrowserWithURL(act, url);
    }

    public void openBrowserWithURL(Activity act, String url){
        UjoyWebViewUtil.openBrowser(act, url);
    }
}
