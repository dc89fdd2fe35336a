/*
 * Shows the signed-in user's orders split across three tabs: in progress, cancelled and completed.
 * getData fetches the full order list with the stored user id and token. It sorts each Order by
 * its status text into orders1, orders2 or orders3, then rebuilds the SwipeListView adapter for
 * the tab held in flag. clickEvent switches tabs from the already-loaded lists without a network
 * call; only the cancelled tab gets a swipe-revealed right view, which calls delete_order. A
 * successful delete, a detail screen returning result code 1, or any resume after the first
 * triggers a reload.
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.OrderAdapter;
import com.bradano.entity.Order;
import com.bradano.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class OrderActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;

	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;

	/**
	 * Tab headers; the annotation routes their clicks to clickEvent by method name.
	 */
	@ViewInject(id = R.id.order_proress, click = "clickEvent")
	TextView order_proress;
	@ViewInject(id = R.id.order_cancle, click = "clickEvent")
	TextView order_cancle;
	@ViewInject(id = R.id.order_success, click = "clickEvent")
	TextView order_success;
	/**
	 * Not injected, so onCreate looks it up after setContentView and before getData, whose
	 * callback uses it.
	 */
	SwipeListView order_listview;

	/**
	 * Replaced with a new adapter on every tab switch and every successful reload.
	 */
	OrderAdapter mAdapter;

	/**
	 * Holds the last parsed server list; getData replaces it wholesale rather than appending.
	 */
	List<Order> orders = new ArrayList<Order>();
	/**
	 * orders1 is the in-progress tab: every order whose status is neither statue[5] nor statue[6].
	 * Item click handlers index these lists by position, so each handler must use the same list
	 * its adapter was built from.
	 */
	List<Order> orders1 = new ArrayList<Order>();
	/**
	 * Cancelled orders, matched against statue[6].
	 */
	List<Order> orders2 = new ArrayList<Order>();
	/**
	 * Completed orders, matched against statue[5].
	 */
	List<Order> orders3 = new ArrayList<Order>();

	/**
	 * Compared exactly against Order.getOrder_status(); only indexes 5 and 6 decide the sorting.
	 */
	private String[] statue = { "买家未付款", "买家已付款", "卖家配货中", "卖家发货中", "卖家已发货",
			"交易完成", "订单已取消" };

	/**
	 * Written by delete_order's callback from the server response.
	 */
	String status = "";
	String error = "";

	/**
	 * Width in pixels of the swipe-revealed right view on the cancelled tab, computed once in
	 * onCreate.
	 */
	int screen_width = 0;
	/**
	 * Current tab: 1, 2 or 3. getData treats any value other than 1 or 2 as the completed tab.
	 */
	int flag = 1;
	/**
	 * The first onResume follows onCreate's own getData call, so this counter lets it skip a
	 * second fetch.
	 */
	private int first = 1;
	public int listHistoryPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order);

		order_listview = (SwipeListView) findViewById(R.id.order_listview);

		topText.setText("我的订单");
		right.setVisibility(View.GONE);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Integer division runs before the 1.5 factor, and +0.5 rounds to nearest. For widthPixels
		// 1080: 108000/480 = 225, times 1.5 is 337.5, plus 0.5 gives 338.
		screen_width = (int) (((dm.widthPixels * 100) / 480) * 1.5 + 0.5);

		// flag starts at 1, so the in-progress tab is shown once data arrives.
		getData();

	}

	/**
	 * Each branch recolors the headers, builds an adapter over that tab's list, and rebinds the
	 * item listener to the same list. This keeps the positions consistent.
	 */
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.order_proress:
			// 进行中
			order_proress.setBackgroundColor(Color.parseColor("#ffffff"));
			order_cancle.setBackgroundColor(Color.parseColor("#EBEBEB"));
			order_success.setBackgroundColor(Color.parseColor("#EBEBEB"));
			// In-progress has no swipe view: the adapter gets false and 0, the width is 0 and
			// there is no right-item listener.
			mAdapter = new OrderAdapter(this, orders1, false, 0);
			mAdapter.setOnRightItemClickListener(null);
			order_listview.setRightViewWidth(0);
			order_listview.setAdapter(mAdapter);
			order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> lisView, View view,
						int position, long arg3) {
					Bundle bundle = new Bundle();
					bundle.putString("id", (orders1.get(position).getOrder_id()));
					// Request code 0; onActivityResult reloads only on result code 1 and ignores
					// the request code.
					openActivityForResult(OrderDetailActivity.class,
							0, bundle);
				}
			});
			// Recorded so a later getData redraws this same tab.
			flag = 1;
			break;
		case R.id.order_cancle:
			// 已取消
			order_proress.setBackgroundColor(Color.parseColor("#EBEBEB"));
			order_cancle.setBackgroundColor(Color.parseColor("#ffffff"));
			order_success.setBackgroundColor(Color.parseColor("#EBEBEB"));
			// Only this tab passes true and screen_width, and it sets the list's right view width
			// to the same value.
			mAdapter = new OrderAdapter(OrderActivity.this, orders2, true,
					screen_width);
			mAdapter.setOnRightItemClickListener(new OrderAdapter.onRightItemClickListener() {
				@Override
				public void onRightItemClick(View v, int position) {
					// The swipe action deletes the order at the tapped position of orders2.
					delete_order(orders2.get(position).getOrder_id());
				}
			});
			order_listview.setRightViewWidth(screen_width);
			order_listview.setAdapter(mAdapter);
			order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> lisView, View view,
						int position, long arg3) {
					Bundle bundle = new Bundle();
					bundle.putString("id", orders2.get(position).getOrder_id());
					openActivityForResult(OrderDetailActivity.class,
							0, bundle);
				}
			});
			flag = 2;
			break;
		case R.id.order_success:
			// 已完成
			order_proress.setBackgroundColor(Color.parseColor("#EBEBEB"));
			order_cancle.setBackgroundColor(Color.parseColor("#EBEBEB"));
			order_success.setBackgroundColor(Color.parseColor("#ffffff"));
			mAdapter = new OrderAdapter(this, orders3, false, 0);
			mAdapter.setOnRightItemClickListener(null);
			order_listview.setRightViewWidth(0);
			order_listview.setAdapter(mAdapter);
			order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> lisView, View view,
						int position, long arg3) {
					Bundle bundle = new Bundle();
					bundle.putString("id", orders3.get(position).getOrder_id());
					openActivityForResult(OrderDetailActivity.class,
							0, bundle);
				}
			});
			flag = 3;
			break;

		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a delete_order GET request with the stored user id and token, with a 5-second timeout.
	 * If the preferences are missing, empty strings are sent.
	 */
	protected void delete_order(String order_id) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("act", "delete_order");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("order_id", order_id);
		params.put("token", preferences.getString("token", ""));

		finalHttp.get("https://shop.example/user.php", params, new AjaxCallBack<Object>() {
			// Created in onStart and dismissed in onSuccess or onFailure, so those callbacks
			// depend on onStart having run first.
			Dialog dialog = null;

			@Override
			public void onStart() {
				super.onStart();

				dialog = createLoadingDialog(OrderActivity.this,
						getString(R.string.loading));
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				dialog.dismiss();

				// An empty body is ignored: the dialog is already gone and no toast appears.
				if (!t.toString().equals("")) {
					try {
						// Both the status and error keys must be present, or getString throws; the
						// exception is caught, so nothing is shown to the user.
						status = new JSONObject(t.toString()).getString("status")
								.toString();
						error = new JSONObject(t.toString()).getString("error")
								.toString();

						// "1" means the delete succeeded. For example, status "1" clears all three
						// lists, reloads, and toasts the server's error text as the message.
						if (status.equals("1")) {
							if (orders1.size() > 0) {
								orders1.clear();
							}
							if (orders2.size() > 0) {
								orders2.clear();
							}
							if (orders3.size() > 0) {
								orders3.clear();
							}
							getData();
							showToast(OrderActivity.this, error);
						} else {
							showToast(OrderActivity.this, error);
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
				showToast(OrderActivity.this, getString(R.string.net_error));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from the detail screen means the lists need refreshing.
		if (resultCode == 1) {
			if (orders1.size() > 0) {
				orders1.clear();
			}
			if (orders2.size() > 0) {
				orders2.clear();
			}
			if (orders3.size() > 0) {
				orders3.clear();
			}
			getData();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// first is 1 only on the first resume, so every later resume reloads.
		if (first != 1) {
			getData();
		}
		first++;
	}

	/**
	 * Fetches order_list and redistributes it, redrawing only after a successful parse.
	 */
	private void getData() {

		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("act", "order_list");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));

		finalHttp.get("https://shop.example/user.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;

			@Override
			public void onStart() {
				super.onStart();

				dialog = createLoadingDialog(OrderActivity.this,
						getString(R.string.loading));
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				dialog.dismiss();

				if (!t.toString().equals("")) {
					try {
						// Gson uses this pattern for any Date fields that Order declares.
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd hh:mm:ss").create();
						// The response must be a JSON object holding an order_list array. If it is
						// not, the exception is caught before the lists are cleared, so the
						// previous data stays on screen.
						JsonArray jarr = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("order_list")
								.getAsJsonArray();

						orders = gson.fromJson(jarr.toString(),
								new TypeToken<List<Order>>() {
								}.getType());

						// Cleared here as well, because a reload can come from onResume without
						// the clearing done by the other callers.
						orders1.clear();
						orders2.clear();
						orders3.clear();
						if (orders.size() > 0) {
							for (Order order : orders) {
								// Comparison starts from the constant, so an order with a null
								// status falls through to orders1.
								if (statue[6].equals(order.getOrder_status())) {
									orders2.add(order);
								} else if (statue[5].equals(order
										.getOrder_status())) {
									orders3.add(order);
								} else {
									orders1.add(order);
								}
							}
							// Mirrors the matching clickEvent branch, so a reload keeps the user's
							// current tab and its swipe setup.
							if (flag == 1) {
								mAdapter = new OrderAdapter(OrderActivity.this,
										orders1, false, 0);
								mAdapter.setOnRightItemClickListener(null);
								order_listview.setRightViewWidth(0);
								order_listview.setAdapter(mAdapter);
								order_listview
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> lisView,
													View view, int position,
													long arg3) {
												Bundle bundle = new Bundle();
												bundle.putString(
														"id",
														(orders1
																.get(position)
																.getOrder_id()));
												openActivityForResult(
														OrderDetailActivity.class,
														0, bundle);
											}
										});
							} else if (flag == 2) {
								mAdapter = new OrderAdapter(OrderActivity.this,
										orders2, true, screen_width);
								mAdapter.setOnRightItemClickListener(new OrderAdapter.onRightItemClickListener() {
									@Override
									public void onRightItemClick(View v,
											int position) {
										delete_order(orders2.get(position)
												.getOrder_id());
									}
								});
								order_listview.setRightViewWidth(screen_width);
								order_listview.setAdapter(mAdapter);
								order_listview
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> lisView,
													View view, int position,
													long arg3) {
												Bundle bundle = new Bundle();
												bundle.putString(
														"id",
														orders2.get(position)
																.getOrder_id());
												openActivityForResult(
														OrderDetailActivity.class,
														0, bundle);
											}
										});
							} else {
								mAdapter = new OrderAdapter(OrderActivity.this,
										orders3, false, 0);
								mAdapter.setOnRightItemClickListener(null);
								order_listview.setRightViewWidth(0);
								order_listview.setAdapter(mAdapter);
								order_listview
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> lisView,
													View view, int position,
													long arg3) {
												Bundle bundle = new Bundle();
												bundle.putString(
														"id",
														(orders3
																.get(position)
																.getOrder_id()));
												openActivityForResult(
														OrderDetailActivity.class,
														0, bundle);
											}
										});
							}

						} else {
							// With no orders at all, the list is emptied by removing its adapter.
							order_listview.setAdapter(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On a network failure the lists and adapter are left as they were; only a toast
				// is shown.
				dialog.dismiss();
				showToast(OrderActivity.this, getString(R.string.net_error));
			}
		});
	}

}
