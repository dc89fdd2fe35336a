/*
 * Specializes PayActivity for Alipay: pay builds an order string from the inherited order id, name
 * and amount, hands it to the SDK's PayTask on a worker thread, and passes the outcome to
 * onPayResult on the UI thread.
 */
package com.bradano.dianshang;

import android.os.Bundle;

import com.alipay.sdk.app.PayTask;

/** 支付宝支付：订单交给支付宝SDK，成功时resultStatus为9000。 */
public class AlipayActivity extends PayActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topText.setText("支付宝支付");
	}

	/** The SDK's pay() blocks, so it runs off the main thread. */
	@Override
	protected void pay() {
		// Disabled before the request starts, so a second tap can't begin another payment while
		// this one runs.
		pay_button.setEnabled(false);
		// Each value is quoted and joined with &; order_id becomes out_trade_no, pay_name both
		// subject and body, and pay_money total_fee.
		final String orderInfo = "partner=\"YOUR_ALIPAY_PARTNER\"&seller_id=\"YOUR_ALIPAY_SELLER\""
				+ "&out_trade_no=\"" + order_id + "\"&subject=\"" + pay_name + "\"&body=\"" + pay_name
				+ "\"&total_fee=\"" + pay_money + "\"&notify_url=\"http://shop.example/respond.php\""
				+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(AlipayActivity.this).pay(orderInfo, true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only a result containing resultStatus={9000} counts as paid; null or any
						// other status is passed on as false.
						onPayResult(result != null && result.contains("resultStatus={9000}"));
					}
				});
			}
		}).start();
	}
}
