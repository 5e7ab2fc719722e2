/*
 * One startup ad image, whose address AppStart resolves to an absolute URL.
 */
package com.ixvetor.plugin.shop.bean;

/**
 * 开机画面
 * 
 */
public class AdvImage {
	public String advImage;  //主图
}
