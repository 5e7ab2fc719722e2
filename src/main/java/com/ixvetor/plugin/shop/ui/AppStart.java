/*
 * Startup ad screen. It fetches the ad list, shows each image as a page in a ViewPager, and then
 * runs a five-second countdown on the skip label before opening MainActivity. If the request
 * fails, MainActivity opens at once; tapping the skip label cancels the countdown and also opens
 * it at once. The adapter reads the shared mImageViews list, so the list must be filled before
 * notifyDataSetChanged is called.
 */
package com.ixvetor.plugin.shop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixvetor.plugin.shop.AppContext;
import com.ixvetor.plugin.shop.R;
import com.ixvetor.plugin.shop.api.ApiHttpClient;
import com.ixvetor.plugin.shop.api.OperationResponseHandler;
import com.ixvetor.plugin.shop.bean.AdvImage;
import com.ixvetor.plugin.shop.bean.AdvImageList;
import com.viewpagerindicator.BaseSyncImg;

import java.util.ArrayList;
import java.util.List;

public class AppStart extends Activity implements BaseSyncImg {
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	private AppContext ac;
	private CountDownTimer mTimer;
	private TextView skip_tips;
	private ViewPager mViewPager;

	/**
	 * Each page is the ImageView itself, so isViewFromObject is an identity check and destroyItem
	 * removes the view by position from the same list.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mImageViews.get(position));
			return mImageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mImageViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mImageViews.size();
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ac = (AppContext) getApplication();
		setContentView(R.layout.start);

		skip_tips = (TextView) findViewById(R.id.skip_tips);
		// Hidden until ads load, so the skip action cannot be tapped before the countdown exists;
		// it becomes visible only after a successful response.
		skip_tips.setVisibility(View.GONE);

		getAppAd();
		skip_tips.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消其他跳转
				if (mTimer != null)
					mTimer.cancel();
				redirectTo();
			}
		});

		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mViewPager.setAdapter(mPagerAdapter);
	}

	/**
	 * 跳转业务逻辑
	 */
	protected void redirectToHandler() {
		mTimer = new VerifyCountDownTimer();
		mTimer.start();
	}

	/**
	 * 检查广告
	 */
	protected void getAppAd() {
		String url = "/API/GetAdvImage.ashx?type=1";
		ApiHttpClient.get(url, new OperationResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String responseString, Object[] args)
					throws Exception {

				// Clears earlier views before rebuilding, so a repeated response does not append
				// duplicate pages.
				mImageViews.clear();

				AdvImageList mAdvImageList = JSON.parseObject(responseString,
						AdvImageList.class);

				// An empty ImageList still shows the skip label and starts the countdown, leaving
				// an empty pager for five seconds.
				for (AdvImage e : mAdvImageList.ImageList) {
					ImageView imageView = new ImageView(getApplicationContext());
					imageView.setScaleType(ScaleType.CENTER_CROP);
					// Each advImage is resolved through getAbsoluteApiUrl before the image loader
					// fetches it into the view.
					String imgURL = ApiHttpClient.getAbsoluteApiUrl(e.advImage);
					imageLoader.displayImage(imgURL, imageView, baseOptions);
					mImageViews.add(imageView);
				}

				mPagerAdapter.notifyDataSetChanged();

				skip_tips.setVisibility(View.VISIBLE);
				// 业务逻辑跳转处理
				redirectToHandler();
			}

			@Override
			public void onFailure(int statusCode, String responseString, Object[] args) {
				// A failed request goes straight to MainActivity with no countdown.
				redirectTo();
			}
		});
	}

	/**
	 * Reads one string entry from the application's manifest meta-data; returns null for a null
	 * argument, a missing key or an unknown package.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (NameNotFoundException e) {

		}
		return apiKey;
	}

	private void redirectTo() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mTimer != null)
			mTimer.cancel();
		super.onDestroy();
	}

	class VerifyCountDownTimer extends CountDownTimer {
		public VerifyCountDownTimer() {
			// Five seconds in total with a one-second tick; onTick shows whole seconds by integer
			// division, so a tick with 3400 ms left shows 3.
			super(5 * 1000, 1000);
		}

		public final void onFinish() {
			skip_tips.setText("0跳过广告");
			redirectTo();
		}

		public final void onTick(long millisUntilFinished) {
			skip_tips.setText((millisUntilFinished / 1000L) + "跳过广告");
		}
	}
}
