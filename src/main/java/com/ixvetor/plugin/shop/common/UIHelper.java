/*
 * Builds a ShareSDK one-key share from the given text, title and image address. It uses weburl as
 * both the title link and the content link, shows the non-silent share UI, and reports completion
 * to the callback.
 */
package com.ixvetor.plugin.shop.common;

import android.app.Activity;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class UIHelper {
	
	/**
	 * 分享
	 * @param context 上下文
	 * @param imgurl 分享图片网络地址
	 */
	public static void showShareSDKImg(Activity context,String title,String content,String imgurl,String weburl,OnekeyShare.ShareCompletedCallback callback) {
		
		OnekeyShare oks = new OnekeyShare();
		oks.setText(content);
		oks.setTitle(title);
		oks.setTitleUrl(weburl);
		oks.setUrl(weburl);
		oks.setImageUrl(imgurl);
		oks.setSilent(false);
		oks.setShareCompletedCallback(callback);
		// 启动分享GUI
		oks.show(context);
	}
	
}
