/*
 * Opens MainActivity on the shop page and plays the page's calls into the app through the file
 * chooser and the WxWebAppPay and WebApp bridges, checking what reaches Android and what is loaded
 * back into the page. openShopPage serves a folder holding only an empty API/none file. unpaid
 * restores PayTask's default answer after each test, because setAnswer changes a static value that
 * the next test would otherwise see. Results are read from Robolectric shadows: started intents,
 * loaded URLs, toasts, dialogs and log lines by tag.
 */
package com.ixvetor.plugin.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.ixvetor.plugin.shop.base.BaseWebFragment;
import com.ixvetor.plugin.shop.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;

/** The shop page's calls into the app, played through the objects it registers. */
public class PageCallsTest extends ShopAppTest {

	private MainActivity main;
	private WebView web;

	@Before
	public void openShopPage() throws Exception {
		serve("API/none", "");
		main = (MainActivity) phone.start(new Intent(app, MainActivity.class));
		web = main.findViewById(R.id.webView);
	}

	@After
	public void unpaid() {
		PayTask.setAnswer(PayTask.UNPAID);
	}

	@Test
	public void fileInputGetsThePickedFileOrNull() {
		List<Uri> received = new ArrayList<Uri>();
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		Uri picked = Uri.parse("content://media/external/images/media/7");

		chrome.openFileChooser(received::add, "", "上传");
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// The chooser wraps the GET_CONTENT request as EXTRA_INTENT, so action and type are
		// checked on the inner intent.
		Intent content = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
		assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
		assertEquals("*/*", content.getType());
		shadowOf(main).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(picked));

		chrome.openFileChooser(received::add, "image/*", "上传");
		request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("image/*", ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		shadowOf(main).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);

		assertEquals(Arrays.asList(picked, null), received);
	}

	/**
	 * Sends one valid order and one malformed one, and only the first may reach sendReq. Its log
	 * line echoes every PayReq field, so each JSON key is checked to land in the matching field.
	 */
	@Test
	public void weChatPayHandsTheSignedOrderToWeChat() {
		BaseWebFragment.JSWebViewOpay pay = (BaseWebFragment.JSWebViewOpay) shadowOf(web).getJavascriptInterface("WxWebAppPay");
		// Cleared so the count below sees only WXAPI lines from these two calls.
		ShadowLog.clear();
		pay.GoPay("{\"appid\":\"wxa1\",\"partnerid\":\"1900\",\"prepayid\":\"wx201\",\"packageValue\":\"Sign=WXPay\","
				+ "\"noncestr\":\"n5\",\"timestamp\":\"1700000000\",\"sign\":\"C380\"}");
		pay.GoPay("{not json");
		assertEquals(1, ShadowLog.getLogsForTag("WXAPI").size());
		assertEquals("sendReq appId=wxa1 partnerId=1900 prepayId=wx201 packageValue=Sign=WXPay nonceStr=n5"
				+ " timeStamp=1700000000 sign=C380 -> no WeChat app here, unpaid", ShadowLog.getLogsForTag("WXAPI").get(0).msg);
	}

	/**
	 * Each row holds a status, the expected page call or null for none, and the expected toast or
	 * null for none: 9000 only calls AppPayOK('ok'), 8000 only toasts, and 6001 and 4000 do both.
	 */
	@Test
	public void alipayAnswerReachesPageAndToasts() throws Exception {
		BaseWebFragment.JSWebViewOpay pay = (BaseWebFragment.JSWebViewOpay) shadowOf(web).getJavascriptInterface("WxWebAppPay");
		String[][] cases = { { "9000", "javascript:AppPayOK('ok')", null }, { "8000", null, "支付结果确认中" },
				{ "6001", "javascript:AppPayOK('cancel')", "用户取消" }, { "4000", "javascript:AppPayOK('支付失败')", "支付失败" } };
		for (String[] status : cases) {
			PayTask.setAnswer("resultStatus={" + status[0] + "};memo={};result={}");
			web.loadUrl("about:blank");
			ShadowToast.reset();
			pay.goAlipayPay("out_trade_no=\"42\"");
			// Waits for either effect, since a 9000 answer shows no toast and an 8000 answer loads
			// nothing.
			assertTrue(phone.await(() -> ShadowToast.shownToastCount() > 0 || !"about:blank".equals(shadowOf(web).getLastLoadedUrl())));
			assertEquals(status[0], status[1] == null ? "about:blank" : status[1], shadowOf(web).getLastLoadedUrl());
			assertEquals(status[0], status[2], ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * The share list is titled with the page's title, and item 3 is Wechat in the list's order.
	 * Its log line shows weburl used for both titleUrl and url, and action 1 is reported to the
	 * page as ok.
	 */
	@Test
	public void shareReportsThePlatformToThePage() {
		ShadowLog.clear();
		((BaseWebFragment.JSWebApp) shadowOf(web).getJavascriptInterface("WebApp")).share(
				"{\"title\":\"新品\",\"content\":\"限时特价\",\"weburl\":\"http://shop.example:5019/g/7\",\"imgurl\":\"http://shop.example:5019/g/7.png\"}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新品", shadowOf(dialog).getTitle());
		shadowOf(dialog).clickOnItem(3);
		assertEquals("share to Wechat: title=新品, text=限时特价, titleUrl=http://shop.example:5019/g/7, url=http://shop.example:5019/g/7,"
				+ " imageUrl=http://shop.example:5019/g/7.png", ShadowLog.getLogsForTag("OnekeyShare").get(0).msg);
		assertEquals("javascript:AppShareReturn('ok','22')", shadowOf(web).getLastLoadedUrl());

		// Other actions are fed straight to onCompleted: 2 must be reported as fail and 3 as
		// cancel, each with its own second argument.
		main.onCompleted(2, new QQ());
		assertEquals("javascript:AppShareReturn('fail','24')", shadowOf(web).getLastLoadedUrl());
		main.onCompleted(3, new Email());
		assertEquals("javascript:AppShareReturn('cancel','18')", shadowOf(web).getLastLoadedUrl());

		// With the dialog record reset, malformed share JSON must leave no dialog at all.
		ShadowAlertDialog.reset();
		((BaseWebFragment.JSWebApp) shadowOf(web).getJavascriptInterface("WebApp")).share("{not json");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
