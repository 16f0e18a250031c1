/*
 * Shows a text bar at the bottom of the activity's content view, removes it DURATION ms later and
 * then notifies an optional listener. The constructor only builds and styles the TextView. show()
 * attaches it and schedules the removal on the bar itself.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message bar at the bottom of the activity that hides itself after a while.
 */
public class SnackBar {

    public static final String TAG = "SnackBar";
    /** How long the bar stays, in ms. */
    public static final long DURATION = 2500;

    public interface OnHideListener {
        void onHide();
    }

    private final Activity mActivity;
    private final TextView mBar;
    private OnHideListener mOnHideListener;

    public SnackBar(Activity activity, String text) {
        mActivity = activity;
        mBar = new TextView(activity);
        mBar.setText(text);
        mBar.setTextColor(Color.WHITE);
        mBar.setBackgroundColor(0xEE323232);
        // 16 dp turned into pixels: on a screen of density 3.0 the padding is 48 px on every side.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        mBar.setPadding(pad, pad, pad, pad);
    }

    public void setOnhideListener(OnHideListener listener) {
        mOnHideListener = listener;
    }

    public void show() {
        // android.R.id.content is the activity's content frame, a FrameLayout, so the
        // Gravity.BOTTOM layout params pin the bar to its bottom.
        final ViewGroup content = mActivity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // A view can have only one parent, so calling show() twice on the same SnackBar makes this
        // addView throw.
        content.addView(mBar, lp);
        mBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(mBar);
                // The listener is read when the bar hides, so one set after show() but before the
                // delay ends is still called.
                if (mOnHideListener != null) {
                    mOnHideListener.onHide();
                }
            }
        }, DURATION);
    }
}
