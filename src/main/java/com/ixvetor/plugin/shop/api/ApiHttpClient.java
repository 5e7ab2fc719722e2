/*
 * Sends shop API requests through one shared AsyncHttpClient, prefixing each path with the
 * shop.api.base system property, or HOST when unset. The property is read anew on every call, so
 * the base can change between requests.
 */
package com.ixvetor.plugin.shop.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 商城接口请求
 */
public class ApiHttpClient {

	/** 商城服务器地址；系统属性 shop.api.base 可指向别处（如本机的商城替身） */
	public static final String HOST = "http://shop.example:5019";

	/**
	 * Null until setHttpClient runs, so that call has to come before any get or post.
	 */
	private static AsyncHttpClient client;

	public static void setHttpClient(AsyncHttpClient httpClient) {
		client = httpClient;
	}

	public static String getAbsoluteApiUrl(String partUrl) {
		return System.getProperty("shop.api.base", HOST) + partUrl;
	}

	public static void get(String partUrl, AsyncHttpResponseHandler handler) {
		client.get(getAbsoluteApiUrl(partUrl), handler);
	}

	public static void post(String partUrl, AsyncHttpResponseHandler handler) {
		client.post(getAbsoluteApiUrl(partUrl), handler);
	}
}
