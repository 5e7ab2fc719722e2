/*
 * Base activity that starts WeChat and Alipay payments for its subclasses. onCreate registers a
 * WeChat API object, which payWeiPayInfo later uses to send a request built from the server's JSON
 * signature fields. payAliPayInfo runs the blocking Alipay pay call on a background thread and
 * posts the result string to a Handler created on the calling thread. Subclasses receive the
 * Alipay outcome through resultPayAliPay.
 */
package com.ixvetor.plugin.shop.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayResult;
import com.ixvetor.plugin.shop.AppContext;
import com.ixvetor.plugin.shop.bean.WxPaySign;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BasePayActivity extends FragmentActivity {

	protected AppContext ac;
	private IWXAPI msgApi; // 微信支付

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ac = (AppContext) getApplication();

		/** 微信支付的类对象 */
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

	}

	/**
	 * 唤起微信支付
	 * 
	 * @param APP_Pay_JSON
	 */
	protected void payWeiPayInfo(String APP_Pay_JSON) {
		try {
			// Fields are copied as they are from the parsed JSON, including the server-computed
			// sign; a parse error or a null object ends in the empty catch, and no request is
			// sent.
			WxPaySign mWxPaySign = JSON.parseObject(APP_Pay_JSON, WxPaySign.class);
			PayReq req = new PayReq();

			req.appId = mWxPaySign.appid;
			req.partnerId = mWxPaySign.partnerid;
			req.prepayId = mWxPaySign.prepayid;
			req.packageValue = mWxPaySign.packageValue;
			req.nonceStr = mWxPaySign.noncestr;
			req.timeStamp = mWxPaySign.timestamp;

			List<NameValuePair> signParams = new LinkedList<NameValuePair>();
			signParams.add(new BasicNameValuePair("appid", req.appId));
			signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
			signParams.add(new BasicNameValuePair("package", req.packageValue));
			signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
			signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
			signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
			
			req.sign = mWxPaySign.sign;
			msgApi.sendReq(req);

		} catch (Exception e) {
		}
	}

	/**
	 * 唤起支付宝支付
	 * 
	 * @param payInfo
	 */

	protected void payAliPayInfo(final String payInfo) {
		Handler mHandler = new Handler() {

			public void handleMessage(Message msg) {
				// Only messages with what equal to 1 are handled; all others are ignored.
				int what = msg.what;
				try {
					if (what == 1) {
						PayResult payResult = new PayResult((String) msg.obj);

						String resultStatus = payResult.getResultStatus();

						// 判断resultStatus 为“9000”则代表支付成功

						if (TextUtils.equals(resultStatus, "9000")) {
							resultPayAliPay("ok");
						} else {
							// 判断resultStatus 为非“9000”则代表可能支付失败
							// “8000”代表还在等待支付结果确认
							if (TextUtils.equals(resultStatus, "8000")) {
								Toast.makeText(BasePayActivity.this, "支付结果确认中",
										Toast.LENGTH_SHORT).show();
							} else {
								// 如果resultStatus值= 6001说明用户取消了付款
								if (TextUtils.equals(resultStatus, "6001")) {
									Toast.makeText(BasePayActivity.this, "用户取消",
											Toast.LENGTH_SHORT).show();
									resultPayAliPay("cancel");
								} else {
									// Any status other than 9000, 8000 and 6001 reaches the
									// subclass as the literal failure text; 8000 only shows a
									// toast and does not call resultPayAliPay.
									resultPayAliPay("支付失败"); // 错误
									Toast.makeText(BasePayActivity.this, "支付失败",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} catch (Exception e) {

				}
			}
		};

		Thread payThread = new Thread() {

			public void run() {

				Message msg = new Message();

				try {
					PayTask alipay = new PayTask(BasePayActivity.this);
					// pay blocks until the Alipay flow returns, which is why it runs on this
					// separate thread.
					String result = alipay.pay(payInfo);

					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);

				} catch (Exception e) {

					msg.what = -1;
					msg.obj = "支付宝异常，请联系支付宝客服";
				}
			}
		};

		payThread.start();
	}

	// 支付宝支付返回处理
	abstract void resultPayAliPay(String OrderNO);

}
