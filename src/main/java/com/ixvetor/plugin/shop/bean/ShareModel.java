/*
 * Title, text, link and image address carried by one share request.
 */
package com.ixvetor.plugin.shop.bean;

public class ShareModel {
	public  String title;
	public  String content;
	public  String weburl;
	public  String imgurl;
}
