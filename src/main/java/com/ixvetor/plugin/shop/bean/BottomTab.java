/*
 * Serializable record of a tab's name, link and two image addresses.
 */
package com.ixvetor.plugin.shop.bean;

import java.io.Serializable;

public class BottomTab implements Serializable{
	public String name;
	public String url;
	public String image;
	public String overimage;
}
