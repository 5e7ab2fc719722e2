/*
 * Reads the status between "resultStatus={" and the next closing brace of an Alipay answer, so
 * resultStatus={9000};memo={} gives "9000"; a null string, no key or no closing brace leaves it
 * null.
 */
package com.alipay.sdk.pay.demo;

/**
 * 支付宝返回结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {

	private static final String STATUS_KEY = "resultStatus={";

	private String resultStatus;

	public PayResult(String rawResult) {
		int start = rawResult == null ? -1 : rawResult.indexOf(STATUS_KEY);
		if (start < 0) {
			return;
		}
		start += STATUS_KEY.length();
		int end = rawResult.indexOf('}', start);
		if (end >= 0) {
			resultStatus = rawResult.substring(start, end);
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
