/*
 * Drives SDKLoginActivity the way a player would. Each test asks UjoySDKApi for the login view,
 * takes the started intent and builds the screen from it. It then clicks views and checks the
 * callback kept in answer, the requests SdkServer recorded, the toasts and the pages opened. The
 * register dialog is found as the latest dialog, and the account drop-down as a window of its own.
 * Remembered accounts persist across openScreen calls, so names are made from System.nanoTime to
 * stay apart from accounts that other tests registered.
 */
package com.lanrato.riversdk.ujoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.view.SnackBar;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.stubs.SdkServer;
import com.lanrato.riversdk.ujoy.SdkTestSupport.Answer;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen and its register dialog as a player uses them: J6, J7. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private Activity game;
    private UjoySDKApi api;
    /**
     * The callback of the screen opened last; openScreen replaces it, so asserts refer to the
     * current screen's answer.
     */
    private Answer answer;

    @Before
    public void setUp() {
        // Every test starts from a finished init on a new game activity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = SdkTestSupport.initSdk(game);
    }

    /**
     * The SDK only starts an intent; Robolectric does not launch it, so the screen is built from
     * that intent and taken through its setup lifecycle here.
     */
    private SDKLoginActivity openScreen() {
        answer = new Answer();
        api.sqSDKPresentLoginView(game, answer);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next activity started from from; it must be WebViewActivity with a URL extra
     * containing urlPart, and the URL doubles as the failure message.
     */
    private static void assertWebPage(Activity from, String urlPart) {
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("URL"), web.getStringExtra("URL").contains(urlPart));
    }

    /**
     * Relies on the register dialog being the latest dialog, so it must run right after the click
     * and before anything else opens a dialog.
     */
    private Dialog openRegister(Activity screen) {
        screen.findViewById(R.id.btnOpenRegister).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void fillRegister(Dialog d, String name, String pwd, String confirm) {
        ((EditText) d.findViewById(R.id.etRegisterAccount)).setText(name);
        ((EditText) d.findViewById(R.id.etRegisterPassword)).setText(pwd);
        ((EditText) d.findViewById(R.id.etConfirmPassword)).setText(confirm);
        // The click runs the dialog's checks and, only if they pass, the register request.
        d.findViewById(R.id.btnRegister).performClick();
    }

    /**
     * A successful registration answers 1 with a NORMAL_TYPE user and finishes the screen; the
     * account is then remembered for later screens.
     */
    private void register(String name, String pwd) {
        SDKLoginActivity screen = openScreen();
        fillRegister(openRegister(screen), name, pwd, pwd);
        assertEquals(1, (int) answer.await().code);
        assertEquals("NORMAL_TYPE", answer.params.get("userType"));
        assertTrue(screen.isFinishing());
    }

    /** The account list of the drop-down (a window of its own). */
    private static ListView accountList() {
        // The drop-down window is only attached once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = null;
        // Searches the attached windows from the newest down and stops at the first holding
        // lvAccountList, so the popup opened last wins.
        for (int i = windows.size() - 1; list == null; i--) {
            list = (ListView) windows.get(i).findViewById(R.id.lvAccountList);
        }
        // Robolectric does not lay out list rows by itself; populateItems creates them so
        // getChildAt and item clicks work.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void register() {
        // Unique per run, so the first registration cannot clash with a name already on the
        // server.
        String name = "reg" + System.nanoTime();
        SDKLoginActivity screen = openScreen();
        Dialog dialog = openRegister(screen);
        shadowOf(Looper.getMainLooper()).idle();
        // its layout's 300dp (mdpi), not shrunk to the title's width
        assertEquals(300, dialog.getWindow().getDecorView().getWidth());
        dialog.findViewById(R.id.tvService).performClick();
        assertWebPage(screen, "terms");
        dialog.findViewById(R.id.tvPrivacy).performClick();
        assertWebPage(screen, "privacy");

        // Mismatched passwords are refused on the device with the confirm-password toast.
        fillRegister(dialog, name, "pw1", "pw2");
        assertEquals(screen.getString(R.string.b1_error_cpasswd), ShadowToast.getTextOfLatestToast());
        // After this click ivAgree is unselected, and with it unselected even matching passwords
        // are refused with the agreement toast.
        dialog.findViewById(R.id.ivAgree).performClick();
        assertFalse(dialog.findViewById(R.id.ivAgree).isSelected());
        fillRegister(dialog, name, "pw1", "pw1");
        assertEquals(screen.getString(R.string.b1_dialog_agreement_text), ShadowToast.getTextOfLatestToast());
        // neither sent anything: a request would have shown its loading dialog
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // Selecting the agreement again lets the same input through to the register request.
        dialog.findViewById(R.id.ivAgree).performClick();
        fillRegister(dialog, name, "pw1", "pw1");
        assertEquals(1, (int) answer.await().code);
        assertEquals(name, SdkServer.lastRequest("register").get("loginName"));
        assertTrue(screen.isFinishing());

        // the name is taken now: the server's message shows, then the dialog comes back
        SDKLoginActivity again = openScreen();
        Dialog second = openRegister(again);
        fillRegister(second, name, "pw9", "pw9");
        // The server's error shows as a SnackBar added to the content view as its second child,
        // and the register dialog hides while it shows.
        final ViewGroup content = again.findViewById(android.R.id.content);
        SdkTestSupport.waitFor(() -> content.getChildCount() == 2);
        assertEquals("account " + name + " already exists", ((TextView) content.getChildAt(1)).getText().toString());
        assertFalse(second.isShowing());
        // Once SnackBar.DURATION has passed on the main looper, the bar is gone and the dialog is
        // back, and the game still has no answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SnackBar.DURATION));
        assertTrue(second.isShowing());
        assertEquals(1, content.getChildCount());
        assertNull(answer.code);
    }

    @Test
    public void accountLoginAndRememberedAccounts() {
        long n = System.nanoTime();
        String a = "a" + n;
        String b = "b" + n;
        // b is registered last, so the next screen fills in b with its password.
        register(a, "pa");
        register(b, "pb");

        SDKLoginActivity screen = openScreen();
        EditText account = screen.findViewById(R.id.etAccount);
        EditText pwd = screen.findViewById(R.id.etPassword);
        View login = screen.findViewById(R.id.btnLogin);
        assertEquals(b + "/pb", account.getText() + "/" + pwd.getText());
        // The login button is enabled only while the password is non-empty.
        pwd.setText("");
        assertFalse(login.isEnabled());
        pwd.setText("wrong");
        assertTrue(login.isEnabled());
        // A wrong password only shows the server's toast: the screen stays open, nothing starts
        // and the game gets no answer.
        login.performClick();
        SdkTestSupport.waitFor(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(answer.code);

        // pick the older account from the drop-down and log in with it
        screen.findViewById(R.id.ivAccountList).performClick();
        // Position 1 holds a, the older of the two accounts.
        shadowOf(accountList()).performItemClick(1);
        assertEquals(a + "/pa", account.getText() + "/" + pwd.getText());
        login.performClick();
        assertEquals(1, (int) answer.await().code);
        assertEquals(a, SdkServer.lastRequest("login").get("loginName"));
        assertTrue(screen.isFinishing());

        // delete both remembered accounts: the last delete empties the fields, also on the next screen
        screen = openScreen();
        // After logging in as a, the next screen fills in a.
        assertEquals(a, text(screen, R.id.etAccount));
        screen.findViewById(R.id.ivAccountList).performClick();
        accountList().getChildAt(0).findViewById(R.id.ivDelete).performClick();
        // With one remembered account left the field keeps a; the second delete empties the list
        // and clears both fields.
        assertEquals(a, text(screen, R.id.etAccount));
        accountList().getChildAt(0).findViewById(R.id.ivDelete).performClick();
        assertEquals("", text(screen, R.id.etAccount) + text(screen, R.id.etPassword));
        screen = openScreen();
        // With no remembered account, the next screen hides the drop-down button and leaves the
        // account empty.
        assertEquals(View.GONE, screen.findViewById(R.id.ivAccountList).getVisibility());
        assertEquals("", text(screen, R.id.etAccount));
    }

    @Test
    public void screenButtons() {
        SDKLoginActivity screen = openScreen();
        screen.findViewById(R.id.ivQuestion).performClick();
        assertWebPage(screen, "forgetPwd");
        // Six clicks on the logo make the SDK post installInfo with type 4, which the test waits
        // for on SdkServer.
        for (int i = 0; i < 6; i++) {
            screen.findViewById(R.id.iv_sdk_logo).performClick();
        }
        SdkTestSupport.waitFor(() -> SdkServer.lastRequest("installInfo") != null
                && "4".equals(SdkServer.lastRequest("installInfo").get("type")));
        // ivDirect logs in at once with ANYNOMOUS_TYPE and closes the screen.
        screen.findViewById(R.id.ivDirect).performClick();
        assertEquals("ANYNOMOUS_TYPE", answer.await().params.get("userType"));
        assertTrue(screen.isFinishing());

        screen = openScreen();
        screen.findViewById(R.id.ivFB).performClick();
        // No Facebook activity runs here; handing RESULT_OK with LOGIN_REQUEST_CODE back to the
        // screen completes the Facebook login.
        shadowOf(screen).callOnActivityResult(FacebookWrapper.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals("FACEBOOK_TYPE", answer.await().params.get("userType"));
        assertTrue(screen.isFinishing());

        screen = openScreen();
        // Closing finishes the screen without answering the game.
        screen.findViewById(R.id.ivClose).performClick();
        assertTrue(screen.isFinishing());
        assertNull(answer.code);
    }
}
