package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.view.IView;

/**
 * The purchase screen shown in SDKLoginActivity; mBundle holds the intent's extras.
 */
public class PurchaseView extends IView {

    public static final String TAG = "PurchaseView";

    protected BasePurchasePresenter mPresenter;
    protected Bundle mBundle;

    public PurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        mBundle = bundle;
    }

    /** The user turns to customer service about an undelivered purchase: the screen closes. */
    public void onContactService() {
        if (CommonUtils.isValidActivity(mActivity)) {
            mActivity.finish();
        }
    }

    /** Answers callback with code and {"msg": msg}. */
    public void errorCallback(int code, String msg, SDKCallback callback) {
        PurchaseManager.errorCallback(code, msg, callback);
    }
}
