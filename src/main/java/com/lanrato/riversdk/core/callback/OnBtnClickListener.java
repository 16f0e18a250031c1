/*
 * Receives a dialog's confirm or cancel press.
 */
package com.lanrato.riversdk.core.callback;

/**
 * 对话框按钮点击
 */
public interface OnBtnClickListener {

    void onConfirm();

    void onCancel();
}
