/*
 * Connects the store purchase flow to the SDK server for one purchase. Before buying, it asks the
 * server for an order id. After the store returns a purchase, it signs the receipt and asks the
 * server to deliver the goods. Both requests go through UjoyPurchaseManagerImpl with a
 * ResultCallback, whose success, failure and error branches are turned into calls on the
 * presenter's PurchaseCallback. When delivery fails with an error, the callback gets a map holding
 * the purchase and the exact request that was sent, so the view can start resupply with it.
 */
package com.lanrato.riversdk.ujoy.purchase.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.ujoy.purchase.dao.UjoyPurchaseDao;
import com.lanrato.riversdk.ujoy.purchase.manager.UjoyPurchaseManagerImpl;

import java.util.HashMap;
import java.util.Map;

public class UjoyPurchasePresenterImpl extends PurchasePresenter {

	public static final String TAG = "UjoyPurchasePresenterImpl";

	public UjoyPurchasePresenterImpl() {
		super();
		// mPurchaseDao is inherited from PurchasePresenter; assigning it after super() replaces
		// whatever the parent constructor left in it.
		mPurchaseDao = UjoyPurchaseDao.getInstance();
	}

	@Override
	public void requestSDKServerGetOrderId(final Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetails,
										   final BasePurchasePresenter.PurchaseCallback callback) {
		// If either argument is null, the method logs a warning and returns without calling the
		// callback, so the caller gets no result at all.
		if (purchaseInfo == null || skuDetails == null) {
			LogHelper.w(TAG, "purchaseInfo or skuDetails is null!");
			return;
		}
		UjoyPurchaseManagerImpl.getSDKOrderId(activity, purchaseInfo, skuDetails, new ResultCallback<String>() {

			@Override
			public void onSuccess(int returnCode, String orderId) {
				if (callback != null) {
					// The server's order id is the only entry in the map, under the key orderId.
					Map<String, Object> callbackInfo = new HashMap<String, Object>();
					callbackInfo.put("orderId", orderId);
					callback.onSuccess(callbackInfo);
				}
			}

			@Override
			public void onFailure(int returnCode, String retMsg) {
				if (callback != null) {
					callback.onFailure(returnCode, retMsg);
				}
			}

			@Override
			public void onError(int returnCode, String errorMsg) {
				if (callback != null) {
					// Order-id errors pass a null map, so UjoyPurchaseView reports the error and
					// finishes instead of starting resupply.
					callback.onError(returnCode, errorMsg, null);
				}
			}
		});

	}

	@Override
	public void requestSDKServerSendGoods(Activity activity, final Purchase purchase,
			final BasePurchasePresenter.PurchaseCallback purchaseCallback) {
		// The same timestamp goes into the sign input and the timeStamp field, so both sides hash
		// identical values.
		String timeStamp = CommonUtils.getSystemTimeMillis();
		String secrectKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
		String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
		String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
		// sign算法:MD5(sdk_secret+谷歌返回原始订单数据+谷歌返回订单签名+developerPayload+timeStamp时间戳);
		String signInfo = secrectKey + purchase.getOriginalJson() + purchase.getSignature() + purchase
				.getDeveloperPayload() + timeStamp;
		String sign = MD5Util.getMd5(signInfo);

		Bundle bundle = new Bundle();
		bundle.putString("gameId", gameId);
		bundle.putString("productId", purchase.getSku());
		bundle.putString("timeStamp", timeStamp);
		bundle.putString("sign", sign);
		bundle.putString("purchaseData", purchase.getOriginalJson());
		bundle.putString("dataSignature", purchase.getSignature());
		// The orderId field carries the purchase's developer payload, the same string that was
		// hashed into sign.
		bundle.putString("orderId", purchase.getDeveloperPayload());
		bundle.putString("gameCode", gameCode);
		//参数retry 0=>首次请求
		bundle.putString("retry", "0");
		// This is final because both callbacks below place this same entity in the resupply map,
		// so resupply gets the request exactly as first sent, with retry 0.
		final RequestEntity requestEntity = new RequestEntity(bundle);

		UjoyPurchaseManagerImpl.requestSDKServerSendGoods(activity,purchase, requestEntity, new ResultCallback<String>() {

			@Override
			public void onSuccess(int returnCode, String retmsg) {
				if (purchaseCallback != null) {
					purchaseCallback.onSuccess(getCallbackParams(purchase, requestEntity));
				}
			}

			@Override
			public void onFailure(int returnCode, String retMsg) {
				if (purchaseCallback != null) {
					purchaseCallback.onFailure(returnCode, retMsg);
				}
			}

			@Override
			public void onError(int returnCode, String errorMsg) {
				if (purchaseCallback != null) {
					// Unlike onFailure, errors pass the resupply map; a non-null map is what makes
					// UjoyPurchaseView hide itself and call doResupply, while failures end the
					// purchase without one.
					purchaseCallback.onError(returnCode, errorMsg, getCallbackParams(purchase, requestEntity));
				}
			}
		});

	}

	/**
	 * 生成回调参数信息，充货失败时便于后续补单处理。
	 */
	private Map<String, Object> getCallbackParams(Purchase purchase, RequestEntity requestEntity) {
		String url = "https://shop.example/google_play/callback";

		// A new map is built on each call; it holds references to the live Purchase and
		// RequestEntity objects, not copies.
		Map<String, Object> callbackParams = new HashMap<String, Object>();
		callbackParams.put("RESUPPLY_URL", url);
		callbackParams.put("PURCHASE_INFO", purchase);
		callbackParams.put("REQUESTENTITY", requestEntity);

		return callbackParams;
	}
}
