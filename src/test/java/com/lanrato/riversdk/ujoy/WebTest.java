/*
 * Robolectric tests of the SDK's web pages: the user centre in a WebViewActivity, online chat and
 * FAQ in the external browser, and the JavaScript bridge those pages call. Every page needs a
 * logged-in user with a reported server and role, and shows a login toast otherwise. The URLs
 * first go to /login/dirLogin, and the real page travels in its forward parameter, which forward()
 * unwraps. ShowViewCallback results land in closed, so a test can tell when the page reported
 * closing. A last test checks WebViewUtil.parseMap2URL's encoding directly.
 */
package com.lanrato.riversdk.ujoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.ujoy.model.UjoyJSMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** J9-J12: user centre page, chat and FAQ in the browser, the page bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private Activity activity;
    private UjoySDKApi api;
    /**
     * A one-element array so the anonymous callback can write to it. It holds the last reported
     * code and stays 0 until a page closes.
     */
    private final int[] closed = {0};
    private final ShowViewCallback callback = new ShowViewCallback() {
        @Override
        public void onResult(int code, Map<String, String> params) {
            closed[0] = code;
        }
    };

    @Before
    public void setUp() {
        SdkTestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = SdkTestSupport.initSdk(activity);
        shadowOf(activity).clearNextStartedActivities();
    }

    /**
     * Reports server, role and name after the guest login so the page URLs can carry them, then
     * drops intents the login left behind.
     */
    private void login(String server, String role, String name) {
        SdkTestSupport.guestLogin(activity, api);
        api.sqSDKReportServerCode(activity, server, role, name);
        shadowOf(activity).clearNextStartedActivities();
    }

    /**
     * count is the total of toasts shown so far in the test, so a second refused page expects 2.
     */
    private void assertLoginToast(int count) {
        assertEquals(count, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.b1_toast_login_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The session URL's forward page, after checking the dirLogin part. */
    private static Uri forward(Uri session) {
        // Every web entry passes through dirLogin with the logged-in account as loginName. The
        // target page is the decoded forward parameter, parsed as a URI of its own.
        assertEquals("/login/dirLogin", session.getPath());
        assertEquals(UserInformation.getInstance().getLoginAccount(), session.getQueryParameter("loginName"));
        return Uri.parse(session.getQueryParameter("forward"));
    }

    private static Uri browsed(Activity from) {
        // Pages for the browser are ACTION_VIEW intents, and the URL to check is the intent's
        // data.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    private WebViewActivity openUserCenter() {
        api.sqSDKPresentUserCenterView(activity, callback);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The page must load exactly the URL handed over in the "URL" extra, not a rewritten one.
        assertEquals(intent.getStringExtra("URL"), shadowOf(webView(page)).getLastLoadedUrl());
        return page;
    }

    private static WebView webView(Activity page) {
        // Assumes the WebView is the first child of the content view, as WebViewActivity lays it
        // out.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void userCenterShowsAccountPageAndAnswersWhenClosed() {
        api.sqSDKPresentUserCenterView(activity, callback);
        assertLoginToast(1);

        login("s1", "r1", "Hero");
        WebViewActivity page = openUserCenter();
        Uri account = forward(Uri.parse(shadowOf(webView(page)).getLastLoadedUrl()));
        assertEquals("passport.game-portal.example", account.getHost());
        assertEquals("/index/account", account.getPath());
        assertEquals(UserInformation.getInstance().getLoginAccount(), account.getQueryParameter("userName"));
        assertEquals("s1", account.getQueryParameter("serverId"));
        assertEquals("r1", account.getQueryParameter("roleId"));
        assertEquals("Hero", account.getQueryParameter("roleName"));
        // The page is still open, so no close has been reported yet.
        assertEquals(0, closed[0]);

        // Leaving with back finishes the page and reports code 1 to the callback given when it was
        // opened.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(1, closed[0]);
    }

    @Test
    public void chatAndFaqOpenTheBrowserOnTheSessionUrl() {
        api.sqSDKPresentOnlineChatView(activity);
        assertLoginToast(1);
        api.sqSDKPresentFAQView(activity, callback);
        assertLoginToast(2);

        login("s2", "r2", "Mage");
        api.sqSDKPresentOnlineChatView(activity);
        Uri chat = forward(browsed(activity));
        assertEquals("chat.support-desk.example", chat.getHost());
        assertEquals(UserInformation.getInstance().getLoginAccount(), chat.getQueryParameter("loginAccount"));
        assertEquals("s2", chat.getQueryParameter("serverId"));
        // token is md5(loginAccount + timeStamp + PASSPORTKEY), with the timestamp read back from
        // the URL because it is set at call time.
        assertEquals(MD5Util.getMd5(UserInformation.getInstance().getLoginAccount()
                + chat.getQueryParameter("timeStamp") + SDKConfig.PASSPORTKEY), chat.getQueryParameter("token"));

        api.sqSDKPresentFAQView(activity, callback);
        Uri faq = forward(browsed(activity));
        assertEquals("support.game-portal.example", faq.getHost());
        assertEquals(UserInformation.getInstance().getLoginAccount(), faq.getQueryParameter("userName"));
        assertEquals("s2", faq.getQueryParameter("serverId"));
    }

    @Test
    public void pageBridgeOpensTheBrowserAndClosesThePage() {
        login("s3", "r3", "Rogue");
        WebViewActivity page = openUserCenter();
        // The page registers its bridge under the JavaScript name "sdkCtrl".
        UjoyJSMethod bridge = (UjoyJSMethod) shadowOf(webView(page)).getJavascriptInterface("sdkCtrl");

        // The bridge starts the browser from the page activity, so the intent is read from page,
        // not from activity.
        bridge.openFaqInBrowser();
        assertEquals("support.game-portal.example", forward(browsed(page)).getHost());
        bridge.openChatInBrowser("1", "s3");
        assertEquals("chat.support-desk.example", forward(browsed(page)).getHost());
        // A plain URL is opened as given, without the dirLogin wrapper.
        bridge.openBrowserWithURL("https://www.game-portal.example/news");
        assertEquals("https://www.game-portal.example/news", browsed(page).toString());

        // Closing through the bridge acts like back: the page finishes and the callback gets 1.
        bridge.closeWebview();
        assertTrue(page.isFinishing());
        assertEquals(1, closed[0]);
    }

    @Test
    public void parseMap2URLEncodesAndKeepsTheQuery() {
        // A LinkedHashMap keeps insertion order, so the appended parameters come out in a
        // predictable order.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("name", "a b&c=d/é");
        params.put("none", null);
        params.put("level", 3);
        // Values are form-encoded as UTF-8: space becomes "+", "&" "%26", "=" "%3D", "/" "%2F",
        // and é its two bytes "%C3%A9". The null entry is skipped, an Integer is written as text,
        // and "&" joins the new pairs to the existing "?q=1".
        assertEquals("https://x.example/p?q=1&name=a+b%26c%3Dd%2F%C3%A9&level=3",
                WebViewUtil.parseMap2URL("https://x.example/p?q=1", params));
        params.remove("name");
        // Without an existing query, a "?" starts the appended one.
        assertEquals("https://x.example/p?level=3", WebViewUtil.parseMap2URL("https://x.example/p", params));
    }
}
