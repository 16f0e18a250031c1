/*
 * Builds a two-button AlertDialog from text and a listener collected through a fluent builder. The
 * builder only stores values, and nothing appears until build creates the dialog and the caller
 * calls show on it. Each button press is routed to the listener's onConfirm or onCancel.
 */
package com.lanrato.riversdk.core.login.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrato.riversdk.core.callback.OnBtnClickListener;

/**
 * A message with a confirm and a cancel button (guest upgrade, resupply).
 */
public class UpdateDialog {

    /**
     * Every setter returns this so calls can be chained, and any value left unset is still null
     * when build runs.
     */
    public static class Builder {

        private String mCancelText;
        private String mComfirmText;
        private String mContent;
        /**
         * Optional; when it is null, both buttons close the dialog without notifying anyone.
         */
        private OnBtnClickListener mListener;

        public Builder setCancelText(String cancelText) {
            mCancelText = cancelText;
            return this;
        }

        public Builder setComfirmText(String comfirmText) {
            mComfirmText = comfirmText;
            return this;
        }

        public Builder setContent(String content) {
            mContent = content;
            return this;
        }

        public Builder setOnBtnClickListener(OnBtnClickListener listener) {
            mListener = listener;
            return this;
        }

        /** The dialog; it closes on either button and cannot be dismissed otherwise. */
        public AlertDialog build(Activity activity) {
            // The message and button labels are copied into the dialog here, but the click
            // handlers read mListener only when pressed, so a listener set on this builder after
            // build still takes effect.
            return new AlertDialog.Builder(activity)
                    .setMessage(mContent)
                    .setCancelable(false)
                    .setPositiveButton(mComfirmText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The null check lets the dialog serve as a plain notice with no
                            // listener attached.
                            if (mListener != null) {
                                mListener.onConfirm();
                            }
                        }
                    })
                    .setNegativeButton(mCancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A press on the negative button reaches onCancel, which is distinct
                            // from a back press because the dialog is not cancelable.
                            if (mListener != null) {
                                mListener.onCancel();
                            }
                        }
                    })
                    .create();
        }
    }
}
