package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.presenter.IloginPresenter;

/**
 * A login dialog: builds its content in initView() when first shown, and talks to the login presenter.
 */
public abstract class IDialog extends BaseDialog implements View.OnClickListener, TextWatcher {

    protected Context mContext;
    protected IloginPresenter presenter;

    public IDialog(Context context, IloginPresenter presenter) {
        super(context, ResourceUtils.getStyleId(context, "b1_dialog_style"));
        this.mContext = context;
        this.presenter = presenter;
    }

    /** Inflates the content and sets it on the dialog. */
    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
