/*
 * Contract a login channel fulfils for the login screen and the register dialog. Signing in by
 * user type and registering report back asynchronously through a ResultCallback holding a string
 * map. The remaining calls are UI actions with no result, plus a hook through which the host
 * activity forwards its activity results.
 */
package com.lanrato.riversdk.core.login.presenter;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.Map;

/**
 * What the login screen and the register dialog ask of their channel.
 */
public interface IloginPresenter {

    void login(Activity activity, UserType type, String username, String pwd, ResultCallback<Map<String, String>> callback);

    void doRegisterAction(Activity activity, String username, String pwd, ResultCallback<Map<String, String>> callback);

    void close(Activity activity);

    void showFindPwdDialog(Activity activity);

    void showService(Activity activity);

    void showPrivacy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
