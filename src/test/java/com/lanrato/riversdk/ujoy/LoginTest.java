/*
 * Calls UjoySDKApi the way a game does and checks the SDKCallback answers. It covers guest login,
 * auto-login before and after a restart, logout, Facebook login and cancel through
 * onActivityResult, the role report and the no-network answer. setUp initializes the SDK on a new
 * activity before each test. The saved guest account outlives a new init, which is what the
 * restart step relies on.
 */
package com.lanrato.riversdk.ujoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.stubs.SdkServer;
import com.lanrato.riversdk.ujoy.SdkTestSupport.Answer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logins a game starts through UjoySDKApi: J3, J4, J5, J8, J15 and no network. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Activity game;
    private UjoySDKApi api;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = SdkTestSupport.initSdk(game);
    }

    /** The login screen was asked for, and no answer came. */
    static void assertLoginScreenOpened(Activity from, Answer answer) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.lanrato.riversdk.ujoy.login.view.UjoyLoginView", intent.getStringExtra("IVIEW_CLASS_PATH"));
        assertNull(answer.code);
    }

    static String welcomeText() {
        // The welcome after a login is a toast with a custom view whose tvAccount holds the
        // account name.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvAccount)).getText().toString();
    }

    @Test
    public void guestLoginAutoLoginAndLogout() {
        Answer none = new Answer();
        // With no saved login yet, auto-login opens the login screen and gives no answer.
        api.sqSDKAutoLogin(game, none);
        assertLoginScreenOpened(game, none);

        Answer first = SdkTestSupport.guestLogin(game, api);
        String account = UserInformation.getInstance().getLoginAccount();
        assertTrue(account.startsWith("MVFN"));
        assertEquals(account, welcomeText());
        // A second guest login of the same device gets the same userId.
        assertEquals(first.params.get("userId"), SdkTestSupport.guestLogin(game, api).params.get("userId"));

        // the game starts again: the saved guest logs in by itself
        UjoySDKApi restarted = SdkTestSupport.initSdk(game);
        // A new init leaves the user logged out until auto-login runs.
        assertFalse(UserInformation.getInstance().getLoginStatus());
        Answer auto = new Answer();
        restarted.sqSDKAutoLogin(game, auto);
        Map<String, String> p = auto.await().params;
        assertEquals(1, (int) auto.code);
        // The auto-login answer carries exactly these eight keys, no more and no fewer.
        assertEquals(new HashSet<String>(Arrays.asList("userType", "msg", "userId", "sign", "timeStamp", "device",
                "gameCode", "channelId")), p.keySet());
        assertEquals("ANYNOMOUS_TYPE", p.get("userType"));
        assertEquals(first.params.get("userId"), p.get("userId"));
        // channelId is googlePlay, the same value InitTest reads as the publish platform from the
        // metadata.
        assertEquals("googlePlay", p.get("channelId"));
        assertEquals(account, welcomeText());

        Answer out = new Answer();
        // After logout, auto-login no longer uses the saved guest and opens the login screen
        // again.
        restarted.sqSDKLogout(game, out);
        assertEquals(1, (int) out.code);
        assertFalse(UserInformation.getInstance().getLoginStatus());
        Answer after = new Answer();
        restarted.sqSDKAutoLogin(game, after);
        assertLoginScreenOpened(game, after);
    }

    @Test
    public void facebookLoginAndCancel() {
        Answer fb = new Answer();
        // The Facebook login gives no answer until the activity result comes back.
        api.sqSDKFacebookLogin(game, fb);
        assertNull(fb.code);
        // The accessToken in the result intent is what the SDK posts to the facebook path.
        api.onActivityResult(game, FacebookWrapper.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("accessToken", "token-j5"));
        assertEquals(1, (int) fb.await().code);
        assertEquals("FACEBOOK_TYPE", fb.params.get("userType"));
        assertEquals("token-j5", SdkServer.lastRequest("facebook").get("accessToken"));
        assertTrue(UserInformation.getInstance().getLoginAccount().startsWith("FB"));

        Answer cancel = new Answer();
        api.sqSDKFacebookLogin(game, cancel);
        // A cancelled result answers -1 with the cancel text.
        api.onActivityResult(game, FacebookWrapper.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(-1, (int) cancel.code);
        assertEquals(game.getString(R.string.b1_ujoy_cancel_text), cancel.params.get("msg"));
    }

    @Test
    public void roleReportIsSavedAndPosted() {
        SdkTestSupport.guestLogin(game, api);
        // Unique, so the wait below cannot match an addServer request left by an earlier test.
        final String roleId = "role" + System.nanoTime();
        // The report is stored in UserInformation at once, while the addServer post comes later,
        // hence the wait.
        api.sqSDKReportServerCode(game, "s7", roleId, "Hero");
        UserInformation info = UserInformation.getInstance();
        assertEquals("s7" + roleId + "Hero", info.getServerId() + info.getRoleId() + info.getRoleName());
        SdkTestSupport.waitFor(() -> SdkServer.lastRequest("addServer") != null
                && roleId.equals(SdkServer.lastRequest("addServer").get("roleId")));
        Map<String, String> sent = SdkServer.lastRequest("addServer");
        assertEquals("s7", sent.get("gameServerId"));
        assertEquals(info.getLoginAccount(), sent.get("loginName"));
    }

    @Test
    public void noNetworkAnswers10001() {
        // With no active network the answer 10001 is already there when the call returns, with no
        // waiting.
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Answer answer = new Answer();
        api.sqSDKGuestLogin(game, answer);
        assertEquals(10001, (int) answer.code);
        assertEquals(game.getString(R.string.b1_network_error_notice), answer.params.get("msg"));
    }
}
