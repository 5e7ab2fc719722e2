// Stand-in for the WeChat SDK's WXAPIFactory (a payment service that can't be had here): the API it
// makes logs each pay request's fields and answers false, as there is no WeChat app here: unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static final String TAG = "WXAPI";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String registeredId) {
				Log.i(TAG, "registerApp " + registeredId);
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				Log.i(TAG, "sendReq appId=" + req.appId + " partnerId=" + req.partnerId + " prepayId=" + req.prepayId
						+ " packageValue=" + req.packageValue + " nonceStr=" + req.nonceStr + " timeStamp="
						+ req.timeStamp + " sign=" + req.sign + " -> no WeChat app here, unpaid");
				return false;
			}
		};
	}
}
