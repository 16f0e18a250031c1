/*
 * Base for SDK screens built as FrameLayouts inside an activity. The hosting activity forwards
 * lifecycle calls and activity results to the on... methods. Those methods, the click handler and
 * the text-watcher methods all do nothing here, so a subclass overrides only what it uses.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A screen shown by an SDK activity: gets the activity's lifecycle and results.
 */
public abstract class IView extends FrameLayout implements View.OnClickListener, TextWatcher {

    protected Activity mActivity;

    public IView(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    public IView(Activity activity, Bundle parameter) {
        // The bundle is ignored here, so a subclass that needs it keeps it itself, as PurchaseView
        // does.
        this(activity);
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** Hides the view. */
    public void hide() {
        // GONE takes the view out of layout but leaves it attached and the activity untouched.
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
