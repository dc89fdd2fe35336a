/*
 * Pays through the WeChat SDK. onCreate registers the app and passes the starting intent to
 * handleIntent. pay sends a PayReq for order_id, and onResp turns the SDK's answer into a call to
 * onPayResult.
 */
package com.bradano.dianshang.wxapi;

import android.os.Bundle;

import com.bradano.dianshang.PayActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付："确认支付"发出PayReq，微信的回答到onResp，errCode为0时成功。
 */
public class WXPayActivity extends PayActivity implements IWXAPIEventHandler {

	static final String APP_ID = "YOUR_WECHAT_APP_ID";

	IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topText.setText("微信支付");
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		// handleIntent passes any SDK response carried in the starting intent to onResp.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void pay() {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = "YOUR_WECHAT_PARTNER_ID";
		req.prepayId = order_id;
		req.nonceStr = Long.toHexString(System.nanoTime());
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		req.extData = order_id;
		// While the request is pending, the button stays disabled so it cannot be sent twice;
		// onPayResult re-enables it. If sendReq fails, the order stays unpaid and the button
		// remains usable.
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
		// Any errCode other than ERR_OK, such as a cancel, counts as a failure.
		onPayResult(resp.errCode == BaseResp.ErrCode.ERR_OK);
	}
}
