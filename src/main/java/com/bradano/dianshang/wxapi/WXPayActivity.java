package com.bradano.dianshang.wxapi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradano.dianshang.BaseActivity;
import com.bradano.dianshang.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 微信支付：显示订单名称、金额和订单号，"确认支付"发出PayReq，微信的回答到onResp。
 * errCode为0时setResult(1)让调用者重新加载订单；否则订单保持未付款。
 */
public class WXPayActivity extends BaseActivity implements IWXAPIEventHandler {

	static final String APP_ID = "YOUR_WECHAT_APP_ID";

	@ViewInject(id = R.id.topText)
	TextView topText;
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
	Button pay_button;

	IWXAPI api;
	String pay_name, pay_money, order_id;
	boolean paid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		topText.setText("微信支付");
		right.setVisibility(View.GONE);
		pay_name = getIntent().getStringExtra("pay_name");
		pay_money = getIntent().getStringExtra("pay_money");
		order_id = getIntent().getStringExtra("order_id");
		pay_order_name.setText(pay_name);
		pay_order_sn.setText("订单号:  " + order_id);
		pay_order_money.setText("支付金额: ￥" + pay_money);
		pay_state.setText("订单待付款");
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		api.handleIntent(getIntent(), this);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.pay_button:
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

	private void pay() {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = "YOUR_WECHAT_PARTNER_ID";
		req.prepayId = order_id;
		req.nonceStr = Long.toHexString(System.nanoTime());
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		req.extData = order_id;
		if (api.sendReq(req)) {
			pay_button.setEnabled(false);
		} else {
			showToast(this, "无法发起微信支付，订单仍未付款");
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		pay_button.setEnabled(true);
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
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
