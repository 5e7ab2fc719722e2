/*
 * Turns the library's byte-array callbacks into string callbacks, each also handed the args array
 * captured by the constructor.
 */
package com.ixvetor.plugin.shop.api;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 接口回调：成功时返回内容字符串，失败或处理出错时转到onFailure，最后调用onResponseEnd
 */
public abstract class OperationResponseHandler extends AsyncHttpResponseHandler {

	private final Object[] args;

	public OperationResponseHandler(Object... args) {
		this.args = args;
	}

	public abstract void onSuccess(int statusCode, String responseString, Object[] args) throws Exception;

	public void onFailure(int statusCode, String responseString, Object[] args) {
	}

	public void onResponseEnd() {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			// The body is decoded with getCharset(); an exception from decoding or from the
			// subclass's onSuccess reaches onFailure as e.toString(), still carrying the success
			// status code.
			onSuccess(statusCode, new String(responseBody, getCharset()), args);
		} catch (Exception e) {
			onFailure(statusCode, e.toString(), args);
		}
		onResponseEnd();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// A null error arrives as the text "null" through String.valueOf.
		onFailure(statusCode, String.valueOf(error), args);
		onResponseEnd();
	}
}
