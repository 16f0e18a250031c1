/*
 * Robolectric tests of the SDK's social calls: Facebook share, the Facebook social centre page,
 * sharing a link to an installed app, in-game friends, invites and deep-link data. Each call's
 * result arrives through an Answer, and the tests read its code (1 or 0) and params. The SDK talks
 * to the stub SdkServer, whose static failPaths and lastRequest let a test force an error or read
 * what was posted. Facebook is the stub FacebookWrapper, so a login needs the test's own
 * onActivityResult call, and friends come only from setFriendsInApp.
 */
package com.lanrato.riversdk.ujoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.ujoy.SdkTestSupport.Answer;
import com.lanrato.riversdk.stubs.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** J16-J21: Facebook share, social centre, share link, friends, invites, deep links. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    private Activity activity;
    private UjoySDKApi api;

    /**
     * Clears intents the set-up may have queued, so that a later getNextStartedActivity returns
     * only what the test body triggered.
     */
    @Before
    public void setUp() {
        SdkTestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = SdkTestSupport.initSdk(activity);
        shadowOf(activity).clearNextStartedActivities();
    }

    /**
     * Shares as user u1, server s1, role r1, role name Hero. The result comes after a POST to the
     * stub server's share path, so it is read from await rather than right after the call.
     */
    private Answer share(String path) {
        Answer answer = new Answer();
        api.sqSDKFacebookShare(activity, "u1", "s1", "r1", "Hero", path, answer);
        return answer.await();
    }

    @Test
    public void facebookShareReportsThePostAndAnswersErrors() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.png");
        // The image must exist: the stub shareImage ignores the path and always gives a postId, so
        // the 0 expected for none.png below can only come from the SDK's own check of the file.
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        Answer answer = share(image.getPath());
        Map<String, String> sent = SdkServer.lastRequest("share");
        assertEquals("u1", sent.get("id"));
        assertEquals("Hero", sent.get("roleName"));
        // The stub wrapper's post id is "post-" plus a random UUID, so only its presence is
        // checked.
        assertTrue(sent.get("postId").length() > 0);
        // SdkServer answers result 1 only when sign equals md5(id + serverId + roleId + timeStamp
        // + key), and "sign error" with result 0 otherwise.
        assertEquals(1, (int) answer.code); // the server checked the sign
        assertEquals("share recorded", answer.params.get("msg"));

        assertEquals(0, (int) share(new File(activity.getCacheDir(), "none.png").getPath()).code);
        // failPaths is static and makes the server answer HTTP 500 on that path; the finally
        // removes it so a failing assertion cannot leave later tests with a broken share path.
        SdkServer.failPaths.add("share");
        try {
            assertEquals(0, (int) share(image.getPath()).code);
        } finally {
            SdkServer.failPaths.remove("share");
        }
    }

    @Test
    public void socialCentreNeedsLoginThenOpensSigned() {
        // Before any login the call shows the login toast and must start no activity.
        api.sqSDKPresentFacebookSocialCenter(activity, "s1", "r1", "Hero");
        assertEquals(activity.getString(R.string.b1_toast_login_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        SdkTestSupport.guestLogin(activity, api);
        // Drops intents left by the login, so that the next one read is the social centre's.
        shadowOf(activity).clearNextStartedActivities();
        api.sqSDKPresentFacebookSocialCenter(activity, "s1", "r1", "Hero");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Builds the target page from the captured intent so its WebView actually loads. The
        // WebView is taken as the first child of the content view.
        Activity page = Robolectric.buildActivity(FacebookSocialActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("social-apps.example", url.getHost());
        assertEquals("Hero", url.getQueryParameter("roleName"));
        assertEquals("YOUR_FACEBOOK_APP_ID", url.getQueryParameter("appId"));
        // The sign is md5(appId + serverId + roleId + timeStamp + secret). The timestamp is read
        // back from the URL because it is set at call time; with timeStamp 123 the source is
        // "YOUR_FACEBOOK_APP_IDs1r1123YOUR_SECRET_KEY".
        assertEquals(MD5Util.getMd5("YOUR_FACEBOOK_APP_IDs1r1" + url.getQueryParameter("timeStamp") + "YOUR_SECRET_KEY"),
                url.getQueryParameter("sign"));
    }

    @Test
    public void shareLinkGoesToTheInstalledAppOnly() {
        // Registers LINE with the shadow package manager, so LINE is the only share target counted
        // as installed.
        PackageInfo line = new PackageInfo();
        line.packageName = SocialType.LINE.getPackageName();
        line.applicationInfo = new ApplicationInfo();
        line.applicationInfo.packageName = line.packageName;
        shadowOf(activity.getPackageManager()).installPackage(line);

        Answer answer = new Answer();
        api.sqSDKShareLink(activity, "Title", "Come", "https://www.game-site.example/i", SocialType.LINE, answer);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(line.packageName, sent.getPackage());
        // The shared text is the message, a newline, then the link; the title is not part of
        // EXTRA_TEXT.
        assertEquals("Come\nhttps://www.game-site.example/i", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, (int) answer.code);

        // WhatsApp was never installed, so the call answers 0 and starts nothing. The same Answer
        // is reused, so its code is overwritten from 1 to 0.
        api.sqSDKShareLink(activity, "Title", "Come", "https://www.game-site.example/i", SocialType.WHATSAPP, answer);
        assertEquals(0, (int) answer.code);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void friendsAndInvitesAnswerFromFacebook() throws Exception {
        Answer fb = new Answer();
        // The stub keeps the login pending until onActivityResult brings LOGIN_REQUEST_CODE.
        // RESULT_OK with null data makes it mint an "fb-" token and set its signed-in flag.
        api.sqSDKFacebookLogin(activity, fb);
        api.onActivityResult(activity, FacebookWrapper.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(1, (int) fb.await().code);
        // setFriendsInApp is static, and its array order is what the SDK must hand back: Ann
        // first, then Bob.
        FacebookWrapper.setFriendsInApp(new JSONArray().put(new JSONObject().put("id", "f1").put("name", "Ann"))
                .put(new JSONObject().put("id", "f2").put("name", "Bob")));
        Answer friends = new Answer();
        api.sqSDKFBInGameFriendInfo(activity, friends);
        assertEquals(1, (int) friends.code);
        JSONArray got = new JSONArray(friends.params.get("friends"));
        assertEquals(2, got.length());
        assertEquals("Ann", got.getJSONObject(0).getString("name"));
        assertEquals("f2", got.getJSONObject(1).getString("id"));

        // The stub getFriendsInApp fails once logoutByFB clears its signed-in flag, so a 0 here
        // shows the SDK logout reached Facebook.
        api.sqSDKLogout(activity, new Answer());
        Answer signedOut = new Answer();
        api.sqSDKFBInGameFriendInfo(activity, signedOut);
        assertEquals(0, (int) signedOut.code);

        // The stub inviteFriends does not check sign-in, so invites still answer 1 after the
        // logout.
        Answer invite = new Answer();
        api.sqSDKInviteFBFriends(activity, "Join", "Play with me", invite);
        assertEquals(1, (int) invite.code);
        assertTrue(invite.params.get("requestId").length() > 0);
    }

    @Test
    public void deepLinkAnswersTheLinkData() {
        Answer answer = new Answer();
        // Each query parameter of the intent's data URI is expected back as a param of the same
        // name.
        api.sqSDKGetDeepLinkData(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?campaign=spring&ref=abc")), answer);
        assertEquals(1, (int) answer.code);
        assertEquals("spring", answer.params.get("campaign"));
        assertEquals("abc", answer.params.get("ref"));

        // A plain Intent has no data URI, and the test expects 0 for it. The Answer is reused, so
        // code 0 replaces the earlier 1.
        api.sqSDKGetDeepLinkData(activity, new Intent(), answer);
        assertEquals(0, (int) answer.code);
    }
}
