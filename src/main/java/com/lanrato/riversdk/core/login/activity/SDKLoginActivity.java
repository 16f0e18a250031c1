/*
 * Hosts a screen chosen at run time. onCreate builds the IView class named in the extras by
 * reflection, passing this activity and all extras to its (Activity, Bundle) constructor, and
 * makes it the content. Each later lifecycle callback and activity result is forwarded to the view
 * after the superclass call. If the class can't be found or built, the error is logged and the
 * activity finishes with mView left null, which is why every forwarder checks it.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.view.IView;

/**
 * Shows the IView named by the extra IVIEW_CLASS_PATH and hands it the lifecycle and activity results.
 */
public class SDKLoginActivity extends Activity {

    public static final String TAG = "SDKLoginActivity";

    private IView mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras become an empty Bundle, so the lookup yields a null path and
        // Class.forName throws into the catch instead of failing earlier.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String path = extras.getString("IVIEW_CLASS_PATH");
        try {
            // Any reflection failure, including a class that is not an IView, lands in the catch
            // below.
            mView = (IView) Class.forName(path).getConstructor(Activity.class, Bundle.class).newInstance(this, extras);
        } catch (Exception e) {
            LogHelper.e(TAG, "cannot create view " + path + ": " + e);
            finish();
            return;
        }
        // setContentView takes the IView itself as the content view.
        setContentView(mView);
        mView.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mView != null) {
            mView.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mView != null) {
            mView.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mView != null) {
            mView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mView != null) {
            mView.onStop(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mView != null) {
            mView.onRestart(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mView != null) {
            mView.onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mView != null) {
            mView.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
