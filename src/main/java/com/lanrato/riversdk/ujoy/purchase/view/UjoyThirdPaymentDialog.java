/*
 * Modal dialog that asks the user to pick a payment route or close it. Each of the three clickable
 * views dismisses the dialog and then calls the matching OnPurchaseAction method: the close icon
 * calls onCancel, layoutGp calls onGooglePlayPayment, and layoutUjoy calls onThridPayment.
 */
package com.lanrato.riversdk.ujoy.purchase.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseAction;
import com.lanrato.riversdk.core.view.BaseDialog;

public class UjoyThirdPaymentDialog extends BaseDialog implements View.OnClickListener{
	private Context mContext;
	private ImageView ivClose;
	private View layoutGp;
	private View layoutUjoy;
	private OnPurchaseAction mPurchaseAction;

	public UjoyThirdPaymentDialog(Context context,OnPurchaseAction purchaseAction) {
		super(context, ResourceUtils.getStyleId(context,"b1_dialog_style"));
		mContext = context;
		mPurchaseAction = purchaseAction;
		initView();
		// The back key and taps outside cannot dismiss the dialog, so the only way out is one of
		// the three clicks.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		// Each branch dismisses first and then notifies the listener; with a null listener, a
		// click only closes the dialog.
		if (v.equals(ivClose)){
			dismiss();
			if (mPurchaseAction != null) {
				mPurchaseAction.onCancel();
			}
		} else if (v.equals(layoutGp)){
			dismiss();
			if (mPurchaseAction != null) {
				mPurchaseAction.onGooglePlayPayment();
			}
		} else if (v.equals(layoutUjoy)){
			dismiss();
			if (mPurchaseAction != null) {
				mPurchaseAction.onThridPayment();
			}
		}
	}

	private void initView() {
		// The layout is inflated with no parent; ivClose, layoutGp and layoutUjoy must exist in
		// it, or findViewById returns null and the setOnClickListener calls below throw.
		View root = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext,"b1_sdk_dialog_thirdpayment"), null);
		setContentView(root);

		ivClose = root.findViewById(ResourceUtils.getResourceId(mContext,"ivClose"));
		layoutGp = root.findViewById(ResourceUtils.getResourceId(mContext,"layoutGp"));
		layoutUjoy = root.findViewById(ResourceUtils.getResourceId(mContext,"layoutUjoy"));

		ivClose.setOnClickListener(this);
		layoutGp.setOnClickListener(this);
		layoutUjoy.setOnClickListener(this);
	}
}
