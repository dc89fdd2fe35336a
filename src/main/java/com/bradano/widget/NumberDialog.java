/*
 * The constructor builds the popup and wires its four buttons. Minus and plus only edit the text
 * field, while confirm validates the value and calls update. update sends the request and, on
 * status "1", passes the reply to showCart. showCart writes the changed line into the same Cart
 * object the adapter shows, updates the totals and the saved cart_num, and then redraws. number is
 * moved to the new value only after that succeeds, so a later confirm with the same value just
 * closes the popup.
 */
package com.bradano.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradano.adapter.CartAdapter;
import com.bradano.dianshang.BaseActivity;
import com.bradano.dianshang.R;
import com.bradano.entity.Cart;
import com.bradano.entity.Total;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Popup that changes the quantity of one cart line. On 确定 the new quantity goes to
 * flow.php?step=update_cart; the reply's cart then refreshes the line, the cart totals in the
 * three TextViews and the saved cart count, and the list is redrawn.
 * It holds its PopupWindow rather than extending it: callers pass the generic
 * Activity.findViewById(...) to showAtLocation, which would be ambiguous between PopupWindow's
 * View and IBinder overloads.
 */
public class NumberDialog {

	/**
	 * Held rather than extended; see the class comment.
	 */
	private PopupWindow popupWindow;
	private Context context;
	private Cart cart;
	private CartAdapter cartAdapter;
	private TextView shop_cart_all_money;
	private TextView shop_cart_check_number;
	private TextView shop_cart_check_save;
	/**
	 * The quantity the server last accepted. Confirming with this value dismisses without a
	 * request.
	 */
	private int number;
	private EditText number_dialog_edit;

	public NumberDialog(Context context, Cart cart, CartAdapter cartAdapter,
			TextView shop_cart_all_money, TextView shop_cart_check_number,
			TextView shop_cart_check_save, int number) {
		this.context = context;
		this.cart = cart;
		this.cartAdapter = cartAdapter;
		this.shop_cart_all_money = shop_cart_all_money;
		this.shop_cart_check_number = shop_cart_check_number;
		this.shop_cart_check_save = shop_cart_check_save;
		this.number = number;

		View view = LayoutInflater.from(context).inflate(R.layout.number_dialog,
				null);
		// Width is four fifths of the screen, so 1080 px gives 864 px. Passing focusable as true
		// lets the EditText get the keyboard.
		popupWindow = new PopupWindow(view, context.getResources()
				.getDisplayMetrics().widthPixels * 4 / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The background is set so that outside touches and the back key dismiss the popup.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Resizes so the keyboard does not cover the buttons.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		number_dialog_edit = (EditText) view.findViewById(R.id.number_dialog_edit);
		showNumber(number);

		view.findViewById(R.id.number_dialog_minus).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// readNumber gives 0 for empty or non-numeric text, so minus never shows
						// less than 1: "abc" gives 0, which shows 1, and 3 shows 2.
						int n = readNumber();
						if (n > 1) {
							showNumber(n - 1);
						} else {
							showNumber(1);
						}
					}
				});
		view.findViewById(R.id.number_dialog_plus).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int n = readNumber();
						// Bad or zero input restarts at 1; otherwise the value goes up by one, so
						// 3 becomes 4.
						showNumber(n < 1 ? 1 : n + 1);
					}
				});
		view.findViewById(R.id.number_dialog_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		view.findViewById(R.id.number_dialog_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int n = readNumber();
						// Zero, negative, empty or non-numeric input is rejected with a toast, and
						// the popup stays open.
						if (n < 1) {
							BaseActivity.showToast(NumberDialog.this.context,
									"请输入正确的数量");
						} else if (n == NumberDialog.this.number) {
							// An unchanged quantity needs no request.
							dismiss();
						} else {
							update(n);
						}
					}
				});
	}

	/**
	 * Forwards to the held PopupWindow.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private void showNumber(int n) {
		number_dialog_edit.setText(String.valueOf(n));
		// Puts the cursor after the last digit.
		number_dialog_edit.setSelection(number_dialog_edit.getText().length());
	}

	/**
	 * The number in the field, or 0 when it is empty or not a number.
	 */
	private int readNumber() {
		// Trimmed so spaces around the digits still parse.
		try {
			return Integer.parseInt(number_dialog_edit.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void update(final int newNumber) {
		// The "user" preferences supply userid and token here, and receive cart_num in showCart.
		final SharedPreferences preferences = context.getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		FinalHttp finalHttp = new FinalHttp();
		// The timeout is 5000 ms.
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("step", "update_cart");
		params.put("rec_id", cart.getRec_id());
		params.put("goods_number", String.valueOf(newNumber));
		params.put("user_id", preferences.getString("userid", ""));
		String token = preferences.getString("token", "");
		// The token is sent only when a non-empty one is saved.
		if (!token.equals("")) {
			params.put("token", token);
		}
		finalHttp.get("https://shop.example/flow.php", params,
				new AjaxCallBack<Object>() {
					// Created in onStart and dismissed in onSuccess or onFailure, which rely on
					// onStart having run first.
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = BaseActivity.createLoadingDialog(context, "更新中...");
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						try {
							JsonObject object = new JsonParser().parse(t.toString())
									.getAsJsonObject();
							// A missing status becomes "", which is treated as failure.
							String status = object.has("status") ? object.get(
									"status").getAsString() : "";
							String message = object.has("error") ? object.get(
									"error").getAsString() : "";
							// number is updated only after showCart returns without throwing. A
							// bad reply body therefore keeps the old number and leaves the popup
							// open.
							if (status.equals("1")) {
								showCart(object);
								number = newNumber;
								dismiss();
								if (!message.equals("")) {
									// Even on success, a non-empty error text is still shown.
									BaseActivity.showToast(context, message);
								}
							} else {
								BaseActivity.showToast(context,
										message.equals("") ? "修改失败" : message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Non-JSON replies, or replies with fields of the wrong type, end
							// here.
							BaseActivity.showToast(context, "修改失败");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						BaseActivity.showToast(context,
								context.getString(R.string.net_error));
					}
				});
	}

	/**
	 * Takes the cart of the reply: the changed line is copied into this line's Cart (which keeps
	 * its check flag), and the totals are shown as the cart screen shows them.
	 */
	private void showCart(JsonObject object) {
		// The InstanceCreator hands Gson the held cart, so fromJson writes into that existing
		// object. Fields absent from the JSON keep their values.
		Gson gson = new GsonBuilder().registerTypeAdapter(Cart.class,
				new InstanceCreator<Cart>() {

					@Override
					public Cart createInstance(Type type) {
						return cart;
					}
				}).create();
		// The sum of goods_number over every line; lines of 2 and 3 give 数量5件. Lines with no count
		// or a non-numeric count add nothing.
		int count = 0;
		if (object.has("goods_list")) {
			JsonArray goods_list = object.get("goods_list").getAsJsonArray();
			for (JsonElement element : goods_list) {
				JsonObject line = element.getAsJsonObject();
				if (line.has("goods_number")) {
					try {
						count += Integer.parseInt(line.get("goods_number")
								.getAsString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// Only the line whose rec_id matches this dialog's cart is copied.
				if (line.has("rec_id")
						&& line.get("rec_id").getAsString()
								.equals(cart.getRec_id())) {
					// fills the fields of this line's own Cart object
					gson.fromJson(line, Cart.class);
				}
			}
			shop_cart_check_number.setText("数量" + count + "件");
		}
		if (object.has("total")) {
			// Uses a plain Gson, so a new Total is made here rather than the held cart.
			Total total = new Gson().fromJson(object.get("total"), Total.class);
			shop_cart_all_money.setText("￥" + total.getGoods_amount());
			shop_cart_check_save.setText("共节省" + total.getSaving());
			// A missing or non-numeric real_goods_count throws, which leaves the saved count
			// unchanged.
			try {
				context.getSharedPreferences("user", Context.MODE_PRIVATE)
						.edit()
						.putInt("cart_num",
								Integer.parseInt(total.getReal_goods_count()))
						.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Needed because the line was changed in place and the adapter has not been told yet.
		cartAdapter.notifyDataSetChanged();
	}
}
