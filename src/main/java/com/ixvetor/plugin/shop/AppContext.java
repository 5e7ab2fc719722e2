/*
 * Application subclass that, when the process starts, stores itself as a static singleton,
 * configures the global image loader and hands one shared async HTTP client to ApiHttpClient.
 * Because of this setup, activities can load images or call the API only after onCreate has run.
 * It also lazily caches the system DownloadManager and the default SharedPreferences in static
 * fields, and posts the footer-menu request through ApiHttpClient.
 */
package com.ixvetor.plugin.shop;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvetor.plugin.shop.api.ApiHttpClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class AppContext extends Application {

	private static SharedPreferences prefs;
	
	private static AppContext instance;
	private static DownloadManager downloadManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before init, so getInstance already returns this object while the image loader
		// and HTTP client are being configured; it stays null until the framework calls onCreate.
		instance = this;
		init();
	}
	
	private void init() {
		/**
		 * 初始化图片加载相关配置
		 */
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCacheSize(2 * 1024 * 1024) // 内存缓存的最大值
				.diskCacheSize(50 * 1024 * 1024) // SD卡缓存的最大值
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.writeDebugLogs() // 打印debug log
				.build();
		// 初始化图片加载工具类
		ImageLoader.getInstance().init(config);

		AsyncHttpClient client = new AsyncHttpClient();
		ApiHttpClient.setHttpClient(client);
	}
	
	public static AppContext getInstance() {
		return instance;
	}

	public static DownloadManager getDownloadManager(Context context) {
		// Only the first caller's context is used to look up the service; every later call returns
		// the cached object, whatever context it passes.
		if(downloadManager == null){
			downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		return downloadManager;
	}
	
	/**
	 * 全局获取SharedPreferences
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return prefs;
	}
	
	
	/**
	 * 获取网站底部菜单
	 * @param handler
	 */
	public void getFootJson(AsyncHttpResponseHandler handler) {
		String url = "/API/GetFootJson.ashx?type=1";
		ApiHttpClient.post(url, handler);
	}


}
