/*
 * Runs the SDK start-up the way a game would, under Robolectric and against the local SdkServer:
 * it builds a real Activity, runs the Application step, then calls init and guest login one after
 * the other. The answered flag links the two halves of each step. print clears the flag and
 * returns a callback that sets it, and waitForAnswer then pumps the main looper until the flag is
 * set. As a result, login only starts once init has answered.
 */
package com.lanrato.riversdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.stubs.SdkServer;
import com.lanrato.riversdk.ujoy.UjoyApplication;
import com.lanrato.riversdk.ujoy.UjoySDKApi;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part, under Robolectric: its Application starts the SDK, its Activity inits and logs a guest in.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Written by the callback and read by the waiting loop, hence volatile.
     */
    private volatile boolean answered;

    @Test
    public void start() throws Exception {
        SdkServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UjoyApplication().onCreate(activity.getApplicationContext());

        UjoySDKApi api = new UjoySDKApi();
        api.sqSDKInit(activity, print("sqSDKInit"));
        waitForAnswer();
        api.sqSDKGuestLogin(activity, print("sqSDKGuestLogin"));
        waitForAnswer();
    }

    private SDKCallback print(final String call) {
        // The flag is cleared when the callback is made, so print must be called right before the
        // wait that belongs to it.
        answered = false;
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> params) {
                System.out.println(call + " -> code " + code + " " + params);
                answered = true;
            }
        };
    }

    private void waitForAnswer() throws InterruptedException {
        // At most 1000 rounds of about 10 ms each, so roughly ten seconds; if no answer comes, the
        // loop just ends and the test goes on.
        for (int i = 0; i < 1000 && !answered; i++) {
            // Runs tasks posted to the main looper, so callbacks posted there can fire between
            // sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
