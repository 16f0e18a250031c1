/*
 * Login presenter for the Ujoy channel that keeps no state and forwards each call. Login, register
 * and activity results go to the static methods of UjoyLoginManagerImpl. Find-password, service
 * and privacy each open the Ujoy web page of the matching WebType with null parameters. close()
 * finishes the activity.
 */
package com.lanrato.riversdk.ujoy.login.presenter;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.presenter.IloginPresenter;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.ujoy.login.manager.UjoyLoginManagerImpl;
import com.lanrato.riversdk.ujoy.utils.UjoyWebViewUtil;

import java.util.Map;

/**
 * Joins the Ujoy login screen and register dialog to the login manager and the web pages.
 */
public class UjoyLoginPresenterImpl implements IloginPresenter {

    public static final String TAG = "UjoyLoginPresenterImpl";

    /** The screen itself shows failures, so the manager must not open another login screen. */
    @Override
    public void login(Activity activity, UserType type, String username, String pwd, ResultCallback<Map<String, String>> callback) {
        // The callback gets whatever the manager reports, unchanged.
        UjoyLoginManagerImpl.doLoginAction(activity, false, type, username, pwd, callback);
    }

    @Override
    public void doRegisterAction(Activity activity, String username, String pwd, ResultCallback<Map<String, String>> callback) {
        UjoyLoginManagerImpl.doRegisterAction(activity, username, pwd, callback);
    }

    @Override
    public void close(Activity activity) {
        activity.finish();
    }

    @Override
    public void showFindPwdDialog(Activity activity) {
        UjoyWebViewUtil.openWebView(activity, WebViewUtil.WebType.FIND_PWD, null);
    }

    @Override
    public void showService(Activity activity) {
        UjoyWebViewUtil.openWebView(activity, WebViewUtil.WebType.SERVICE, null);
    }

    @Override
    public void showPrivacy(Activity activity) {
        UjoyWebViewUtil.openWebView(activity, WebViewUtil.WebType.PRIVACY, null);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // No request codes are filtered here; every activity result goes to the manager.
        UjoyLoginManagerImpl.onActivityResult(activity, requestCode, resultCode, data);
    }
}
