// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing: the Alipay app and its
// servers are absent here). It answers unpaid ("resultStatus={6001}", the user cancelled) to every
// payment; only a test's own call to payNextForTest() makes the next payment answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean payNext;

	public PayTask(Activity activity) {
	}

	/** Test-only: the next pay() answers paid. */
	public static void payNextForTest() {
		payNext = true;
	}

	/** Pays the order in orderInfo; returns "resultStatus={..};memo={..};result={..}". */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (payNext) {
			payNext = false;
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
