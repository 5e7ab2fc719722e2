/*
 * Holds the server's version data: download path, version name and version code.
 */
package com.ixvetor.plugin.shop.update;

import java.io.Serializable;

/**
 * 更新版本要用到的一些信息
 */
public class Update implements Serializable {
	public String pathAndroid;
	public String verName;
	public int verCode;
}
