/*
 * Lets a screen report that it finished, with a code and a Bundle.
 */
package com.lanrato.riversdk.core.callback;

import android.os.Bundle;

/**
 * 界面动作完成的通知
 */
public interface IAction {

    void onFinished(int code, Bundle bundle);
}
