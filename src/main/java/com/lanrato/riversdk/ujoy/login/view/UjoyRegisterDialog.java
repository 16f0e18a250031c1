/*
 * Registration dialog that gathers an account, a password, a password confirmation and an
 * agreement toggle. It enables the register button only while all three trimmed fields are
 * non-empty. Registering checks the agreement, then checks the passwords with
 * StringVerifyUtil.isPasswdLegal, then calls presenter.doRegisterAction and hides the dialog at
 * once. On failure or error a SnackBar shows the message and brings the dialog back when it hides.
 * On success the result goes to the SDK's LOGIN callback, the dialog is dismissed and
 * iAction.onFinished(1, null) is called, which the login view uses to close itself.
 */
package com.lanrato.riversdk.ujoy.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.IAction;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.presenter.IloginPresenter;
import com.lanrato.riversdk.core.view.IDialog;
import com.lanrato.riversdk.core.view.SnackBar;

import java.util.Map;

/**
 * @Describe ujoy的注册弹出框
 */

public class UjoyRegisterDialog extends IDialog{
    private EditText etRegisterAccount;
    private EditText etRegisterPassword;
    private EditText etConfirmPassword;
    private Button btnRegister;
    private ImageView ivAgree;
    private TextView tvService;
    private TextView tvPrivacy;

    /**
     * Starts true, matching ivAgree.setSelected(true) in init; each tap on ivAgree flips both
     * together.
     */
    private boolean isAgree = true;
    /**
     * Notified only after a successful registration, always with code 1 and a null bundle.
     */
    private IAction iAction;

    public UjoyRegisterDialog(Context context, IloginPresenter presenter, IAction iAction) {
        super(context, presenter);
        this.iAction = iAction;
    }

    @Override
    public void initView() {
        // The fields must be bound by init before the view is set as content; the window animation
        // is looked up by style name.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "b1_sdk_dialog_register"), null);
        init(view);
        setContentView(view);
        getWindow().setWindowAnimations(ResourceUtils.getStyleId(mContext, "b1_register_dialog_anim"));
    }

    private void init(View view) {
        etRegisterAccount = view.findViewById(ResourceUtils.getResourceId(mContext, "etRegisterAccount"));
        etRegisterPassword = view.findViewById(ResourceUtils.getResourceId(mContext, "etRegisterPassword"));
        etRegisterPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etRegisterPassword.setTypeface(Typeface.DEFAULT);

        etConfirmPassword = view.findViewById(ResourceUtils.getResourceId(mContext, "etConfirmPassword"));
        etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etConfirmPassword.setTypeface(Typeface.DEFAULT);

        ivAgree = view.findViewById(ResourceUtils.getResourceId(mContext, "ivAgree"));
        tvService = view.findViewById(ResourceUtils.getResourceId(mContext, "tvService"));
        tvPrivacy = view.findViewById(ResourceUtils.getResourceId(mContext, "tvPrivacy"));
        btnRegister = view.findViewById(ResourceUtils.getResourceId(mContext, "btnRegister"));

        ivAgree.setSelected(true);
        // The button starts disabled and gray until afterTextChanged finds all three fields
        // filled.
        btnRegister.setEnabled(false);
        btnRegister.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "b1_gray")));

        etRegisterAccount.addTextChangedListener(this);
        etRegisterPassword.addTextChangedListener(this);
        etConfirmPassword.addTextChangedListener(this);

        ivAgree.setOnClickListener(this);
        tvService.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivAgree)) {
            isAgree = !isAgree;
            ivAgree.setSelected(isAgree);
        } else if (v.equals(tvService)) {
            // These casts require the dialog's context to be an Activity; any other Context throws
            // ClassCastException here.
            presenter.showService((Activity)mContext);
        } else if (v.equals(tvPrivacy)) {
            presenter.showPrivacy((Activity)mContext);
        } else if (v.equals(btnRegister)) {
            register((Activity)mContext);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String account = etRegisterAccount.getText().toString().trim();
        String pwd = etRegisterPassword.getText().toString().trim();
        String confirmPwd = etConfirmPassword.getText().toString().trim();
        // All three trimmed values must be non-empty. The button is orange when enabled and gray
        // when disabled; whether the passwords match is checked only in register.
        if (StringVerifyUtil.isNotEmpty(account) && StringVerifyUtil.isNotEmpty(pwd) && StringVerifyUtil.isNotEmpty(confirmPwd)) {
            btnRegister.setEnabled(true);
            btnRegister.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "b1_orange")));
        } else {
            btnRegister.setEnabled(false);
            btnRegister.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "b1_gray")));
        }

    }

    @Override
    public void dismiss() {
        // The keyboard is hidden only when one of the fields has focus. The window token of each
        // field is used and focus is cleared, so the keyboard does not stay up after the dialog
        // closes.
        if (etRegisterAccount.hasFocus() || etRegisterPassword.hasFocus() || etConfirmPassword.hasFocus()) {
            InputMethodManager inputmanger = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(etRegisterAccount.getWindowToken(), 0);
            inputmanger.hideSoftInputFromWindow(etRegisterPassword.getWindowToken(), 0);
            inputmanger.hideSoftInputFromWindow(etConfirmPassword.getWindowToken(), 0);
            etRegisterAccount.clearFocus();
            etRegisterPassword.clearFocus();
            etConfirmPassword.clearFocus();

        }
        super.dismiss();
    }

    /**
     * 点击注册，校验输入后发起注册
     * @param activity
     */
    private void register(final Activity activity) {
        // Agreement is checked first, so an unticked box shows the agreement toast even when the
        // fields are filled. Empty fields do nothing, though the disabled button normally prevents
        // this case.
        if (isAgree) {
            String account = etRegisterAccount.getText().toString().trim();
            String pwd = etRegisterPassword.getText().toString().trim();
            String confirm = etConfirmPassword.getText().toString().trim();
            if (StringVerifyUtil.isNotEmpty(account) && StringVerifyUtil.isNotEmpty(pwd) && StringVerifyUtil.isNotEmpty(confirm)) {
                // When the check fails, focus moves to the confirmation field and an error toast
                // appears; the dialog stays open and no request is sent.
                if (!StringVerifyUtil.isPasswdLegal(pwd, confirm)) {
                    etConfirmPassword.requestFocus();
                    ToastUtil.toastByResName(activity, "b1_error_cpasswd");
                } else {
                    presenter.doRegisterAction(activity, account, pwd, new ResultCallback<Map<String,String>>() {
                        @Override
                        public void onSuccess(int code, Map<String, String> result) {
                            SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN).onResult(code, result);
                            // The dialog closes before iAction runs, so the login screen closes
                            // after the dialog is gone.
                            UjoyRegisterDialog.this.dismiss();
                            iAction.onFinished(1, null);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            showSnackBar(activity, msg);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            showSnackBar(activity, msg);
                        }
                    });
                    // The dialog hides as soon as the request starts, before any result arrives;
                    // failure and error bring it back only through showSnackBar.
                    dismiss();
                }
            }
        } else {
            ToastUtil.toastByResName(activity, "b1_dialog_agreement_text");
        }
    }

    /**
     * The dialog is shown again once the snackbar hides, so the user can retry after reading the
     * message.
     */
    public void showSnackBar(final Activity activity, String msg) {
        SnackBar snackBar = new SnackBar(activity, msg);
        snackBar.setOnhideListener(new SnackBar.OnHideListener() {
            @Override
            public void onHide() {
                UjoyRegisterDialog.this.show();
            }
        });
        snackBar.show();
    }
}
