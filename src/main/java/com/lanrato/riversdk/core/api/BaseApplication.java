/*
 * Process-wide SDK start-up run from the game's Application: it logs, passes SDKConfig's class
 * name to the SDKInformation singleton, then initialises the UserInformation singleton with the
 * same context.
 */
package com.lanrato.riversdk.core.api;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;

/**
 * 游戏Application创建时调用：进程级别的SDK准备
 */
public class BaseApplication {

    public static final String TAG = "BaseApplication";

    public void onCreate(Context context) {
        LogHelper.i(TAG, "onCreate");
        SDKInformation.getInstance().init(context, SDKConfig.class.getName());
        UserInformation.getInstance().init(context);
    }
}
