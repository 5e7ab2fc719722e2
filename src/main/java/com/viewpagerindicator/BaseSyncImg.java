/*
 * Constants that every implementer shares: the single ImageLoader instance, and display options
 * that cache loaded images both in memory and on disk.
 */
package com.viewpagerindicator;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片异步加载：共用的加载器与显示配置
 */
public interface BaseSyncImg {
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions baseOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
}
