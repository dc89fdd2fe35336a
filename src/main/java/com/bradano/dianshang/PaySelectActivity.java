/*
 * Lets the user pick a payment method and hands it back to the calling screen as a result code,
 * 100 for Alipay and 99 for WeChat Pay, with the label also put in the "pay" extra. Back closes
 * without setting a result, so the caller receives RESULT_CANCELED and keeps its current label.
 */
package com.bradano.dianshang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.tsz.afinal.annotation.view.ViewInject;

public class PaySelectActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click="clickEvent",id = R.id.back)
	TextView back;
	@ViewInject(click="clickEvent",id=R.id.right)
	TextView right;

	@ViewInject(click="clickEvent",id=R.id.pay_select_1)
	View pay_select_1;
	@ViewInject(click="clickEvent",id=R.id.pay_select_2)
	View pay_select_2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_select);
		topText.setText("支付方式");
		right.setVisibility(View.GONE);
	}
	
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.pay_select_1:
			Intent intent = new Intent();
			intent.putExtra("pay", "支付宝");
			// The callers shown read only the result code, not the extra.
			setResult(100, intent);
			finish();
			break;
		case R.id.pay_select_2:
			Intent intent2 = new Intent();
			intent2.putExtra("pay", "微信支付");
			setResult(99, intent2);
			finish();
			break;
		default:
			break;
		}
	}
			

}
