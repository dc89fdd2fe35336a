/*
 * Shows the order that was just submitted: its number, item count, amount due and chosen payment
 * method, all taken from the intent extras. Extras that hold a zero price skip this screen and go
 * to the order list. Tapping the select row opens PaySelectActivity, whose result codes 100 and 99
 * set the method label. The pay button then opens the matching payment screen and closes this one.
 */
package com.bradano.dianshang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradano.dianshang.wxapi.WXPayActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class OrderPayActivity extends BaseActivity {
	@ViewInject(id=R.id.topText)
	TextView topText;
	@ViewInject(id=R.id.order_pay_text)
	TextView order_pay_text;
	@ViewInject(click="clickEvent",id = R.id.back)
	TextView back;
	@ViewInject(click="clickEvent",id=R.id.right)
	TextView right;
	@ViewInject(id = R.id.order_pay_sn)
	TextView order_pay_sn;
	@ViewInject(id = R.id.order_pay_number)
	TextView order_pay_number ;
	@ViewInject(id = R.id.order_pay_money)
	TextView order_pay_money;
	@ViewInject(id = R.id.order_pay)
	TextView order_pay;
	@ViewInject(click="clickEvent",id = R.id.order_pay_btn)
	TextView order_pay_btn;
	@ViewInject(click="clickEvent",id = R.id.order_pay_select)
	View order_pay_select;
	String order_sn ; 
	String flag  ;
	/**
	 * Must hold a numeric string, since both onCreate and the pay button parse it as a double.
	 */
	String goods_price  = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay);
		topText.setText("订单提交成功");
		right.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			order_sn = bundle.getString("order_sn");
			String pay_name = bundle.getString("pay_name");
			String real_goods_count = bundle.getString("real_goods_count");
			goods_price = bundle.getString("goods_price");
			order_pay_sn.setText("订单号:  " + order_sn);
			order_pay_number.setText("商品数量:  " + real_goods_count);
			order_pay_money.setText("还需支付: ￥" + goods_price);
			order_pay_text.setText(pay_name);
			
			// A zero amount needs no payment, so the order list opens and this screen closes at
			// once.
			if(Double.parseDouble(goods_price)==0){
				openActivity(OrderActivity.class);
				finish();
			}
		}
	}
	public void clickEvent(View v){
		switch (v.getId()) {
		case R.id.order_pay_select:
			openActivityForResult(PaySelectActivity.class, 0, null);
			break;
		case R.id.order_pay_btn:
			// With an amount due, the payment screen is picked by the label text; a label matching
			// neither method opens nothing. The screen closes after the tap in every case.
			if(Double.parseDouble(goods_price)!=0){
				if(order_pay_text.getText().equals("支付宝")){
					Bundle bundle = new Bundle();
					bundle.putString("pay_name", "示例商城订单");
					bundle.putString("pay_money", goods_price);
					bundle.putString("order_id", order_sn);
					openActivity(AlipayActivity.class ,bundle);
				}else if(order_pay_text.getText().equals("微信支付")){
					Bundle bundle = new Bundle();
					bundle.putString("pay_name", "示例商城订单");
					bundle.putString("pay_money", goods_price);
					bundle.putString("order_id", order_sn);
					openActivity(WXPayActivity.class ,bundle);
				}
			}else{
				finish();
			}
			finish();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 sets Alipay and 99 sets WeChat Pay, matching what PaySelectActivity returns.
		if(resultCode==100){
			order_pay_text.setText("支付宝");
		}else if(resultCode==99){
			order_pay_text.setText("微信支付");
		}
	}
}
