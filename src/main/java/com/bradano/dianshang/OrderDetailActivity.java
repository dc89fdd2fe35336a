/*
 * Shows one order fetched from the server and offers the action that fits its state: cancel, pay,
 * confirm receipt or review. onCreate reads the order id from the intent and calls getData, which
 * fills the views, replaces mList and sets the texts of the right button and the pay button.
 * clickEvent then picks an action by reading those texts back, so getData must have run for
 * anything but cancel to work. cancle and confirm post to the server, and a successful confirm
 * reloads through getData. Payment and comment screens are opened from here, and a result code of
 * 1 triggers a reload.
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.OrderDetailAdapter;
import com.bradano.dianshang.wxapi.WXPayActivity;
import com.bradano.entity.Order_Goods;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class OrderDetailActivity extends BaseActivity {

	@ViewInject(click="clickEvent",id = R.id.back)
	TextView back;
	@ViewInject(id=R.id.topText)
	TextView topText;
	@ViewInject(click="clickEvent",id=R.id.right)
	TextView right;
	/**订单编号**/
	@ViewInject(id=R.id.order_detail_sn)
	TextView order_detail_sn;
	/**订单状态**/
	@ViewInject(id=R.id.order_detail_statues)
	TextView order_detail_statues;
	/**订单时间**/
	@ViewInject(id=R.id.order_detail_time)
	TextView order_detail_time;
	/**送货地址**/
	@ViewInject(id=R.id.order_detail_address)
	TextView order_detail_address;
	@ViewInject(id=R.id.order_detail_address_detail)
	TextView order_detail_address_detail;
	@ViewInject(id=R.id.order_detail_phone)
	TextView order_detail_phone;
	@ViewInject(id=R.id.order_detail_consignee)
	TextView order_detail_consignee;
	/**支付方式**/
	@ViewInject(click="clickEvent",id=R.id.order_detail_pay)
	TextView order_detail_pay;
	@ViewInject(click="clickEvent",id=R.id.order_detail_pay_button)
	Button order_detail_pay_button;
	@ViewInject(id=R.id.order_detail_shipping_name)
	TextView order_detail_shipping_name;
	
	@ViewInject(id=R.id.order_detail_pay_view)
	View order_detail_pay_view;
	/**订单总价**/
	@ViewInject(id=R.id.order_detail_money)
	TextView order_detail_money;
	/**商品数量**/
	@ViewInject(id=R.id.order_detail_number)
	TextView order_detail_number;
	/** 商品价格**/
	@ViewInject(id=R.id.order_detail_pay_1)
	TextView order_detail_pay_1;
	@ViewInject(id=R.id.order_detail_pay_all_money)
	TextView order_detail_pay_all_money;
	@ViewInject(id=R.id.order_detail_bonus)
	TextView order_detail_bonus;
	/**返现**/
	@ViewInject(id=R.id.order_detail_integral_money)
	TextView order_detail_integral_money;
	@ViewInject(id=R.id.order_detail_listview,itemClick="listItemClick")
	ListView order_detail_listview;
	
	OrderDetailAdapter mAdapter;
	private String order_sn;
	/**
	 * Order id from the intent extras, used by every request and passed to the comment screen; if
	 * the extra is missing it stays null and no load is made.
	 */
	String id = null;
	/**
	 * Filled by getData from the response and sent along when receipt is confirmed.
	 */
	String consignee = null;
	/**
	 * Replaced on every successful load; list clicks and the review dialog index into it, so
	 * positions match the adapter built from the same list.
	 */
	List<Order_Goods> mList = new ArrayList<Order_Goods>();
	/**
	 * Stays null until a load succeeds; it is turned into the payment amount string, e.g. 90.0
	 * becomes "90.0".
	 */
	Double total_fee;
	/**
	 * Status labels matched against the server's status strings in getData: index 0 for unpaid, 4
	 * for shipped and 5 for receipt confirmed.
	 */
	private String[] statue = { "未付款","已付款","未确认","等评价","已发货","收货确认"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		topText.setText("订单详情");
		right.setVisibility(View.VISIBLE);
		right.setText("取消");
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			id = bundle.getString("id");
			if(id!=null){
				getData(id);
			}
			String pay_money = bundle.getString("pay_money");
		}
	}
	/**
	 * The right button and the pay button both change meaning with their current text, which
	 * getData rewrites according to the order state, so the branches here compare text rather than
	 * ids.
	 */
	public void clickEvent(View v){
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right:
			if(right.getText().equals("取消")){
				if(id!=null){
					cancle(id);
				}
			}else if(right.getText().equals("评价")){
				showListView(mList,id);
			}else if(right.getText().equals("确认")){
				confirm(id, consignee);
			}
			break;
		case R.id.order_detail_pay:
			// The choice comes back in onActivityResult as result code 100 or 99 and only changes
			// the label that the pay button reads.
			openActivityForResult(PaySelectActivity.class, 0, null);
			break;
		case R.id.order_detail_pay_button:
			// Payment starts only when the button still reads "pay now" and the label names one of
			// the two methods; any other label does nothing.
			if("立 即 支 付".equals(order_detail_pay_button.getText().toString())){
				if("支付宝".equals(order_detail_pay.getText().toString())){
					Bundle bundle = new Bundle();
					bundle.putString("pay_name", "示例商城订单");
					bundle.putString("pay_money", total_fee+"");
					bundle.putString("order_id", order_sn);
					openActivityForResult(AlipayActivity.class ,0 ,bundle);
				}else if("微信支付".equals(order_detail_pay.getText().toString())){
					Bundle bundle = new Bundle();
					bundle.putString("pay_name", "示例商城订单");
					bundle.putString("pay_money", total_fee+"");
					bundle.putString("order_id", order_sn);
					openActivityForResult(WXPayActivity.class ,0 ,bundle);
				}
			}else if("立 即 评 价".equals(order_detail_pay_button.getText().toString())){
				showListView(mList,id);
			}else if("确 认 收 货".equals(order_detail_pay_button.getText().toString())){
				confirm(id, consignee);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Opens the product page for the tapped goods entry, keyed by its goods id.
	 */
	public void listItemClick(AdapterView<?> lisView, View view, int position, long arg3){
		Bundle bundle = new Bundle();
		bundle.putString("key", mList.get(position).getGoods_id());
		openActivity(ProductDetailActivity.class, bundle);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 reloads the order; 100 and 99 are the answers of PaySelectActivity and set the
		// payment label.
		if(resultCode==1){
			getData(id);
		}else if(resultCode==100){
			order_detail_pay.setText("支付宝");
		}else if(resultCode==99){
			order_detail_pay.setText("微信支付");
		}
	}
	/**
	 * Requests act=order_detail from user.php with the stored user id and token, which default to
	 * empty strings, and a 5000 ms timeout, then copies the order fields into the views and
	 * chooses which actions to show.
	 */
	private void getData(String order_id) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("act", "order_detail");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		params.put("order_id", order_id);
		finalHttp.get("https://shop.example/user.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is made in onStart so that both onSuccess and onFailure can dismiss
				// it.
				dialog = createLoadingDialog(OrderDetailActivity.this, getString(R.string.loading));
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				// An empty body leaves every view and field as it was.
				if (!t.toString().equals("")) {
					try {
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
						// The body is parsed twice, once for the order object and once for the
						// goods array; a missing key throws and is caught below.
						JsonObject jsonObject = new JsonParser().parse(t.toString()).getAsJsonObject().get("order_detail").getAsJsonObject();
						JsonArray jsonArray = new JsonParser().parse(t.toString()).getAsJsonObject().get("goods_list").getAsJsonArray();
						// mList and the adapter are set before the order fields, so if a later
						// field is missing the goods list still shows while the rest of the views
						// keep their old text.
						mList = gson.fromJson(jsonArray.toString(), new TypeToken<List<Order_Goods>>() {}.getType());
						mAdapter = new OrderDetailAdapter(OrderDetailActivity.this, mList);
						order_detail_listview.setAdapter(mAdapter);
						
						/**获取订单信息**/
						order_sn = jsonObject.get("order_sn").getAsString();
						String formated_add_time = jsonObject.get("formated_add_time").getAsString();
						consignee = jsonObject.get("consignee").getAsString();
						String province_name = jsonObject.get("province_name").getAsString();
						String city_name = jsonObject.get("city_name").getAsString();
						String district_name = jsonObject.get("district_name").getAsString();
						String address = jsonObject.get("address").getAsString();
						String mobile = jsonObject.get("mobile").getAsString();
						String pay_name = jsonObject.get("pay_name").getAsString();
						Log.i("json", "total_f" + jsonObject.get("total_fee").getAsString());
						// total_fee is read as a string and parsed, so a non-numeric value throws
						// and stops the update here.
						total_fee = Double.parseDouble(jsonObject.get("total_fee").getAsString());
						String shipping_status = jsonObject.get("shipping_status").getAsString();
						String pay_status = jsonObject.get("pay_status").getAsString();
						String order_status = jsonObject.get("order_status").getAsString();
						String bonus = jsonObject.get("bonus").getAsString();
						String integral = jsonObject.get("integral").getAsString();
						String shipping_name = jsonObject.get("shipping_name").getAsString();
						double double1 = jsonObject.get("bonus").getAsDouble();
						
						order_detail_consignee.setText(consignee);
						// Province, city and district are joined with two spaces each, e.g. "A  B
						// C".
						order_detail_address.setText(province_name+"  " + city_name +"  "+ district_name);
						order_detail_address_detail.setText(address);
						order_detail_phone.setText(mobile);
						order_detail_sn.setText(order_sn);
						order_detail_pay.setText(pay_name);
						order_detail_time.setText(formated_add_time);
						order_detail_money.setText("￥"+total_fee);
						Log.i("json", "total_f" + total_fee+"");
						// Counts goods entries, not units: three entries show "3件" whatever their
						// quantities.
						order_detail_number.setText(jsonArray.size()+"件");
						// Shows total plus bonus: a total of 90.0 with bonus "10" gives "100.0".
						order_detail_pay_1.setText(total_fee+Double.parseDouble(bonus)+"");
						order_detail_pay_all_money.setText(total_fee+"");
						order_detail_statues.setText(pay_status + "    " +shipping_status );
						order_detail_bonus.setText(bonus);
						order_detail_integral_money.setText(integral);
						order_detail_shipping_name.setText(shipping_name);
						// A cancelled order hides both actions; otherwise the checks below run in
						// order, so an unpaid order is matched before any shipping state is looked
						// at.
						if("已取消".equals(order_status)){
							right.setVisibility(View.GONE);
							order_detail_pay_view.setVisibility(View.GONE);
						}else{
							// Unpaid shows both actions without changing their texts, so on the
							// first load the right button still reads cancel from onCreate.
							if(statue[0].equals(pay_status)){
								right.setVisibility(View.VISIBLE);
								order_detail_pay_view.setVisibility(View.VISIBLE);
							}else if(statue[5].equals(shipping_status)){
								right.setVisibility(View.VISIBLE);
								order_detail_pay_view.setVisibility(View.VISIBLE);
								right.setText("评价");
								order_detail_pay_button.setText("立 即 评 价");
							}else if(statue[4].equals(shipping_status)){
								right.setVisibility(View.VISIBLE);
								order_detail_pay_view.setVisibility(View.VISIBLE);
								right.setText("确认");
								order_detail_pay_button.setText("确 认 收 货");
							}else{
								right.setVisibility(View.GONE);
								order_detail_pay_view.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
			}
		});
	}
	/**
	 * Posts act=cancel_order for the given id. On status "1" the activity returns result 1 and
	 * closes; the server's "error" text is shown as a toast in either case.
	 */
	private void cancle(String id) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("act", "cancel_order");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		params.put("order_id", id);
		finalHttp.get("https://shop.example/user.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;
			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(OrderDetailActivity.this, "删除中...");
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				if (!t.toString().equals("")) {
					try {
						String status = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("status").getAsString();
						String message = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("error").getAsString();
						if(status.equals("1")){
							setResult(1);
							finish();
						}
						showToast(OrderDetailActivity.this, message);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				// On network failure the dialog is closed and a generic error toast is shown;
				// nothing else changes.
				showToast(OrderDetailActivity.this, getString(R.string.net_error));
			}
		});
	
	}
	/**
	 * Opens a dialog listing the order's goods by name; tapping one opens the comment screen if
	 * that item has not been reviewed yet.
	 */
	private void showListView(final List<Order_Goods> mList , final String order_id){
		final View v = LayoutInflater.from(this).inflate(R.layout.prodcut_comment_listview,
				null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view3);
		
		ListView listView = (ListView) v.findViewById(R.id.listview);
		// Names are copied in list order so that a tapped position maps straight back to mList.
		String[] mItems = new String[mList.size()];
		for(int i = 0 ; i < mList.size() ; i ++){
			mItems[i] = mList.get(i).getGoods_name();
		}
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textview,mItems);
		listView.setAdapter(mAdapter);
		// The dialog uses the inflated layout's inner LinearLayout as its content and can be
		// closed with the back key or the cancel text.
		final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingDialog.show();
		
		TextView exit_cancle = (TextView) v.findViewById(R.id.exit_cancle);
		exit_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// Only items whose is_comment is "0" can be reviewed; any other value shows a
				// toast and keeps the dialog open.
				if(mList.get(position).getIs_comment().equals("0")){
					loadingDialog.dismiss();
					Bundle bundle = new Bundle();
					bundle.putString("goods_name", mList.get(position).getGoods_name());
					bundle.putString("goods_id", mList.get(position).getGoods_id());
					// This id is the activity's order id field.
					bundle.putString("order_id", id);
					openActivity(CommentActivity.class, bundle);
				}else{
					showToast(OrderDetailActivity.this, "您已评论过该商品");
				}
			}
		});
	}
	/**
	 * Sends only id and consignee to receive.php, with no user id or token. On status "1" the
	 * order is reloaded so the buttons reflect the new state; the server's "error" text is toasted
	 * either way.
	 */
	private void confirm(String id, String consignee){
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("consignee", consignee);
		finalHttp.get("https://shop.example/receive.php", params, new AjaxCallBack<Object>() {

			Dialog dialog = null;
			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(OrderDetailActivity.this, getString(R.string.loading));
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				if (!t.toString().equals("")) {
					try {
						String status = new JsonParser()
								.parse(t.toString()).getAsJsonObject()
								.get("status").getAsString();
						String error = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("error").getAsString();
						if(status.equals("1")){
							// The parameter named id hides the field, so the field is reached
							// through the outer instance.
							getData(OrderDetailActivity.this.id);
						}
						showToast(OrderDetailActivity.this, error);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(OrderDetailActivity.this, getString(R.string.net_error));
			}
		});
		
	}
}
