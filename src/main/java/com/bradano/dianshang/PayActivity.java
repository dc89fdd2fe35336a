/*
 * Base class for payment screens. onCreate reads the order's name, amount and id from the intent
 * and displays them. A subclass starts the payment in pay, and the answer comes back through
 * onPayResult. The paid flag changes the pay button's job from paying to closing the screen.
 */
package com.bradano.dianshang;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 支付页面的共同部分：显示订单名称、金额和订单号，"确认支付"交给子类的支付SDK。
 * 成功时setResult(1)让调用者重新加载订单；否则订单保持未付款。
 */
public abstract class PayActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	protected TextView topText;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.pay_order_name)
	TextView pay_order_name;
	@ViewInject(id = R.id.pay_order_sn)
	TextView pay_order_sn;
	@ViewInject(id = R.id.pay_order_money)
	TextView pay_order_money;
	@ViewInject(id = R.id.pay_state)
	TextView pay_state;
	@ViewInject(id = R.id.pay_button, click = "clickEvent")
	protected Button pay_button;

	/**
	 * Set in onCreate from the intent extras. Subclasses read order_id when they build their
	 * payment request.
	 */
	protected String pay_name, pay_money, order_id;
	boolean paid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		right.setVisibility(View.GONE);
		pay_name = getIntent().getStringExtra("pay_name");
		pay_money = getIntent().getStringExtra("pay_money");
		order_id = getIntent().getStringExtra("order_id");
		pay_order_name.setText(pay_name);
		pay_order_sn.setText("订单号:  " + order_id);
		pay_order_money.setText("支付金额: ￥" + pay_money);
		pay_state.setText("订单待付款");
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.pay_button:
			// After a successful payment the same button closes the screen instead of starting a
			// second payment.
			if (paid) {
				finish();
			} else {
				pay();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called by the pay button until a payment succeeds. The outcome is expected back through
	 * onPayResult, which also re-enables the button.
	 */
	protected abstract void pay();

	/** Shows what the payment service answered. */
	protected void onPayResult(boolean success) {
		// The button is re-enabled in both outcomes, so a failed payment can be tried again.
		pay_button.setEnabled(true);
		if (success) {
			paid = true;
			setResult(1);
			pay_state.setText("支付成功");
			pay_button.setText("完 成");
			showToast(this, "支付成功");
		} else {
			pay_state.setText("支付未完成，订单仍未付款");
			showToast(this, "支付未完成，订单仍未付款");
		}
	}
}
