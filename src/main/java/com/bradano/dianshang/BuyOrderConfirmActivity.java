/*
 * Shows an order-confirmation screen for a cart passed in the launching intent and adds up the
 * goods. It then calls the shop's flow endpoint in three steps. A checkout request fills in the
 * default address, the payment methods, the shipping methods and the shipping fee. A
 * select_shipping request reprices postage after an address or shipping choice, and a donenow
 * request submits the order. Results from the address, payment, shipping and bonus pickers arrive
 * through onActivityResult and update the shared fields address_id, pay_id, shipping_id, bouns,
 * shipping_fee and demoney_fee. Each repricing goes through init, which writes the amount still
 * due into three labels.
 */
package com.bradano.dianshang;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.CartAdapter;
import com.bradano.entity.Address;
import com.bradano.entity.Bouns;
import com.bradano.entity.Cart;
import com.bradano.entity.Pay;
import com.bradano.entity.Shipping;
import com.bradano.entity.Total;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BuyOrderConfirmActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.order_listview)
	ListView order_listview;
	CartAdapter mAdapter;
	/**
	 * Cart rows from the launching intent; onCreate strips the currency sign from their prices
	 * before parsing them.
	 */
	List<Cart> list = new ArrayList<Cart>();
	/**
	 * Null until an address comes from the checkout response or the address picker; the confirm
	 * button will not submit while it is null.
	 */
	String address_id = null;
	@ViewInject(click = "clickEvent", id = R.id.address_view_1)
	View address_view_1;
	@ViewInject(click = "clickEvent", id = R.id.address_view_2)
	View address_view_2;

	@ViewInject(id = R.id.order_address_1)
	TextView order_address_1;
	@ViewInject(id = R.id.order_address_2)
	TextView order_address_2;
	@ViewInject(id = R.id.order_address_3)
	TextView order_address_3;
	@ViewInject(id = R.id.order_address_4)
	TextView order_address_4;
	@ViewInject(click = "clickEvent", id = R.id.order_ship_select)
	View order_ship_select;
	@ViewInject(id = R.id.ship_text)
	TextView ship_text;

	@ViewInject(click = "clickEvent", id = R.id.order_pay_select)
	View order_pay_select;
	@ViewInject(id = R.id.pay_text)
	TextView pay_text;

	@ViewInject(id = R.id.order_confirm_is_shipping)
	TextView order_confirm_is_shipping;

	@ViewInject(click = "clickEvent", id = R.id.order_confirm_invoice)
	ImageView order_confirm_invoice;

	@ViewInject(id = R.id.order_confirm_product_number)
	TextView order_confirm_product_number;
	/**
	 * Flipped by each tap on the invoice image; post_order does not read it.
	 */
	boolean invoice = true;

	@ViewInject(id = R.id.order_confirm_pay_all_1)
	TextView order_confirm_pay_all_1;
	@ViewInject(id = R.id.order_confirm_pay_all_2)
	TextView order_confirm_pay_all_2;
	@ViewInject(id = R.id.order_confirm_pay_all_3)
	TextView order_confirm_pay_all_3;

	@ViewInject(id = R.id.order_confirm_pay_money)
	TextView order_confirm_pay_money;

	@ViewInject(click = "clickEvent", id = R.id.order_confirm_btn)
	TextView order_confirm_btn;

	/**
	 * Goods subtotal: unit price times quantity, summed over the cart; shipping and bonus are
	 * applied on top of it in init calls and are not stored here.
	 */
	double money = 0;

	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;

	/**
	 * Payment methods from the checkout response; picker results are matched against them by
	 * display name to recover pay_id.
	 */
	List<Pay> pays = new ArrayList<Pay>();
	String pay_id = null;
	/**
	 * Set only by the shipping picker result; it gates order submission and decides whether a new
	 * address reloads the whole checkout or just requests postage.
	 */
	String shipping_id = null;
	String shipping_info = "";

	@ViewInject(id = R.id.order_confirm_shipping_fee)
	TextView order_confirm_shipping_fee;

	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads money saved under the "money" key, if there is one, before the cart loop below
		// adds to it.
		if (savedInstanceState != null) {
			money = savedInstanceState.getDouble("money");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm);
		topText.setText("确认订单");
		right.setVisibility(View.VISIBLE);
		right.setText("运费说明");
		editor = getSharedPreferences("shipping_info", MODE_PRIVATE).edit();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Expects a serializable list of Cart under "cart"; if the key is absent, list becomes
			// null and the size check throws.
			list = (List) bundle.getSerializable("cart");
			if (list.size() > 0) {
				mAdapter = new CartAdapter(this, list, -1, null, null, null);
				order_listview.setAdapter(mAdapter);
				for (int i = 0; i < list.size(); i++) {

					// Prices may arrive with a full-width yen sign; removing it and storing the
					// bare value back lets parseDouble succeed.
					if (list.get(i).getGoods_price().contains("￥")) {
						list.get(i).setGoods_price(
								list.get(i).getGoods_price().replace("￥", ""));
					}
					// For example, prices 12.50 and 3 with quantities 2 and 1 add 25.0 + 3.0 =
					// 28.0 to money.
					money += Double.parseDouble(list.get(i).getGoods_price())
							* Integer.parseInt(list.get(i).getGoods_number());
					// comma-separated list of cart record ids
					if (i < list.size() - 1) {
						// With rec ids 7, 9 and 12 this builds "7,9,12"; a comma follows every id
						// but the last.
						rec_id += (list.get(i).getRec_id()) + ",";
					} else {
						rec_id += (list.get(i).getRec_id());
					}
				}
				order_confirm_product_number.setText(list.size() + "件商品  ");
				order_confirm_pay_all_3.setText("￥"
						+ String.format("%.2f", money));
				// Shows the subtotal as the amount due until the checkout response adds the
				// shipping fee.
				init(money);
			}
		}
		// An empty address_id asks checkout for the user's default consignee, and the response may
		// then set address_id.
		getData("");

	}

	/**
	 * Writes the amount due into the three total labels with two decimals, so 28 shows as
	 * "￥28.00"; zero or negative input shows 0.0 instead.
	 */
	private void init(double all_money) {
		if (all_money > 0) {
			order_confirm_pay_money.setText(" 还需余额 ￥"
					+ String.format("%.2f", all_money) + " ");
			order_confirm_pay_all_2.setText("共需支付 ￥"
					+ String.format("%.2f", all_money));
			order_confirm_pay_all_1.setText("￥"
					+ String.format("%.2f", all_money));
		} else {
			order_confirm_pay_money.setText(" 还需余额 ￥0.0");
			order_confirm_pay_all_2.setText("共需支付 ￥0.0");
			order_confirm_pay_all_1.setText("￥0.0");
		}

	}

	/**
	 * Shared click handler, bound through the ViewInject click attribute; it dispatches on the
	 * view id.
	 */
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			// A shipping note stored in preferences wins; the fixed text is the fallback when that
			// note is empty or absent.
			if (!preferences.getString("shipping_info", "").equals("")) {
				showMessage(preferences.getString("shipping_info", ""));
			} else {
				showMessage("订单满68元免收运费，不满68元加收5元运费");
			}

			break;
		// Both address views open the same picker with flag true; onActivityResult treats
		// resultCode 1 as an address.
		case R.id.address_view_1:
			Bundle bundle = new Bundle();
			bundle.putBoolean("flag", true);
			openActivityForResult(AddressActivity.class, 0, bundle);
			break;
		case R.id.address_view_2:
			Bundle bundle1 = new Bundle();
			bundle1.putBoolean("flag", true);
			openActivityForResult(AddressActivity.class, 0, bundle1);
			break;
		case R.id.order_ship_select:
			// shippings is filled only by a successful checkout response; before that it is null
			// and the toast is shown instead.
			if (shippings != null && shippings.size() > 0) {
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("ship", (Serializable) shippings);
				openActivityForResult(ShipSelectActivity.class, 0, bundle2);
			} else {
				showToast(this, "暂无配送方式");
			}
			break;
		case R.id.order_pay_select:
			openActivityForResult(PaySelectActivity.class, 0, null);
			break;
		case R.id.order_bouns_select:
			// The bonus picker receives the goods subtotal only, without shipping.
			Bundle bundle3 = new Bundle();
			bundle3.putString("flag", "select");
			bundle3.putDouble("money", money);
			openActivityForResult(BounsActivity.class, 0, bundle3);
			break;
		case R.id.order_confirm_invoice:
			// invoice starts true, so the first tap switches to the second image.
			if (invoice) {
				order_confirm_invoice
						.setImageResource(R.drawable.confirm_order_select_btn_2);
				invoice = false;
			} else {
				order_confirm_invoice
						.setImageResource(R.drawable.confirm_order_select_btn_1);
				invoice = true;
			}

			break;
		case R.id.order_confirm_btn:

			// Submission needs both an address and a shipping method; pay_id is not checked and
			// stays null if checkout returned no payment methods.
			if (address_id != null) {
				if (shipping_id != null) {
					StringBuffer goods_lists = new StringBuffer();
					// Joins goods ids with commas, so ids 5 and 8 give "5,8".
					for (int i = 0; i < list.size(); i++) {
						if (i == 0) {
							goods_lists.append(list.get(0).getGoods_id());
						} else {
							goods_lists.append(",").append(
									list.get(i).getGoods_id());
						}
					}
					if (bouns != null) {
						post_order(address_id, bouns, goods_lists.toString());
					} else {
						post_order(address_id, null, goods_lists.toString());
					}

				} else {
					showToast(this, "请选择配送方式");
				}
			} else {
				showToast(this, "请选择一个收货地址");
			}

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
		// The request code is ignored; the answering picker is recognised by resultCode alone.
		super.onActivityResult(requestCode, resultCode, data);
		// 1: address, 98/99/100: payment, 3: bonus, 4: shipping
		if (resultCode == 1) {
			Bundle bundle = data.getExtras();
			// An address result without extras changes nothing.
			if (bundle != null) {
				address_view_1.setVisibility(View.GONE);
				address_view_2.setVisibility(View.VISIBLE);
				// A picker address is read with the *_name getters, while the checkout response
				// uses getProvince, getCity and getDistrict.
				Address address = (Address) bundle.getSerializable("address");
				address_id = address.getAddress_id();
				order_address_1.setText(address.getConsignee());
				order_address_2.setText(address.getProvince_name() + "  "
						+ address.getCity_name() + "  "
						+ address.getDistrict_name());
				order_address_3.setText(address.getAddress());
				order_address_4.setText(address.getTel());
				// With no shipping method chosen yet, the whole checkout is reloaded for the new
				// address; otherwise only postage is requested.
				if (shipping_id == null) {
					getData(address_id);
				} else {
					getPostage(address_id, shipping_id);
				}
			}
		} else if (resultCode == 100) {
			// Codes 98, 99 and 100 are handled alike: the returned name is shown and matched
			// against pays to recover pay_id; if no name matches, pay_id keeps its previous value.
			pay_text.setText(data.getStringExtra("pay"));
			for (Pay pay : pays) {
				if (pay.getPay_name().equals(
						pay_text.getText().toString().trim())) {
					pay_id = pay.getPay_id();
				}
			}
		} else if (resultCode == 99) {
			pay_text.setText(data.getStringExtra("pay"));
			for (Pay pay : pays) {
				if (pay.getPay_name().equals(
						pay_text.getText().toString().trim())) {
					pay_id = pay.getPay_id();
				}
			}
		} else if (resultCode == 98) {
			pay_text.setText(data.getStringExtra("pay"));
			for (Pay pay : pays) {
				if (pay.getPay_name().equals(
						pay_text.getText().toString().trim())) {
					pay_id = pay.getPay_id();
				}
			}
		} else if (resultCode == 3) {
			// The bonus is subtracted from subtotal plus shipping: money 28, shipping 5 and bonus
			// 10 show 23.00, while a bonus of 40 shows 0.0; a non-numeric amount skips the
			// repricing, but the labels are already set.
			bouns = (Bouns) data.getExtras().getSerializable("bouns");
			order_bouns_money.setText(" 余额￥ " + bouns.getType_money());
			order_bouns_text.setText("-￥" + bouns.getType_money());
			try {
				demoney_fee = Double.parseDouble(bouns.getType_money());
				if ((money + shipping_fee) > demoney_fee) {
					init(money + shipping_fee - demoney_fee);
				} else {

					init(0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (resultCode == 4) {
			Shipping shipping = (Shipping) data.getExtras().getSerializable(
					"ship");
			ship_text.setText(shipping.getShipping_name());
			// Stores the chosen method and asks the server for postage at the current address.
			shipping_id = shipping.getShipping_id();
			getPostage(address_id, shipping_id);
		}
	}

	/**
	 * Checkout request: it returns consignee, payment_list, shipping_list and total, which fill
	 * the address block, the default payment, the shipping choices and the fee.
	 */
	private void getData(final String address_id) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("step", "checkout");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("flow_type", "0");
		params.put("address_id", address_id);
		params.put("token", preferences.getString("token", ""));
		params.put("buy_now", "1");
		params.put("rec_id", rec_id);

		finalHttp.get("https://shop.example/flow.php", params,
				new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						// The dialog created here is dismissed in onSuccess and onFailure, so both
						// rely on onStart having run first.
						dialog = createLoadingDialog(
								BuyOrderConfirmActivity.this,
								getString(R.string.loading));
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						// An empty body leaves the screen unchanged.
						if (!t.toString().equals("")) {
							try {
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd hh:mm:ss").create();

								// A null or missing consignee becomes the text "null", which Gson
								// reads as a null Address, so the empty-address view is shown.
								JsonElement obj_address = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("consignee");
								// A missing payment_list or shipping_list throws here, before any
								// field or view is changed.
								JsonArray obj_pays_list = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("payment_list").getAsJsonArray();
								JsonArray obj_shipping_list = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("shipping_list").getAsJsonArray();

								Address address = gson
										.fromJson(String.valueOf(obj_address),
												new TypeToken<Address>() {
												}.getType());
								pays = gson.fromJson(obj_pays_list.toString(),
										new TypeToken<List<Pay>>() {
										}.getType());
								shippings = gson.fromJson(obj_shipping_list
										.toString(),
										new TypeToken<List<Shipping>>() {
										}.getType());

								JsonObject obj_total = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("total").getAsJsonObject();
								Total total = gson.fromJson(
										obj_total.toString(),
										new TypeToken<Total>() {
										}.getType());
								if (address != null) {
									address_view_1.setVisibility(View.GONE);
									address_view_2
											.setVisibility(View.VISIBLE);
									BuyOrderConfirmActivity.this.address_id = address
											.getAddress_id();
									order_address_1.setText(address
											.getConsignee());
									order_address_2.setText(address
											.getProvince()
											+ "  "
											+ address.getCity()
											+ "  "
											+ address.getDistrict());
									order_address_3.setText(address.getAddress());
									order_address_4.setText(address.getTel());
								} else {
									address_view_1.setVisibility(View.VISIBLE);
									address_view_2.setVisibility(View.GONE);
								}
								// The first payment method becomes the default, so an order can be
								// posted without opening the payment picker.
								if (pays.size() > 0) {
									pay_id = pays.get(0).getPay_id();
									pay_text.setText(pays.get(0).getPay_name());
								}
								if (total != null) {
									order_confirm_shipping_fee.setText(total
											.getShipping_fee_formated());
									// The numeric shipping_fee feeds the arithmetic; the formatted
									// string above is only for display.
									shipping_fee = Double.parseDouble(total
											.getShipping_fee());
									init(money + shipping_fee);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						// On a network failure the dialog closes and a generic error toast is
						// shown.
						showToast(BuyOrderConfirmActivity.this,
								getString(R.string.net_error));
					}
				});
	}

	/**
	 * Submits the order with step donenow; on status "1" it opens the payment screen with the
	 * order number, payment name, goods count and amount, then closes this screen.
	 */
	private void post_order(String address_id, Bouns bouns, String goods_lists) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("step", "donenow");
		params.put("rec_id", rec_id);
		params.put("rec_number", "1");
		params.put("flow_type", "0");
		params.put("address_id", address_id);
		params.put("user_id", preferences.getString("userid", ""));
		params.put("pay_id", pay_id);
		if (bouns != null) {
			// A bonus with a non-empty id is sent as bonus; otherwise its serial number is sent as
			// bonus_sn.
			if (!bouns.getBonus_id().equals("")) {
				params.put("bonus", bouns.getBonus_id());
			} else {
				params.put("bonus_sn", bouns.getBonus_sn());
			}
		}

		if (shipping_id != null) {
			params.put("shipping_id", shipping_id);
		}

		params.put("goods_lists", goods_lists);
		finalHttp.get("https://shop.example/flow.php", params,
				new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(
								BuyOrderConfirmActivity.this, "加载中...");
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						if (!t.toString().equals("")) {
							try {
								// Only status "1" counts as a placed order; the nested order and
								// total objects are read just in that branch.
								if (new JsonParser().parse(t.toString())
										.getAsJsonObject().get("status")
										.getAsString().equals("1")) {
									String order_sn = new JsonParser()
											.parse(t.toString()).getAsJsonObject()
											.get("order").getAsJsonObject()
											.get("order_sn").getAsString();
									String pay_name = new JsonParser()
											.parse(t.toString()).getAsJsonObject()
											.get("order").getAsJsonObject()
											.get("pay_name").getAsString();
									String real_goods_count = new JsonParser()
									.parse(t.toString()).getAsJsonObject()
									.get("total").getAsJsonObject()
									.get("real_goods_count").getAsString();
									String order_amount = new JsonParser()
									.parse(t.toString()).getAsJsonObject()
									.get("order").getAsJsonObject()
									.get("order_amount").getAsString();
									Bundle bundle = new Bundle();
									bundle.putString("order_sn", order_sn);
									bundle.putString("pay_name", pay_name);
									bundle.putString("real_goods_count", real_goods_count);
									bundle.putString("goods_price", order_amount);
									openActivity(OrderPayActivity.class, bundle);
									finish();
								}
								// The error text is read once the status branch has finished; if
								// the response has no error field, the lookup throws and the catch
								// ends the callback.
								String error = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("error").getAsString();
								showToast(BuyOrderConfirmActivity.this, error);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On failure the dialog is closed and no message is shown.
						dialog.dismiss();

					}
				});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedInstanceState.putDouble("money", money);
	}

	/**
	 * Shipping methods from checkout, passed as a whole to the shipping picker.
	 */
	List<Shipping> shippings;

	@ViewInject(click = "clickEvent", id = R.id.order_bouns_select)
	View order_bouns_select;
	@ViewInject(id = R.id.order_bouns_money)
	TextView order_bouns_money;
	/**
	 * Chosen bonus, set only by resultCode 3; when non-null it is sent with the order.
	 */
	Bouns bouns;
	@ViewInject(id = R.id.order_bouns_text)
	TextView order_bouns_text;
	/**
	 * shipping_fee comes from the checkout or select_shipping response; demoney_fee is the parsed
	 * bonus amount taken off money plus shipping_fee.
	 */
	double shipping_fee = 0, demoney_fee = 0;
	/**
	 * Comma-joined cart record ids, built once in onCreate and sent with every flow request.
	 */
	String rec_id = "";

	/**
	 * Asks select_shipping for the fee of the chosen method at the given address, then reprices:
	 * money plus fee minus demoney_fee, floored at zero, when a bonus is set, otherwise money plus
	 * fee.
	 */
	private void getPostage(String address_id, String shipping_id) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("step", "select_shipping");
		params.put("address_id", address_id);
		params.put("buy_now", "1");
		params.put("rec_id", rec_id);
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		if (shipping_id != null) {
			params.put("shipping_id", shipping_id);
		}

		finalHttp.get("https://shop.example/flow.php", params,
				new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(
								BuyOrderConfirmActivity.this,
								getString(R.string.loading));
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						try {
							// This response's shipping_fee is read as a number and shown without
							// formatting, so 5 shows as ￥5.0.
							shipping_fee = new JsonParser().parse(t.toString())
									.getAsJsonObject().get("shipping_fee")
									.getAsDouble();
							order_confirm_shipping_fee.setText("￥"
									+ shipping_fee);
							if (bouns != null) {
								if (bouns.getType_money() != null) {
									if ((money + shipping_fee) > demoney_fee) {
										init(money + shipping_fee
												- demoney_fee);
									} else {
										init(0);
									}
								}
							} else {
								init(money + shipping_fee);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
					}
				});

	}

	private void showMessage(String message) {
		// The custom layout is applied to the window after show(), so it replaces the dialog's
		// default content; tapping the exit_confirm view cancels the dialog.
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.board_check_city);
		TextView ok = (TextView) window.findViewById(R.id.exit_confirm);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		TextView alert_message = (TextView) window
				.findViewById(R.id.alert_message);
		alert_message.setText(message);

	}

}
