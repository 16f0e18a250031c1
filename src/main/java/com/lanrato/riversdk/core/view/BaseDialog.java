/*
 * Dialog base that passes the context and the theme resource straight to the platform constructor.
 */
package com.lanrato.riversdk.core.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's dialogs.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
