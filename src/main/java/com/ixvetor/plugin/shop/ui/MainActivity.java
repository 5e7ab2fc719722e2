/*
 * Hosts a single web fragment that loads the shop page and connects it to native features. The
 * fragment's listener sends payment strings to the inherited payment methods and sends share
 * requests, as JSON, to the share dialog. Payment results and share outcomes come back through
 * onAppPayReturn and onCompleted, and both report to the same fragment field. The sharing SDK and
 * the AppManager registration are started in onCreate and ended in onDestroy.
 */
package com.ixvetor.plugin.shop.ui;

import android.os.Bundle;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.ixvetor.plugin.shop.AppManager;
import com.ixvetor.plugin.shop.R;
import com.ixvetor.plugin.shop.base.BaseWebFragment;
import com.ixvetor.plugin.shop.bean.ShareModel;
import com.ixvetor.plugin.shop.common.UIHelper;
import com.ixvetor.plugin.shop.update.UpdateManager;

/**
 * 应用程序主Activity
 * 
 */
public class MainActivity extends BasePayActivity implements OnekeyShare.ShareCompletedCallback {

	/**
	 * Set once in onCreate; every callback checks it for null before forwarding, so results that
	 * arrive without a fragment are dropped.
	 */
	BaseWebFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 初始化分享
		ShareSDK.initSDK(this);
		AppManager.getAppManager().addActivity(this);

		// The listener is attached before the commit below, so it is in place before the fragment
		// is shown.
		fragment = BaseWebFragment.newInstance("http://shop.example:5019/wapMall/Index.aspx?isApp=2");
		// 设置支付的回调
		fragment.setOnGoPayListener(new BaseWebFragment.OnGoPayListener() {
			@Override
			public void OnGoPay(String payinfo) {
				payWeiPayInfo(payinfo);
			}

			@Override
			public void goAlipayPay(String payinfo) {
				payAliPayInfo(payinfo);
			}

			@Override
			public void share(String shareJson) {
				try {
					// Reads title, content, image and link from the page's JSON; any parse or
					// display exception is caught and no share dialog appears.
					ShareModel model = JSON.parseObject(shareJson, ShareModel.class);
					UIHelper.showShareSDKImg(MainActivity.this, model.title, model.content, model.imgurl, model.weburl,
							MainActivity.this);
				} catch (Exception ex) {
				}
			}
		});

		getSupportFragmentManager().beginTransaction().add(R.id.main, fragment).commit();

		// 检测更新
		UpdateManager.getUpdateManager(MainActivity.this).checkAppUpdate(false);
	}

	public void onAppPayReturn(String str) {
		if (fragment != null)
			fragment.onAppPayReturn(str);
	}

	/**
	 * Back presses go only to the fragment; the activity's default back handling is not called
	 * here.
	 */
	@Override
	public void onBackPressed() {
		if (fragment != null)
			fragment.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Result hook from the payment base class; the string goes to the fragment unchanged.
	 */
	@Override
	void resultPayAliPay(String str) {
		onAppPayReturn(str);
	}

	@Override
	public void onCompleted(int action, Platform platform) {
		// 返回类别：
		// 1:成功
		// 2:失败
		// 3：取消
		// 分享：
		// 新浪微博 1
		// QQ 24
		// QQ空间 6
		// 微信好友 22
		// 微信朋友圈 23
		// 微信收藏 37
		// Email 18
		// 信息 19
		int backFrom = -1;
		// A platform not matched below leaves backFrom at -1, and that value is still reported.
		if (TextUtils.equals(SinaWeibo.NAME, platform.getName())) {
			backFrom = 1;
		} else if (TextUtils.equals(QQ.NAME, platform.getName())) {
			backFrom = 24;
		} else if (TextUtils.equals(QZone.NAME, platform.getName())) {
			backFrom = 6;
		} else if (TextUtils.equals(Wechat.NAME, platform.getName())) {
			backFrom = 22;
		} else if (TextUtils.equals(WechatMoments.NAME, platform.getName())) {
			backFrom = 23;
		} else if (TextUtils.equals(WechatFavorite.NAME, platform.getName())) {
			backFrom = 37;
		} else if (TextUtils.equals(Email.NAME, platform.getName())) {
			backFrom = 18;
		} else if (TextUtils.equals(ShortMessage.NAME, platform.getName())) {
			backFrom = 19;
		}
		// Only actions 1 to 3 reach the fragment, e.g. action 2 from the email platform sends
		// "fail" with 18; any other action reports nothing.
		switch (action) {
		case 1:
			if (fragment != null)
				fragment.onAppShareReturn("ok", backFrom);
			break;
		case 2:
			if (fragment != null)
				fragment.onAppShareReturn("fail", backFrom);
			break;
		case 3:
			if (fragment != null)
				fragment.onAppShareReturn("cancel", backFrom);
			break;
		}
	}
}
