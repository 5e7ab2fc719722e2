/*
 * Parsed from the ad API response; AppStart builds one pager page per ImageList entry.
 */
package com.ixvetor.plugin.shop.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 开机画面
 * 
 */
public class AdvImageList {
	public int version; // 版本号
	public List<AdvImage> ImageList = new ArrayList<AdvImage>(); // 广告图片展示
}
