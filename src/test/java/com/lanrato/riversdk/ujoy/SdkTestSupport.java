package com.lanrato.riversdk.ujoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.stubs.SdkServer;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the server stand-in, waiting for answers, init and guest login as a game does them. */
public final class SdkTestSupport {

    /** A callback that keeps its last answer. */
    public static class Answer implements SDKCallback {
        public volatile Integer code;
        public volatile Map<String, String> params;

        @Override
        public void onResult(int code, Map<String, String> params) {
            this.code = code;
            this.params = params;
        }

        public Answer await() {
            waitFor(() -> code != null);
            return this;
        }
    }

    public static void startServer() {
        try {
            SdkServer.start();
        } catch (Exception e) {
            throw new AssertionError("server stand-in did not start", e);
        }
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /** UjoyApplication.onCreate and sqSDKInit, as the game calls them; waits for the init answer. */
    public static UjoySDKApi initSdk(Activity activity) {
        startServer();
        new UjoyApplication().onCreate(activity.getApplicationContext());
        UjoySDKApi api = new UjoySDKApi();
        Answer answer = new Answer();
        api.sqSDKInit(activity, answer);
        assertEquals(1, (int) answer.await().code);
        return api;
    }

    /** A guest login of this device; returns its answer. */
    public static Answer guestLogin(Activity activity, UjoySDKApi api) {
        Answer answer = new Answer();
        api.sqSDKGuestLogin(activity, answer);
        assertEquals(1, (int) answer.await().code);
        return answer;
    }

    private SdkTestSupport() {
    }
}
