/*
 * Robolectric tests of SDK start-up. The application step loads the config table and the manifest
 * metadata. Init answers the game and posts signed installInfo and check_version requests to
 * SdkServer. A newer version code brings up an update dialog whose positive button opens a store
 * page, and a failing path reaches a NetCallback's error. The tests share static state in
 * SdkServer and the SDK singletons, so tearDown resets the version code and failing paths that
 * single tests change.
 */
package com.lanrato.riversdk.ujoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.stubs.SdkServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1 UjoyApplication.onCreate and J2 sqSDKInit, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /**
     * JUnit creates a new InitTest for each test method, so each test gets its own freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        // SdkServer fields are static and outlive a test; putting the version code back to 1 keeps
        // the next test from getting the update dialog that version 2 triggers.
        SdkServer.latestVersionCode = 1;
        SdkServer.failPaths.clear();
    }

    @Test
    public void applicationLoadsConfigTableAndMetaData() {
        // Only the application step runs here, without sqSDKInit, and the user is still logged out
        // afterwards.
        new UjoyApplication().onCreate(activity.getApplicationContext());
        assertEquals("ujoy", SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE"));
        assertEquals("googlePlay", SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));
        assertFalse(UserInformation.getInstance().getLoginStatus());
    }

    @Test
    public void initAnswersAndPostsSignedInstallInfoWithoutUpdateDialog() throws InterruptedException {
        // Taken before init so awaitRequest ignores installInfo or check_version requests that
        // earlier tests left on SdkServer.
        long start = System.currentTimeMillis();
        SdkTestSupport.initSdk(activity);
        assertEquals("en", UserInformation.getInstance().getAppLanguage());
        Map<String, String> install = awaitRequest("installInfo", start);
        // The sign is the MD5 of "1", "ujoy", the request's own timeStamp and SECRETKEY joined in
        // that order; for a timeStamp of 1700 the hashed text is "1ujoy1700" followed by the key.
        assertEquals(MD5Util.getMd5("1ujoy" + install.get("timeStamp") + SDKConfig.SECRETKEY), install.get("sign"));
        // The key may only enter through the sign: it must not be sent as a value, and the request
        // carries no url field.
        assertFalse(install.containsKey("url"));
        assertFalse(install.containsValue(SDKConfig.SECRETKEY));
        awaitRequest("check_version", start);
        // No condition ends these waits: each waitFor idles the main looper once and returns, so
        // 30 rounds of that plus 10 ms sleeps give a late update dialog about 300 ms to appear.
        for (int i = 0; i < 30; i++) {
            SdkTestSupport.waitFor(() -> true);
            Thread.sleep(10);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerVersionShowsUpdateDialogOpeningTheStore() {
        // With the default 1 the other init test gets no dialog; 2 is what brings it up here.
        SdkServer.latestVersionCode = 2;
        SdkTestSupport.initSdk(activity);
        SdkTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The store intent may start only after the click returns, so the test waits for it before
        // taking it.
        SdkTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + activity.getPackageName()));
    }

    @Test
    public void failedRequestReachesCallbackError() {
        // Only the server is started, without init, since the request goes straight through
        // DoRequestUtil.
        SdkTestSupport.startServer();
        SdkServer.failPaths.add("addServer");
        // A one-slot array lets the anonymous callback hand its result to the test; success fills
        // it too, so a wrong outcome fails on the message instead of by timeout.
        final String[] error = new String[1];
        DoRequestUtil.getInstance().doPostRequest(activity, "https://passport.example/addServer", new RequestEntity(new HashMap<String, Object>()),
                true, new NetCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        error[0] = "success " + result;
                    }

                    @Override
                    public void callbackError(String msg) {
                        error[0] = msg;
                    }
                });
        SdkTestSupport.waitFor(() -> error[0] != null);
        assertEquals("Network error, please try again.", error[0]);
    }

    /**
     * Waits until SdkServer holds a request on path whose timeStamp, read as milliseconds, is at
     * or after since, then returns that request's parameters.
     */
    private static Map<String, String> awaitRequest(String path, long since) {
        SdkTestSupport.waitFor(() -> SdkServer.lastRequest(path) != null && Long.parseLong(SdkServer.lastRequest(path).get("timeStamp")) >= since);
        return SdkServer.lastRequest(path);
    }
}
