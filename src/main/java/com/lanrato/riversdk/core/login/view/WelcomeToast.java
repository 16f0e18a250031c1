/*
 * Shows a short toast at the top centre of the screen, built from a layout resource found by name,
 * with the given text placed in a TextView that is also found by resource name. The names are
 * fixed at construction, and each show call inflates a fresh view.
 */
package com.lanrato.riversdk.core.login.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * The toast that greets the player after a login, showing the account name.
 */
public class WelcomeToast {

    private final Activity mActivity;
    private final String mLayoutName;
    private final String mTextIdName;

    public WelcomeToast(Activity activity, String layoutName, String textIdName) {
        mActivity = activity;
        mLayoutName = layoutName;
        mTextIdName = textIdName;
    }

    public void show(String text) {
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, mLayoutName), null);
        // If the id name does not match a view inside the inflated layout, findViewById returns
        // null and setText throws.
        TextView tv = view.findViewById(ResourceUtils.getResourceId(mActivity, mTextIdName));
        tv.setText(text);
        Toast toast = new Toast(mActivity.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
