/*
 * Drives sqSDKInAppPurchase from a logged-out, an unbound-guest and a bound-guest state, and
 * checks the SDKCallback answer, the pages and dialogs that open and what SdkServer recorded. The
 * Google Play result is set through IabHelper.setPaid and server failures through
 * SdkServer.failPaths. The payment chooser is set through SdkServer.thirdPaymentOpen together with
 * the stored third-payment status. setUp and tearDown reset all three, and each test gets a new
 * device id so its guest starts unbound. Failed deliveries stay in the SDK's shared preferences
 * and are offered again on role report and on init until they go through.
 */
package com.lanrato.riversdk.ujoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.model.SharePreferenceKey;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabHelper;
import com.lanrato.riversdk.stubs.SdkServer;
import com.lanrato.riversdk.ujoy.purchase.dao.UjoyPurchaseDao;
import com.lanrato.riversdk.ujoy.purchase.view.UjoyPurchaseView;
import com.lanrato.riversdk.ujoy.purchase.view.UjoyThirdPaymentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.UUID;

/** J13 in-app purchase and J14 resupply, through UjoySDKApi.sqSDKInAppPurchase. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Static so the gap between purchases holds across test instances, since JUnit makes a new one
     * for each test.
     */
    private static long lastPay;
    private Activity activity;
    private UjoySDKApi api;
    /**
     * Set by cb and null until the purchase answers; result waits on it.
     */
    private Integer code;
    private Map<String, String> res;
    private Intent started;
    /**
     * The alert clicked last; alert waits for a different dialog so a repeated message is not
     * matched on the old one.
     */
    private AlertDialog clicked;
    private final SDKCallback cb = (c, p) -> { code = c; res = p; };

    @BeforeClass
    public static void server() {
        // Starts SdkServer once for the class; initSdk also calls startServer before each test.
        SdkTestSupport.startServer();
    }

    @Before
    public void setUp() {
        IabHelper.setPaid(false);
        SdkServer.failPaths.clear();
        SdkServer.thirdPaymentOpen = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new device id: a guest account of its own, not yet bound.
        activity.getSharedPreferences(SharePreferenceKey.SP_NAME, 0).edit()
                .putString(SharePreferenceKey.GPID, UUID.randomUUID().toString()).commit();
        api = SdkTestSupport.initSdk(activity);
    }

    @After
    public void tearDown() {
        IabHelper.setPaid(false);
        SdkServer.failPaths.clear();
        SdkServer.thirdPaymentOpen = false;
    }

    private void login(boolean bound) {
        SdkTestSupport.guestLogin(activity, api);
        if (bound) {
            SdkServer.bind(UserInformation.getInstance().getLoginAccount());
        }
    }

    /** Buys, leaving the 1 s the SDK wants between two purchases. */
    private void pay(SDKCallback callback) throws InterruptedException {
        // For a purchase at 5000 ms and a call at 5400 ms this sleeps 700 ms, so at least 1100 ms
        // pass between two purchases.
        long wait = lastPay + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        api.sqSDKInAppPurchase(activity, "r1", "Role", "10", "s1", "gem_60", "cp1", "", callback);
        // Taken after the call returns, so the next gap counts from the end of this purchase.
        lastPay = System.currentTimeMillis();
    }

    private int result() {
        SdkTestSupport.waitFor(() -> code != null);
        return code;
    }

    private String text(String name) {
        return activity.getString(ResourceUtils.getStringId(activity, name));
    }

    private Intent next(Class<?> cls) {
        // Takes the next started activity into started; when cls is given, it must be that
        // activity.
        SdkTestSupport.waitFor(() -> (started = shadowOf(activity).getNextStartedActivity()) != null);
        if (cls != null) {
            assertEquals(cls.getName(), started.getComponent().getClassName());
        }
        return started;
    }

    /** The showing alert dialog, new since the last click, whose message is the string name. */
    private AlertDialog alert(String name) {
        // The message is compared as text with the string resource named by name.
        SdkTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != clicked
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text(name).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int which) {
        // Recorded before the click, so alert can skip this dialog if it stays the latest one.
        clicked = dialog;
        dialog.getButton(which).performClick();
    }

    private void clickChooser(String id) {
        // The chooser may appear only later; the id names a view inside it, looked up through
        // ResourceUtils.
        SdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UjoyThirdPaymentDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(ResourceUtils.getResourceId(activity, id)).performClick();
    }

    /** The page of the intent is opened and then closed by the user. */
    private void closePage(Intent intent) {
        // Building WebViewActivity from the intent and finishing it is how a test closes the page,
        // and the SDK's answer follows from that close.
        Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().finish();
    }

    /** Google Play with third payment closed: the purchase screen runs. */
    private Activity purchaseScreen() throws InterruptedException {
        // A bound guest skips the upgrade prompt, and the purchase goes to SDKLoginActivity
        // hosting UjoyPurchaseView.
        login(true);
        pay(cb);
        Intent intent = next(SDKLoginActivity.class);
        assertEquals(UjoyPurchaseView.class.getName(), intent.getStringExtra("IVIEW_CLASS_PATH"));
        return Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
    }

    private String pending() {
        // All stored preferences as one string, with escaped slashes undone so URLs can be
        // searched for in it.
        return activity.getSharedPreferences(SharePreferenceKey.SP_NAME, 0).getAll().toString().replace("\\/", "/");
    }

    @Test
    public void loggedOutAnswers2AndRepeatIsIgnored() throws InterruptedException {
        // Taken before paying, to show that neither purchase reached ismobileopen2.
        Map<String, String> before = SdkServer.lastRequest("ismobileopen2");
        pay(cb);
        // Logged out: the answer 2 with the login notice is there as soon as the call returns.
        assertEquals(2, (int) code);
        assertEquals(text("b1_toast_login_info"), res.get("msg"));
        boolean[] second = {false};
        // A second call within the gap is dropped: after 300 ms and an idle main looper, its
        // callback has not run and no new request was sent.
        api.sqSDKInAppPurchase(activity, "r1", "Role", "10", "s1", "gem_60", "cp2", "", (c, p) -> second[0] = true);
        Thread.sleep(300);
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(second[0]);
        assertEquals(before, SdkServer.lastRequest("ismobileopen2"));
    }

    @Test
    public void unboundGuestConfirmsUpgrade() throws InterruptedException {
        login(false);
        pay(cb);
        // An unbound guest is asked to upgrade first; confirming checks the bind state with the
        // server and opens the bind page.
        click(alert("b1_toast_upgrade_info"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(UserInformation.getInstance().getLoginAccount(), SdkServer.lastRequest("check_bind").get("loginName"));
        Intent page = next(WebViewActivity.class);
        assertTrue(page.getStringExtra("URL").contains("bind"));
        // No answer while the bind page is open; closing it answers -1 with the cancel text.
        assertNull(code);
        closePage(page);
        assertEquals(-1, result());
        assertEquals(text("b1_ujoy_cancel_text"), res.get("msg"));
    }

    @Test
    public void unboundGuestCancelsUpgrade() throws InterruptedException {
        login(false);
        pay(cb);
        // Declining answers -1 and opens no page.
        click(alert("b1_toast_upgrade_info"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(-1, result());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unpaidPurchaseAnswersError() throws InterruptedException {
        Activity screen = purchaseScreen();
        // Unpaid, as setUp left IabHelper, is answered with IABHELPER_USER_CANCELLED, although the
        // order for gem_60 was still submitted.
        assertEquals(IabHelper.IABHELPER_USER_CANCELLED, result());
        assertEquals("Purchase not paid.", res.get("msg"));
        assertEquals("gem_60", SdkServer.lastRequest("google_play/submit").get("productId"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void paidPurchaseIsDelivered() throws InterruptedException {
        IabHelper.setPaid(true);
        Activity screen = purchaseScreen();
        // Paid: the delivery callback goes out with retry 0 and purchaseData holding the orderId,
        // and the game gets productId back.
        assertEquals(1, result());
        assertEquals("gem_60", res.get("productId"));
        Map<String, String> delivery = SdkServer.lastRequest("google_play/callback");
        assertEquals("0", delivery.get("retry"));
        assertEquals("gem_60", SdkServer.lastRequest("ismobileopen2").get("productId"));
        assertTrue(delivery.get("purchaseData").contains(delivery.get("orderId")));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void orderIdAndCheckBindErrorsAnswerTheGame() throws InterruptedException {
        // A failing order submit answers 10001 and closes the purchase screen.
        SdkServer.failPaths.add("google_play/submit");
        Activity screen = purchaseScreen();
        assertEquals(10001, result());
        assertTrue(screen.isFinishing());

        // Cleared so result waits for the second purchase's answer, not the first.
        code = null;
        SdkServer.failPaths.add("check_bind");
        // Marking the user unbound again sends the purchase through check_bind, which now fails
        // and answers 10001.
        UserInformation.getInstance().setBind(false);
        pay(cb);
        assertEquals(10001, result());
    }

    @Test
    public void chooserGooglePlayGoesOn() throws InterruptedException {
        openChooser();
        // Choosing Google Play goes on to the purchase screen.
        clickChooser("layoutGp");
        next(SDKLoginActivity.class);
    }

    @Test
    public void chooserThirdPaymentOpensRecharge() throws InterruptedException {
        openChooser();
        clickChooser("layoutUjoy");
        Intent page = next(WebViewActivity.class);
        // The recharge page gets the server and role saved with the purchase.
        assertTrue(page.getStringExtra("URL").contains("mobile%3F"));
        assertTrue(page.getStringExtra("URL").contains("roleName%3DRole"));
        closePage(page);
        // Closing the recharge page answers 10007 with the third-payment close text.
        assertEquals(10007, result());
        assertEquals(text("r1_thrid_payment_close"), res.get("msg"));
    }

    @Test
    public void chooserCloseAnswersCancel() throws InterruptedException {
        openChooser();
        // Closing the chooser cancels with -1.
        clickChooser("ivClose");
        assertEquals(-1, result());
    }

    /** Third payment open, as the server answered a former purchase. */
    private void openChooser() throws InterruptedException {
        // Both the server flag and the stored status are set, and the chooser then comes up on
        // this purchase.
        SdkServer.thirdPaymentOpen = true;
        UjoyPurchaseDao.getInstance().setThridPaymentStatus(activity, true);
        login(true);
        pay(cb);
    }

    @Test
    public void failedDeliveryIsResuppliedFromThePurchaseScreen() throws InterruptedException {
        IabHelper.setPaid(true);
        // Paid but delivery fails: the callback is posted again with retry 1, the delivery is kept
        // in preferences and a resupply prompt shows with no answer yet.
        SdkServer.failPaths.add("google_play/callback");
        Activity screen = purchaseScreen();
        AlertDialog retry = alert("b1_resupply_fail_text");
        assertEquals("1", SdkServer.lastRequest("google_play/callback").get("retry"));
        assertTrue(pending().contains("https://shop.example/google_play/callback"));
        assertNull(code);
        SdkServer.failPaths.clear();
        // With the server back, confirming resupplies: the answer is 1, the screen finishes and
        // the stored delivery is removed.
        click(retry, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, result());
        assertEquals("gem_60", res.get("productId"));
        assertTrue(screen.isFinishing());
        assertFalse(pending().contains("shop.example"));
    }

    @Test
    public void pendingDeliveryIsOfferedUntilDelivered() throws InterruptedException {
        IabHelper.setPaid(true);
        SdkServer.failPaths.add("google_play/callback");
        Activity screen = purchaseScreen();
        // Declining the resupply answers 10001, finishes the screen and opens the support page
        // with ACTION_VIEW.
        click(alert("b1_resupply_fail_text"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(10001, result());
        assertTrue(screen.isFinishing());
        Intent faq = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertTrue(faq.getDataString().contains("support.game-portal.example"));

        // A role report offers the pending delivery; confirming while the callback path still
        // fails brings the offer back, and declining leaves it stored.
        api.sqSDKReportServerCode(activity, "s1", "r1", "Role");
        click(alert("b1_resupply_pending_text"), AlertDialog.BUTTON_POSITIVE);
        click(alert("b1_resupply_pending_text"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(pending().contains("shop.example"));

        // A new init offers it again; once the path works, confirming delivers it, removes the
        // stored entry and shows the success toast.
        SdkTestSupport.initSdk(activity);
        AlertDialog offer = alert("b1_resupply_pending_text");
        SdkServer.failPaths.clear();
        click(offer, AlertDialog.BUTTON_POSITIVE);
        SdkTestSupport.waitFor(() -> !pending().contains("shop.example"));
        assertEquals(text("b1_resupply_success_text"), ShadowToast.getTextOfLatestToast());
    }
}
