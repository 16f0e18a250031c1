/*
 * Application subclass for this SDK variant; its onCreate adds nothing and only runs the base
 * class startup.
 */
package com.lanrato.riversdk.ujoy;

import android.content.Context;

import com.lanrato.riversdk.core.api.BaseApplication;

public class UjoyApplication extends BaseApplication {

    public static final String TAG = UjoyApplication.class.getSimpleName();

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
    }

}
