/*
 * Login screen that inflates its layout by resource name, fills in the last saved account and
 * password from UjoyLoginDao, and sends each tap to a UjoyLoginPresenterImpl for normal, Facebook
 * or anonymous login, password recovery, registration or closing. The view passes itself as the
 * ResultCallback for every login. On success it shows a welcome toast, forwards the result to the
 * SDK's LOGIN callback and closes through the presenter; on failure or error it only toasts the
 * message. A drop-down PopupWindow of saved accounts is built on first use: picking an entry fills
 * both fields, and the adapter's callbacks delete stored entries or clear the saved last login.
 * Text watchers keep the login button enabled only while both trimmed fields are non-empty.
 */
package com.lanrato.riversdk.ujoy.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.IAction;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.presenter.IloginPresenter;
import com.lanrato.riversdk.core.login.view.WelcomeToast;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.util.SDKUtil;
import com.lanrato.riversdk.core.view.IDialog;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.ujoy.login.adapter.AccountListAdapter;
import com.lanrato.riversdk.ujoy.login.dao.UjoyLoginDao;
import com.lanrato.riversdk.ujoy.login.presenter.UjoyLoginPresenterImpl;

import java.util.ArrayList;
import java.util.Map;

/**
 * @Describe ujoy登录view
 */

public class UjoyLoginView extends IView implements ListView.OnItemClickListener, ResultCallback<Map<String, String>> {
    public static final String TAG = UjoyLoginView.class.getSimpleName();
    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private Button btnOpenRegister;
    private ImageView ivClose;
    private ImageView ivAccountList;
    private ImageView ivQuestion;
    private ImageView ivFB;
    private ImageView ivDirect;
    private ImageView ivLogo;

    /**
     * Reset from accountListPopup.isShowing() on every call to showAccountList, so the flip at the
     * end of that method never carries over to the next tap.
     */
    private boolean isShowAList = false;
    private PopupWindow accountListPopup;
    private ArrayList<UserInfo> mAccountList;
    private IloginPresenter presenter;

    private IDialog registerDialog;
    private UjoyLoginDao loginDao;
    /**
     * Counts logo taps. On the sixth tap it calls SDKUtil.uploadADParams with "4" and resets to 0,
     * so taps 12, 18 and so on fire it again.
     */
    private int clickLogoTime = 0;

    /**
     * Read from the "IS_CLOSE" bundle key. When it is true, initView makes the close icon
     * invisible.
     */
    private boolean mIsClose = false;

    public UjoyLoginView(Activity activity) {
        super(activity);
        init(null);
    }

    public UjoyLoginView(Activity activity, Bundle parameter) {
        super(activity, parameter);
        init(parameter);
    }

    /**
     * Order matters: initView must run before initLocalData, which hides ivAccountList. The
     * presenter is assigned last, so neither step may use it; this only works because clicks
     * cannot arrive during construction.
     */
    private void init(Bundle parameter) {
        if (parameter != null && parameter.containsKey("IS_CLOSE")) {
            mIsClose = parameter.getBoolean("IS_CLOSE");
        }
        loginDao = UjoyLoginDao.getInstance();
        initView();
        initLocalData();
        presenter = new UjoyLoginPresenterImpl();
    }

    private void showRegisterDialog() {
        // UjoyRegisterDialog calls onFinished with code 1 only after a successful registration, so
        // this also closes the login screen through the presenter. Any other code leaves it open.
        registerDialog = new UjoyRegisterDialog(mActivity, presenter, new IAction() {
            @Override
            public void onFinished(int code, Bundle bundle) {
                if (code == 1) {
                    presenter.close(mActivity);
                }
            }
        });
        registerDialog.show();
    }

    private void showAccountList() {
        // The popup is built lazily, on the first tap, so the parent of etAccount has been laid
        // out and has a real width by then.
        if (accountListPopup == null) {
            initPopWindow();
        }
        isShowAList = accountListPopup.isShowing();
        if (!isShowAList) {
            // Anchored below the view found by the resource name "ivAccount", shifted 30 pixels
            // down.
            accountListPopup.showAsDropDown(findViewById(ResourceUtils.getResourceId(mActivity, "ivAccount")), 0, 30);
        } else {

            accountListPopup.dismiss();
        }
        isShowAList = !isShowAList;
    }

    private void initView() {
        // Passing this as the root attaches the layout to this view, which is what lets the
        // findViewById calls below find the children.
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "b1_sdk_activity_login"), this);
        //init view
        etAccount = findViewById(ResourceUtils.getResourceId(mActivity, "etAccount"));
        etPassword = findViewById(ResourceUtils.getResourceId(mActivity, "etPassword"));
        // Choosing a password input type switches the field to a monospace font, so the next line
        // restores the default typeface to match the account field.
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setTypeface(Typeface.DEFAULT);

        btnLogin = findViewById(ResourceUtils.getResourceId(mActivity, "btnLogin"));
        btnOpenRegister = findViewById(ResourceUtils.getResourceId(mActivity, "btnOpenRegister"));
        ivClose = findViewById(ResourceUtils.getResourceId(mActivity, "ivClose"));
        ivAccountList = findViewById(ResourceUtils.getResourceId(mActivity, "ivAccountList"));
        ivQuestion = findViewById(ResourceUtils.getResourceId(mActivity, "ivQuestion"));
        ivFB = findViewById(ResourceUtils.getResourceId(mActivity, "ivFB"));
        ivDirect = findViewById(ResourceUtils.getResourceId(mActivity, "ivDirect"));
        ivLogo = findViewById(ResourceUtils.getResourceId(mActivity, "iv_sdk_logo"));

        // add listener
        etAccount.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);

        btnLogin.setOnClickListener(this);
        btnOpenRegister.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivAccountList.setOnClickListener(this);
        ivQuestion.setOnClickListener(this);
        ivFB.setOnClickListener(this);
        ivDirect.setOnClickListener(this);
        ivLogo.setOnClickListener(this);

        if (mIsClose) {
            ivClose.setVisibility(View.INVISIBLE);
        }

        // The stored pair is shown only when both parts are non-empty; a saved account with no
        // password leaves both fields blank.
        String account = loginDao.getLastLoginAccount(mActivity.getApplicationContext());
        String pwd = loginDao.getLastLoginPwd(mActivity.getApplicationContext());
        if (StringVerifyUtil.isNotEmpty(account) && StringVerifyUtil.isNotEmpty(pwd)) {
            etAccount.setText(account);
            etPassword.setText(pwd);
        }

        // Called with the stored values rather than the field text. The setText calls above also
        // fire afterTextChanged, which gives the same result.
        updateLoginBtnState(account, pwd);
    }

    private void initPopWindow() {
        // The popup is 300 pixels tall and focusable, and its width matches the account field's
        // parent. The content passed here is replaced by setContentView below.
        accountListPopup = new PopupWindow(etAccount, ((View)etAccount.getParent()).getWidth(), 300, true);
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "b1_sdk_pop_account_list"), null);
        ListView lvAccountList = view.findViewById(ResourceUtils.getResourceId(mActivity, "lvAccountList"));
        lvAccountList.setAdapter(new AccountListAdapter(mActivity, mAccountList, new AccountListAdapter.OnDeleteCallback() {
            @Override
            public void empty() {
                // Called when the adapter reports that no accounts remain: it clears both fields
                // and the saved last login, then closes the popup.
                etAccount.setText("");
                etPassword.setText("");
                if (loginDao != null) {
                    loginDao.setLastLoginAccount(mActivity.getApplicationContext(), "");
                    loginDao.setLastLoginPwd(mActivity.getApplicationContext(), "");
                }
                accountListPopup.dismiss();
            }

            @Override
            public void delete(int position) {
                if (loginDao != null) {
                    // Removes only the stored record for that username; mAccountList itself is not
                    // changed in this callback.
                    loginDao.deleteAccountInfo(mActivity, mAccountList.get(position).getUsername());
                }
            }
        }));
        lvAccountList.setOnItemClickListener(this);
        accountListPopup.setContentView(view);
        accountListPopup.setTouchable(true);
        // A non-null background lets touches outside the popup dismiss it on older platform
        // versions.
        accountListPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 初始化本地
     */
    private void initLocalData() {
        mAccountList = loginDao.getAllAccountInfo(mActivity);
        // The drop-down arrow is hidden when there is no list or fewer than two saved accounts, so
        // one stored account is never offered as a choice.
        if (mAccountList == null || mAccountList.size() < 2) {
            ivAccountList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnLogin)) {
            LogHelper.i(TAG, "NORMAL LOGIN");
            // Trimmed the same way as in afterTextChanged, so the enabled button always sends
            // non-empty credentials.
            String account = etAccount.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            presenter.login(mActivity, UserType.NORMAL_TYPE, account, password, this);
        } else if (v.equals(btnOpenRegister)) {
            LogHelper.i(TAG, "REGISTER");
            showRegisterDialog();
        } else if (v.equals(ivFB)) {
            LogHelper.i(TAG, "FACEBOOK LOGIN");
            // Facebook and anonymous logins pass null credentials and reuse this view as the
            // callback.
            presenter.login(mActivity, UserType.FACEBOOK_TYPE, null, null, this);
        } else if (v.equals(ivDirect)) {
            LogHelper.i(TAG, "ANYNOMOUS LOGIN");
            presenter.login(mActivity, UserType.ANYNOMOUS_TYPE, null, null, this);
        } else if (v.equals(ivClose)) {
            LogHelper.i(TAG, "close activity[" + mActivity + "]");
            presenter.close(mActivity);
        } else if(v.equals(ivAccountList)) {
            showAccountList();
        } else if(v.equals(ivQuestion)) {
            LogHelper.i(TAG, "FORGET PASSWORD");
            presenter.showFindPwdDialog(mActivity);
        } else if (v.equals(ivLogo)) {
            LogHelper.i(TAG, "LOGO");
            clickLogoTime ++;
            if (clickLogoTime == 6) {
                SDKUtil.uploadADParams(mActivity, "4");
                clickLogoTime = 0;
            }
        }
    }

    @Override
    public void onSuccess(int code, Map<String, String> result) {
        showWelcomeToast(mActivity);
        SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN).onResult(code, result);
        presenter.close(mActivity);
    }

    @Override
    public void onFailure(int code, String msg) {
        // A null or empty message is ignored silently, with no toast.
        if (StringVerifyUtil.isNotEmpty(msg)) {
            ToastUtil.toastByData(mActivity, msg);
        }
    }

    @Override
    public void onError(int code, String msg) {
        if (StringVerifyUtil.isNotEmpty(msg)) {
            ToastUtil.toastByData(mActivity, msg);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        updateLoginBtnState(account, password);
    }

    private void updateLoginBtnState(String account, String pwd) {
        // For example, an account of "  " trims to empty, so the button is disabled and drawn at
        // 30% opacity.
        if (StringVerifyUtil.isNotEmpty(account) && StringVerifyUtil.isNotEmpty(pwd)) {
            btnLogin.setEnabled(true);
            btnLogin.setAlpha(1.0f);
        } else {
            btnLogin.setEnabled(false);
            btnLogin.setAlpha(0.3f);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes mAccountList directly, the same list handed to the adapter.
        accountListPopup.dismiss();
        UserInfo userInfo = mAccountList.get(position);
        etAccount.setText(userInfo.getUsername());
        etPassword.setText(userInfo.getPwd());
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The only lifecycle event passed on; it goes unchanged to the presenter.
        presenter.onActivityResult(activity, requestCode, resultCode, data);
    }

    private void showWelcomeToast(Activity activity) {
        WelcomeToast toast = new WelcomeToast(activity, "b1_sdk_dialog_welcome", "tvAccount");
        // Every occurrence of "MVFN" in the account name is shown as "GUEST", so "MVFN123" is
        // displayed as "GUEST123".
        String welcomeMsg = UserInformation.getInstance().getLoginAccount().replace("MVFN", "GUEST");
        toast.show(welcomeMsg);
    }

}
