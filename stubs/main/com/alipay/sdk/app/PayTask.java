// Stand-in for Alipay's PayTask (a payment service that can't be had here): every order answers
// unpaid, in Alipay's answer format. Only a test's own call to setAnswer gives another answer.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

	public static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

	private static volatile String answer = UNPAID;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		Log.i("PayTask", "pay " + orderInfo + " -> " + answer);
		return answer;
	}

	/** For tests only. */
	public static void setAnswer(String rawAnswer) {
		answer = rawAnswer;
	}
}
