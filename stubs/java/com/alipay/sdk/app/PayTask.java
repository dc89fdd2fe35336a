// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing: the Alipay app and its
// servers are absent here). It answers unpaid ("resultStatus={6001}", the user cancelled) to every
// payment; only a test's own call to payNextForTest() makes the next payment answer paid (9000).
// A paid answer first does the gateway's part that reaches the shop: it requests the orderInfo's
// notify_url with its out_trade_no, as Alipay's server notifies the shop's.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayTask {
	private static volatile boolean payNext;

	/**
	 * The activity is ignored here, unlike the Alipay SDK, which shows its payment screens over
	 * it.
	 */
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
			try {
				URL notify = new URL(field(orderInfo, "notify_url") + "?out_trade_no="
						+ URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8"));
				HttpURLConnection c = (HttpURLConnection) notify.openConnection();
				c.getResponseCode();
				c.disconnect();
			} catch (IOException e) {
				// the notice is lost, as when the gateway can't reach the shop; the payment stands
			}
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** The value of name="value" in orderInfo. */
	private static String field(String orderInfo, String name) {
		int start = orderInfo.indexOf(name + "=\"") + name.length() + 2;
		return orderInfo.substring(start, orderInfo.indexOf('"', start));
	}
}
