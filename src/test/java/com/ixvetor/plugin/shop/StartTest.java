/*
 * Starts the app's activities through the phone helper, with the shop either unreachable or
 * served, and checks what each screen shows and starts next. phone.run lets the given milliseconds
 * pass, and its result is checked as the activity then on screen; phone.await waits for a
 * condition. appManagerStack reads AppManager's private static stack by reflection.
 */
package com.ixvetor.plugin.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvetor.plugin.shop.api.OperationResponseHandler;
import com.ixvetor.plugin.shop.ui.AppStart;
import com.ixvetor.plugin.shop.ui.AppWelcome;
import com.ixvetor.plugin.shop.ui.MainActivity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import stubs.ShopServer;

/** Launch, splash ad, shop page, footer menu, manifest value. */
public class StartTest extends ShopAppTest {

	/**
	 * With only the closed port to reach, launch must still go from the welcome screen to AppStart
	 * after 2000 ms, equal to BaseWelcome's WELCOME_DELAY, and then on to the shop page.
	 */
	@Test
	public void launchShowsWelcomeThenSplashThenShopPageWhenShopIsDown() throws Exception {
		Activity welcome = phone.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertTrue(welcome instanceof AppWelcome);
		assertEquals(1, ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildCount());
		assertTrue(phone.run(2000) instanceof AppStart);
		assertTrue(welcome.isDestroyed());
		assertTrue(phone.await(() -> phone.shown() instanceof MainActivity));
		WebView web = phone.shown().findViewById(R.id.webView);
		assertEquals(SHOP_PAGE, shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * The served ad list holds two images, and both are fetched. The skip label then counts down
	 * once a second, and the shop page opens only when it runs out.
	 */
	@Test
	public void splashShowsEachAdAndCountsDownToShopPage() throws Exception {
		ShopServer shop = serve();
		Activity start = phone.start(new Intent(app, AppStart.class));
		TextView skip = start.findViewById(R.id.skip_tips);
		assertTrue(phone.await(() -> skip.getVisibility() == View.VISIBLE));
		assertEquals(2, ((ViewPager) start.findViewById(R.id.id_viewpager)).getAdapter().getCount());
		assertTrue(shop.asked.contains("GET /API/GetAdvImage.ashx?type=1"));
		assertTrue(phone.await(() -> shop.asked.contains("GET /Storage/adv/ad1.png")
				&& shop.asked.contains("GET /Storage/adv/ad2.png")));
		String first = skip.getText().toString();
		// Either 4 or 5 is accepted, so the check does not hang on how far the countdown has run
		// when the label is first read.
		assertTrue(first, first.matches("[45]跳过广告"));
		phone.run(1000);
		// One second later the digit drops by one: a first label of 5跳过广告 gives '5' - '1' = 4, so
		// 4跳过广告 is expected.
		assertEquals((first.charAt(0) - '1') + "跳过广告", skip.getText().toString());
		// AppStart must still be shown 4600 ms after the first label was read, and the shop page
		// must be shown by 5000 ms.
		assertSame(start, phone.run(3600));
		assertTrue(phone.run(400) instanceof MainActivity);
	}

	/**
	 * Two early ways to the shop page: tapping skip, and an ad list answer that is HTML rather
	 * than the expected data.
	 */
	@Test
	public void splashOpensShopPageAtOnceOnSkipOrBadAnswer() throws Exception {
		serve();
		TextView skip = phone.start(new Intent(app, AppStart.class)).findViewById(R.id.skip_tips);
		assertTrue(phone.await(() -> skip.getVisibility() == View.VISIBLE));
		skip.performClick();
		assertTrue(phone.await(() -> phone.shown() instanceof MainActivity));

		serve("API/GetAdvImage.ashx", "<html>not the ad list</html>");
		phone.start(new Intent(app, AppStart.class));
		assertTrue(phone.await(() -> phone.shown() instanceof MainActivity));
	}

	/**
	 * The shop page must load SHOP_PAGE with JavaScript and both bridges and register with
	 * AppManager. It must show progress below 100, keep shop links in the WebView while sending
	 * other hosts to a VIEW intent, and go back in history before finishing.
	 */
	@Test
	public void shopPageLoadsWithBridgesFollowsProgressAndGoesBack() throws Exception {
		serve();
		Activity main = phone.start(new Intent(app, MainActivity.class));
		WebView web = main.findViewById(R.id.webView);
		assertEquals(SHOP_PAGE, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertNotNull(shadowOf(web).getJavascriptInterface("WxWebAppPay"));
		assertNotNull(shadowOf(web).getJavascriptInterface("WebApp"));
		assertTrue(appManagerStack().contains(main));

		ProgressBar progress = main.findViewById(R.id.top_progress);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, progress.getVisibility());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning false leaves the load to the WebView; returning true means the app handled it,
		// here with a browser intent.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://shop.example:5019/wapMall/Goods.aspx?id=7"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/pay.html"));
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://other.example/pay.html", browser.getDataString());

		// With two history entries the WebView can go back, so the first back press must go back
		// and only the second may finish.
		shadowOf(web).pushEntryToHistory(SHOP_PAGE);
		shadowOf(web).pushEntryToHistory("http://shop.example:5019/wapMall/Goods.aspx?id=7");
		main.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		phone.run(100);
		assertFalse(appManagerStack().contains(main));
	}

	/**
	 * getFootJson must POST type=1 to GetFootJson.ashx and pass the body, equal to the stubs/shop
	 * file read as UTF-8, to onSuccess.
	 */
	@Test
	public void footerMenuReachesTheHandler() throws Exception {
		ShopServer shop = serve();
		AtomicReference<String> answer = new AtomicReference<String>();
		((AppContext) app).getFootJson(new OperationResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String responseString, Object[] args) {
				answer.set(responseString);
			}
		});
		assertTrue(phone.await(() -> answer.get() != null));
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/shop/API/GetFootJson.ashx")),
				StandardCharsets.UTF_8), answer.get());
		assertTrue(shop.asked.contains("POST /API/GetFootJson.ashx?type=1"));
	}

	/**
	 * getMetaValue must give a manifest meta-data string, and null for a missing key, a null
	 * context or a null key.
	 */
	@Test
	public void metaValueIsTheManifestsStringOrNull() {
		Bundle metaData = new Bundle();
		metaData.putString("SHOP_CHANNEL", "wap");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		assertEquals("wap", AppStart.getMetaValue(app, "SHOP_CHANNEL"));
		assertNull(AppStart.getMetaValue(app, "MISSING"));
		assertNull(AppStart.getMetaValue(null, "SHOP_CHANNEL"));
		assertNull(AppStart.getMetaValue(app, null));
	}

	/**
	 * Reflection is needed because the field is private; the cast works because Stack is a List.
	 */
	@SuppressWarnings("unchecked")
	private static List<Activity> appManagerStack() throws Exception {
		Field stack = AppManager.class.getDeclaredField("activityStack");
		stack.setAccessible(true);
		return (List<Activity>) stack.get(null);
	}
}
