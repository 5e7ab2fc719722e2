// Stand-in for ShareSDK's OnekeyShare (the SDK can't be had here, and no platform can be reached):
// show() lists the eight platforms; picking one stands for sharing there: it logs what would be
// shared and reports onCompleted(1, that platform).
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

	public interface ShareCompletedCallback {
		void onCompleted(int action, Platform platform);
	}

	private String text;
	private String title;
	private String titleUrl;
	private String url;
	private String imageUrl;
	private ShareCompletedCallback callback;

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/** The stand-in has no edit page to skip: the list is always shown. */
	public void setSilent(boolean silent) {
	}

	public void setShareCompletedCallback(ShareCompletedCallback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		final Platform[] platforms = { new SinaWeibo(), new QQ(), new QZone(), new Wechat(), new WechatMoments(),
				new WechatFavorite(), new Email(), new ShortMessage() };
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			names[i] = platforms[i].getName();
		}
		new AlertDialog.Builder(context).setTitle(title).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("OnekeyShare", "share to " + platforms[which].getName() + ": title=" + title + ", text=" + text
						+ ", titleUrl=" + titleUrl + ", url=" + url + ", imageUrl=" + imageUrl);
				if (callback != null) {
					callback.onCompleted(1, platforms[which]);
				}
			}
		}).show();
	}
}
