/*
 * Static helpers for three signed POST requests to the SDK backend: reporting the server and role
 * a player entered, asking whether the alternative payment route is open for a product, and
 * checking whether the current account is bound. Each helper reads game ids and a fresh timestamp
 * from SDKInformation and UserInformation, builds an MD5 sign over a fixed concatenation, packs
 * the fields into a RequestEntity and posts it through DoRequestUtil. Each NetCallback reply is
 * mapped onto the caller's ResultCallback, and transport errors become onError with code 10001.
 * The callback must be non-null, since every use of it is unguarded.
 */
package com.lanrato.riversdk.ujoy.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.ujoy.constant.UjoyURLConstant;

import org.json.JSONObject;

public class BusinessCallUtil {
	
	public static final String TAG = "BusinessCallUtil";
	
	/**
	 * 上报区服信息到UJOY后台,成功进入游戏服时调用
	 */
	public static void reportServerCodeAndRoleInfo(final Activity activity, final String serverCode, final String roleId, final String roleName,
												   final ResultCallback<JSONObject> callback) {
		LogHelper.i(TAG, "reportServerCode serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
		String loginName = UserInformation.getInstance().getLoginAccount();
		String timeStamp = CommonUtils.getSystemTimeMillis();
		String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
		String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");

		// This sign covers only loginName, gameCode and timeStamp, joined in that order with no
		// separator and no secret key; the same three values are also sent as plain fields.
		String signInfo = loginName + gameCode + timeStamp;
		String sign = MD5Util.getMd5(signInfo);

		Bundle bundle = new Bundle();
		bundle.putString("gameId", gameId);
		bundle.putString("gameCode", gameCode);
		bundle.putString("timeStamp", timeStamp);
		bundle.putString("sign", sign);
		bundle.putString("gameServerId", serverCode);
		bundle.putString("loginName", loginName);
		bundle.putString("roleId", roleId);
		bundle.putString("roleName", roleName);

		RequestEntity httpRequestEntity = new RequestEntity(bundle);
		// The path comes from UjoyURLConstant.ADDSERVER; this call uses the doPostRequest overload
		// without the boolean argument that the other two helpers pass.
		String childUrl = "https://passport.example/" + UjoyURLConstant.ADDSERVER;
		NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:" + (result == null ? "null" : result.toString()));
				// A null reply is only logged; no callback method fires, so the caller never gets
				// a result.
				if (result != null) {
					int retValue = result.optInt("result");
					String msg = result.optString("msg");
					// Only result 1 is success; a missing result reads as 0 through optInt and
					// goes to onFailure with msg, which optString makes an empty string if absent.
					if (retValue == 1) {
						LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
						callback.onSuccess(1, result.optJSONObject("data"));
					} else {
						LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
						callback.onFailure(0, msg);
					}
				}
			}

			@Override
			public void callbackError(String errorMsg) {
				LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :" + errorMsg);
				callback.onError(10001, errorMsg);
			}
		};
		DoRequestUtil.getInstance().doPostRequest(activity, childUrl, httpRequestEntity, netCallback);

	}

	/**
	 * 获取支付方式通路是否开启
	 */
	public static void doGetThirdPaymentStatus(final Activity activity,final String serverId,final String productId,final String roleId,final String roleName,final String roleLevel, final ResultCallback<JSONObject> callback) {
		LogHelper.i(TAG, "doGetThirdPaymentStatus serverId = " + serverId + " productId = " + productId + " roleId = " + roleId + " roleName = " + roleName + " roleLevel:" + roleLevel);

		String timeStamp = CommonUtils.getSystemTimeMillis();
		String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
		String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
		String secrectKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
		String os = SDKInformation.getInstance().getDeviceType();

		Bundle bundle = new Bundle();
		bundle.putString("gameId", gameId);
		bundle.putString("gameCode", gameCode);
		bundle.putString("timeStamp", timeStamp);

		// All three role fields are sent, but only roleLevel goes into the sign; roleId and
		// roleName are not covered by it.
		bundle.putString("roleLevel", roleLevel);
		bundle.putString("roleId", roleId);
		bundle.putString("roleName", roleName);


		bundle.putString("serverId", serverId);
		bundle.putString("productId", productId);
		bundle.putString("loginAccount", UserInformation.getInstance().getLoginAccount());
		bundle.putString("userId", UserInformation.getInstance().getUserId());

		String netType = SDKInformation.getInstance().getNetType();	//用户当前联网情况
		// sign算法：MD5（sdk_secret + 产品编号 + serverId + roleLevel + os + netType + productId + timestamp）;
		String signInfo = secrectKey + gameId + serverId + roleLevel + os + netType + productId + timeStamp;
		String sign = MD5Util.getMd5(signInfo);
		bundle.putString("sign", sign);

		RequestEntity httpRequestEntity = new RequestEntity(bundle);
		String childUrl = "https://shop.example/ismobileopen2";
		NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.w(TAG, "doGetThirdPaymentStatus callbackSuccess result:" + (result == null ? "null" : result.toString()));
				// As in reportServerCodeAndRoleInfo, a null reply calls no callback.
				if (result != null) {
					int retValue = result.optInt("result");
					String msg = result.optString("msg");
					JSONObject data = result.optJSONObject("data");
					if (retValue == 1) {
						// data can be null here, because optJSONObject returns null when the field
						// is missing or is not an object.
						callback.onSuccess(1, data);
					} else {
						callback.onFailure(0, msg);
					}
				}
			}

			@Override
			public void callbackError(String errorMsg) {
				LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + errorMsg);
				callback.onError(10001, errorMsg);
			}
		};
		DoRequestUtil.getInstance().doPostRequest(activity, childUrl, httpRequestEntity,true, netCallback);
	}

	public static void getUserBindStatus(final Activity activity, final ResultCallback<JSONObject> callback) {

		LogHelper.i(TAG, "getUserBindStatus");

		String timeStamp = CommonUtils.getSystemTimeMillis();
		String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
		String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
		String secrectKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
		String loginName = UserInformation.getInstance().getLoginAccount();

		// Here the secret comes last, after loginName, gameCode and timeStamp, whereas the
		// payment-status sign puts it first.
		String signInfo = loginName + gameCode + timeStamp + secrectKey;
		String sign = MD5Util.getMd5(signInfo);

		Bundle bundle = new Bundle();
		bundle.putString("gameId", gameId);
		bundle.putString("gameCode", gameCode);
		bundle.putString("timeStamp", timeStamp);
		bundle.putString("sign", sign);
		bundle.putString("loginName", loginName);

		RequestEntity httpRequestEntity = new RequestEntity(bundle);
		String childUrl = "https://passport.example/check_bind";
		NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.w(TAG, "getUserBindStatus callbackSuccess result:" + (result == null ? "null" : result.toString()));
				if (result != null) {
					int retValue = result.optInt("result");
					String msg = result.optString("msg");
					JSONObject data = result.optJSONObject("data");
					// This branch never checks result; the outcome depends only on data, so a
					// reply with result 0 that still has a data object can reach onSuccess.
					if (data != null) {
						// IS_BINDING 为 0 表示未完成绑定
						int bindStatus = data.optInt("IS_BINDING", 1);//Default bindStatus=1
						LogHelper.i(TAG, "upgradeAccount bindStatus:" + bindStatus);
						if (bindStatus == 0) {
							callback.onFailure(90001, msg);
						} else {
							callback.onSuccess(90000, data);
						}
					} else {
						// A reply with no data object is a plain failure with code 0, whatever
						// result says.
						callback.onFailure(0, msg);
					}
				}
			}

			@Override
			public void callbackError(String errorMsg) {
				LogHelper.e(TAG, "getUserBindStatus error :" + errorMsg);
				callback.onError(10001, errorMsg);
			}
		};
		DoRequestUtil.getInstance().doPostRequest(activity, childUrl, httpRequestEntity,true, netCallback);
	}
}
