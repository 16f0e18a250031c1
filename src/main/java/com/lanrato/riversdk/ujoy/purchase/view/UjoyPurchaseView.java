/*
 * Shows a pulsing loading screen, runs one purchase as soon as the view is created, and reports
 * the outcome to the PURCHASE callback the game registered. onCreate inflates the layout and
 * starts the animation. It then reads GOOGLE_API_KEY and PURCHASEINFO from the constructor's
 * bundle and passes them to the presenter's startPurchase. Failures, and errors without resupply
 * data, report the error and finish the activity. Errors that carry a callback map hide the view
 * and start resupply instead. A success finishes the activity only when it is the last result.
 */
package com.lanrato.riversdk.ujoy.purchase.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.ujoy.purchase.presenter.UjoyPurchasePresenterImpl;
import com.lanrato.riversdk.ujoy.utils.UjoyWebViewUtil;

import java.util.HashMap;
import java.util.Map;

public class UjoyPurchaseView extends PurchaseView {

	public static final String TAG = "UjoyPurchaseView";

	public UjoyPurchaseView(Activity activity, Bundle data) {
		super(activity, data);
		// mPresenter is inherited; setting it in the constructor means it already exists when
		// onCreate calls purchase().
		mPresenter = new UjoyPurchasePresenterImpl();
	}

	@Override
	public void onCreate(Activity activity){
		super.onCreate(activity);
		// initView runs before purchase, so the loading image is already animating while the
		// presenter works.
		initView(activity);
		purchase(activity);
	}

	private void initView(Activity activity){
		inflate(activity, ResourceUtils.getLayoutId(activity,"b1_sdk_activity_googlepay"), this);
		final ImageView animationView = findViewById(ResourceUtils.getResourceId(activity,"pay_loading_image"));
		AnimatorSet set = new AnimatorSet();
		// Alpha goes from 1 to 0 and back again; with REVERSE and INFINITE repeat, each 800 ms leg
		// fades the image out and the next fades it back in, with no end.
		ObjectAnimator frameAlphaAnim  = ObjectAnimator.ofFloat(animationView, "alpha",1f,0f);
		frameAlphaAnim.setRepeatMode(ValueAnimator.REVERSE);
		frameAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
		set.play(frameAlphaAnim);
		set.setDuration(800);
		set.start();
	}

	private void purchase(Activity activity){
		final SDKCallback purchaseCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);

		// The key defaults to an empty string when GOOGLE_API_KEY is absent; PURCHASEINFO has no
		// such check, and getSerializable yields null if it is missing.
		String googleApiKey = "";
		if (mBundle.containsKey("GOOGLE_API_KEY")) {
			googleApiKey = mBundle.getString("GOOGLE_API_KEY");
		}
		PurchaseInfo purchaseInfo = (PurchaseInfo) mBundle.getSerializable("PURCHASEINFO");

		mPresenter.startPurchase(activity, googleApiKey, purchaseInfo, new BasePurchasePresenter.PurchaseCallback() {

			@Override
			public void onFailure(int returnCode, String retMsg) {
				String errorMsg = "[ code = " + returnCode + " ] " + retMsg;
				LogHelper.w(TAG, "purchase onFailure msg = " + errorMsg);
				// The game receives the raw retMsg; the text with the code prefix is only logged.
				errorCallback(returnCode, retMsg, purchaseCallback);
				if (CommonUtils.isValidActivity(activity)) {
					activity.finish();
				}
			}

			@Override
			public void onError(int returnCode, String errorMsg, Map<String, Object> callbackInfo) {
				// In UjoyPurchasePresenterImpl, only the delivery-error path passes a map, so here
				// the activity stays open and this view is handed to doResupply.
				if (callbackInfo != null) {
					// 有回调参数时隐藏界面并进行补单
					UjoyPurchaseView.this.hide();
					mPresenter.doResupply(activity, callbackInfo, UjoyPurchaseView.this);
				} else {
					String msg = "[ code = " + returnCode + " ] " + errorMsg;
					LogHelper.w(TAG, "purchase onError msg = " + msg);
					errorCallback(returnCode, errorMsg, purchaseCallback);
					if (CommonUtils.isValidActivity(activity)) {
						activity.finish();
					}
				}
			}

			@Override
			public void onSuccess(Map<String, Object> callbackInfo) {
				// Nothing is reported, and the activity is not finished, if no purchase callback
				// is registered or the map is null.
				if (purchaseCallback != null && callbackInfo != null) {
					Object obj_isLast = callbackInfo.get("ISLAST");
					// A missing ISLAST counts as last, so such a map finishes the activity; only
					// an explicit false keeps it open for further results, each reported as code 1
					// with just productId.
					boolean isLast = obj_isLast == null ? true : (Boolean) obj_isLast;
					Object obj_productId = callbackInfo.get("productId");
					Map<String, String> succParams = new HashMap<String, String>();
					succParams.put("productId", obj_productId == null ? "" : obj_productId.toString());
					purchaseCallback.onResult(1, succParams);

					if (isLast && CommonUtils.isValidActivity(activity)) {
						activity.finish();
					}
				}
			}
		});
	}


	@Override
	public void onContactService() {
		super.onContactService();
		// Builds the FAQ session URL from the stored activity with no extra parameters, then opens
		// it outside the app.
		String faqUrl = UjoyWebViewUtil.wrapperSessionRequestURL(mActivity, WebViewUtil.WebType.FAQ, null);
		UjoyWebViewUtil.openBrowser(mActivity, faqUrl);
	}
}
