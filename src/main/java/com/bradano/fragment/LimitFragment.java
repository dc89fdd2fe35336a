/*
 * Shows a flash-sale screen inside a pull-to-refresh list. getData fetches promotion JSON and
 * fills a header with a category banner, a grid of the other categories and up to two promoted
 * products, then starts a once-per-second countdown for the first product. CountdownTask runs on a
 * single-thread scheduled executor, advancing now_time and posting to the handler, which redraws
 * through showRemainingTime until now_time reaches endTime. flag and the executor are shared by
 * loading, pausing and the timer; both getData and onPause clear flag and shut the executor down.
 * Taps go through clickEvent to detail, category or login screens, or to addProduct, which sends
 * the prepared parameter to the cart endpoint and stores the cart size.
 */
package com.bradano.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.LimitAdapter;
import com.bradano.application.UILApplication;
import com.bradano.dianshang.BaseActivity;
import com.bradano.dianshang.LimitActivity;
import com.bradano.dianshang.LoginActivity;
import com.bradano.dianshang.ProductDetailActivity;
import com.bradano.dianshang.R;
import com.bradano.entity.Cart;
import com.bradano.entity.Index;
import com.bradano.entity.Parameter;
import com.bradano.entity.Product;
import com.bradano.maxwin.XListView;
import com.bradano.widget.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LimitFragment extends Fragment implements XListView.IXListViewListener {
	/**
	 * Set in onAttach and used for every dialog, intent, preference lookup and display-width
	 * query, so all of them assume the fragment is attached.
	 */
	Activity mActivity;
	@ViewInject(id = R.id.limit_grid, itemClick = "listItemClick")
	MyGridView mGridView;
	@ViewInject(id = R.id.limit_list)
	XListView xlistView;
	private View rootView;
	/**
	 * Built only after the banner image finishes or fails, over the category list with its first
	 * entry removed.
	 */
	LimitAdapter mAdapter;
	/**
	 * The "user" preference file: userid decides between adding to cart and logging in, and
	 * cart_num receives the cart size after an add.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	@ViewInject(click = "clickEvent", id = R.id.limit_item_1)
	View limit_item_1;
	@ViewInject(click = "clickEvent", id = R.id.limit_item_2)
	View limit_item_2;
	@ViewInject(id = R.id.limit_top_image)
	ImageView limit_top_image;
	@ViewInject(id = R.id.limit_now_image)
	ImageView limit_now_image;
	@ViewInject(id = R.id.limit_now_name)
	TextView limit_now_name;
	@ViewInject(id = R.id.limit_now_promote_price)
	TextView limit_now_promote_price;
	@ViewInject(id = R.id.limit_now_shop_price)
	TextView limit_now_shop_price;
	@ViewInject(id = R.id.limit_now_goods_number)
	TextView limit_now_goods_number;
	@ViewInject(id = R.id.limit_top_text)
	TextView limit_top_text;
	@ViewInject(click = "clickEvent", id = R.id.item_limit_buy)
	LinearLayout item_limit_buy;
	@ViewInject(id = R.id.limit_now_image_2)
	ImageView limit_now_image_2;
	@ViewInject(id = R.id.limit_now_name_2)
	TextView limit_now_name_2;
	@ViewInject(id = R.id.limit_now_promote_price_2)
	TextView limit_now_promote_price_2;
	@ViewInject(id = R.id.limit_now_shop_price_2)
	TextView limit_now_shop_price_2;
	@ViewInject(id = R.id.limit_now_goods_number_2)
	TextView limit_now_goods_number_2;
	@ViewInject(click = "clickEvent", id = R.id.limit_no_buy_button)
	LinearLayout limit_no_buy_button;
	// 抢购按钮的动态文字
	@ViewInject(id = R.id.limit_buy_button_text)
	TextView limit_buy_button_text;
	@ViewInject(id = R.id.progressBar1)
	ProgressBar progressBar1;
	@ViewInject(id = R.id.limit_time_1)
	TextView limit_time_1;
	@ViewInject(id = R.id.limit_time_2)
	TextView limit_time_2;
	@ViewInject(id = R.id.limit_time_3)
	TextView limit_time_3;

	// 限购商品
	@ViewInject(click = "clickEvent", id = R.id.limit_category_top)
	LinearLayout limit_category_top;
	@ViewInject(id = R.id.limit_top_content)
	TextView limit_top_content;
	@ViewInject(id = R.id.limit_top_date)
	TextView limit_top_date;
	@ViewInject(id = R.id.limited_top_text)
	TextView limited_top_text;

	/**
	 * Categories from the last load; after the banner callback runs, element 0 has been moved out
	 * into index, so grid positions map straight onto this list.
	 */
	List<Index> mList = new ArrayList<Index>();
	View headView;
	/**
	 * The banner category, used by the limit_category_top tap; it stays null until a load returns
	 * at least one category.
	 */
	Index index;
	/**
	 * Promoted products from the last load; the two product views and their taps use only
	 * positions 0 and 1.
	 */
	List<Product> products = new ArrayList<Product>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Replaced on each load that has products, and shut down on each new success, on pause and
	 * when the countdown reaches zero.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Case 1 arrives once per second from CountdownTask. Both times are in milliseconds and
			// come from whole seconds times 1000, so the gap shrinks in steps of 1000 and ends at
			// exactly 0. Clearing flag then stops the loop in CountdownTask.
			switch (msg.what) {
			case 1:
				if (endTime - now_time == 0) {
					flag = false;
					if (scheduledExecutorService != null) {
						scheduledExecutorService.shutdownNow();
					}
				} else {
					showRemainingTime(endTime - now_time);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * This runs as a single long loop inside the scheduled executor. Only the flag ends it: the
	 * loop catches the interrupt that shutdownNow sends. It moves the local clock forward before
	 * sleeping and then asks the handler to redraw on the UI thread.
	 */
	private class CountdownTask implements Runnable {
		public void run() {
			while (flag) {
				try {
					now_time += 1000;
					Thread.sleep(1000);
					handler.sendEmptyMessage(1);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 控制倒计时线程是否继续运行
	boolean flag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Both hold milliseconds; getData resets them to 0 before each fill, so the handler sees a gap
	 * of 0 until a product sets them again.
	 */
	long now_time = 0;
	long endTime = 0;
	/**
	 * Filled by getData with product 0's cart fields and sent by addProduct when the buy button is
	 * tapped.
	 */
	Parameter parameter = new Parameter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view recreations, so the layout is inflated only on the
		// first call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.limit, null);
		}
		// Binds the annotated fields and the clickEvent and listItemClick handlers to views in the
		// root layout.
		FinalActivity.initInjectedView(this, rootView);
		// a reused rootView's list still holds the header of the last view; the new one replaces it
		if (headView != null)
			xlistView.removeHeaderView(headView);
		headView = LayoutInflater.from(mActivity).inflate(R.layout.limit_head,
				null);
		// A second injection pass runs against the freshly inflated header, so annotated views
		// that live in the header are bound as well.
		FinalActivity.initInjectedView(this, headView);
		// A kept rootView may still be attached to the previous container; it must be detached
		// before it is returned, because a view can have only one parent.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}
		xlistView.addHeaderView(headView);
		// Only pull-to-refresh is used; loading more is switched off and onLoadMore does nothing.
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		// The id 1 registered here is the one passed back to onRefresh and onLoadMore.
		xlistView.setXListViewListener(this, 1);
		// The list has no rows of its own; all content sits in the header view.
		xlistView.setAdapter(null);
		// Position indexes mList directly, which after the banner callback holds only the
		// categories shown in the grid.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> lisView, View view,
					int position, long id) {
				Intent intent = new Intent(mActivity, LimitActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", mList.get(position).getCat_id());
				bundle.putString("title", mList.get(position).getCat_name());
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});

		// Both the reader and the editor point at the same private "user" file.
		preferences = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE);
		editor = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		
		// The first load shows a blocking loading dialog; refreshes call getData(false) and rely
		// on the list's own refresh indicator.
		getData(true);
		return rootView;
	}

	/**
	 * Reached through the click names in the ViewInject annotations; the two product taps use
	 * products 0 and 1, which getData only makes visible when those products exist.
	 */
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.limit_item_1:
			Intent item_1 = new Intent(mActivity, ProductDetailActivity.class);
			Bundle bd = new Bundle();
			bd.putString("key", products.get(0).getGoods_id());
			item_1.putExtras(bd);
			startActivity(item_1);
			break;
		case R.id.limit_item_2:
			Intent item_2 = new Intent(mActivity, ProductDetailActivity.class);
			Bundle bd2 = new Bundle();
			bd2.putString("key", products.get(1).getGoods_id());
			item_2.putExtras(bd2);
			startActivity(item_2);
			break;
		case R.id.item_limit_buy:
			// An empty stored userid counts as logged out and opens the login screen; otherwise
			// the user id is refreshed and product 0 is added to the cart.
			if(!preferences.getString("userid", "").equals("")){
				parameter.setUser_id(preferences.getString("userid", ""));
				addProduct(parameter);
			}else{
				startActivity(new Intent(mActivity,LoginActivity.class));
			}
			break;
		case R.id.limit_category_top:
			Intent top_item = new Intent(mActivity, LimitActivity.class);
			Bundle bd3 = new Bundle();
			// Opens the category that getData took out of mList for the banner.
			bd3.putString("id", index.getCat_id());
			bd3.putString("title", index.getCat_name());
			top_item.putExtras(bd3);
			startActivityForResult(top_item, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * showLoading controls only the modal dialog; parsing and view updates are the same for first
	 * load and refresh.
	 */
	private void getData(final boolean showLoading) {
		FinalHttp finalHttp = new FinalHttp();
		// 5000 ms timeout for the promotion request.
		finalHttp.configTimeout(5000);
		finalHttp.get("http://shop.example/promote.php",
				new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						if (showLoading) {
							dialog = BaseActivity.createLoadingDialog(
									mActivity,
									mActivity.getString(R.string.loading));
							dialog.show();
						}
						// Clearing flag at request start ends any countdown loop from the previous
						// load before new times are written.
						flag = false;
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (showLoading) {
							dialog.dismiss();
						}
						// Stops the refresh animation whether or not the body can be parsed.
						onLoad(1);
						// An empty body leaves every view as it was.
						boolean empty = t.toString().equals("");
						try {
							if (!empty) {
								// Each key is read from a fresh parse of the whole body; a missing
								// category, promotion_goods, day_time or week_time key throws, is
								// caught below, and leaves the views untouched.
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd hh:mm:ss").create();
								JsonArray array = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("category").getAsJsonArray();
								JsonArray array2 = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("promotion_goods").getAsJsonArray();
								String month_time = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("day_time").getAsString();
								String week_time = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("week_time").getAsString();
								mList = gson.fromJson(
										array.toString(),
										new TypeToken<List<Index>>() {
										}.getType());
								products = gson
										.fromJson(
												array2.toString(),
												new TypeToken<List<Product>>() {
												}.getType());
								// The previous timer is stopped before now_time and endTime are
								// reset, so it cannot post ticks against the new values.
								if (scheduledExecutorService != null) {
									scheduledExecutorService.shutdownNow();
								}
								limit_top_date.setText(month_time + "日 "
										+ week_time);

								now_time = 0;
								endTime = 0;
								// With no categories the banner, its title and the grid are not
								// updated.
								if (mList.size() > 0) {
									index = mList.get(0);
									limit_top_content.setText(index
											.getAdvertise_promote());
									imageLoader.displayImage(
											"http://shop.example/"
													+ mList.get(0)
															.getImages_promote(),
											limit_top_image,
											UILApplication.options,
											new ImageLoadingListener() {
												@Override
												public void onLoadingStarted(
														String arg0, View arg1) {
												}

												@Override
												public void onLoadingFailed(
														String arg0, View arg1,
														FailReason arg2) {
													// the categories are shown without the banner image
													onLoadingComplete(arg0, arg1, null);
												}

												@Override
												public void onLoadingComplete(
														String arg0, View arg1,
														Bitmap arg2) {
													// Runs after the image loads or fails; the first
													// category becomes the banner title and is removed
													// so the grid starts from the second.
													limit_top_text.setText(mList
															.get(0)
															.getCat_name());
													mList.remove(0);
													int width = mActivity
															.getWindowManager()
															.getDefaultDisplay()
															.getWidth();
													LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) limit_top_image
															.getLayoutParams();
													// Scales a base height of 115.5 by screen width over
													// 480 and by 1.5, rounded to the nearest pixel:
													// width 480 gives 173.25 + 0.5, stored as 173; width
													// 1080 gives 389.8125 + 0.5, stored as 390.
													params.height = (int) (115.5
															* width / 480 * 1.5 + 0.5);
													limit_top_image
															.setLayoutParams(params);
													mAdapter = new LimitAdapter(
															mActivity,
															mList);
													mGridView
															.setAdapter(mAdapter);
												}

												@Override
												public void onLoadingCancelled(
														String arg0, View arg1) {
												}
											});
								}
								// With no products both product views and their heading are hidden
								// and no timer is started.
								if (products.size() > 0) {
									// 立即购买商品
									limit_item_1.setVisibility(View.VISIBLE);
									limited_top_text.setVisibility(View.VISIBLE);
									imageLoader.displayImage(
											"http://shop.example/"
													+ products
															.get(0)
															.getGoods_thumb(),
											limit_now_image,
											UILApplication.options);
									limit_now_name.setText(products.get(0)
											.getGoods_name());
									limit_now_promote_price.setText(products
											.get(0).getPromote_price());
									limit_now_shop_price.setText("原价"
											+ products.get(0).getShop_price());
									// Remaining stock is goods_number minus order_count, e.g. 50
									// and 12 give "剩余38件"; non-numeric values throw and are caught
									// below.
									limit_now_goods_number.setText("剩余"
											+ (Integer.parseInt(products.get(0)
													.getGoods_number()) - Integer
													.parseInt(products.get(0)
															.getOrder_count()))
											+ "件");

									// The bar's maximum is the total stock and its fill is the
									// remaining count, so 50 total with 12 ordered shows 38 of 50.
									progressBar1.setMax(Integer
											.parseInt(products.get(0)
													.getGoods_number()));
									progressBar1.setProgress(Integer
											.parseInt(products.get(0)
													.getGoods_number())
											- Integer.parseInt(products.get(0)
													.getOrder_count()));

									// The cart request always adds one unit of product 0 with no
									// spec. The user id is read again at the tap, for a login made
									// after this load.
									parameter.setUser_id(preferences
											.getString("userid", ""));
									parameter.setGoods_id(products.get(0)
											.getGoods_id());
									parameter.setQuick("0");
									parameter.setParent("0");
									parameter.setNumber("1");
									parameter.setSpec(null);
									// 开启线程
									scheduledExecutorService = Executors
											.newSingleThreadScheduledExecutor();
									// The first run comes after one second; while flag is false
									// each run exits at once, and once flag is true the run loops
									// and no further runs start.
									scheduledExecutorService
											.scheduleAtFixedRate(
													new CountdownTask(), 1, 1,
													TimeUnit.SECONDS);

									// The server sends seconds. Multiplying by 1000 puts now_time
									// and endTime on the same millisecond scale that CountdownTask
									// adds to.
									now_time = Long.parseLong(
											products.get(0).getNow_time())
											* 1000;
									// Sold out is decided from the goods_number string alone; "0"
									// disables the buy button, any other value enables it.
									if (products.get(0).getGoods_number()
											.equals("0")) {
										limit_buy_button_text.setText("已售完");
										item_limit_buy
												.setBackgroundResource(R.drawable.limited_detial_notbuy);
										item_limit_buy.setClickable(false);
									} else {
										limit_buy_button_text.setText("立即抢购");
										item_limit_buy
												.setBackgroundResource(R.drawable.limited_detial_buy);
										item_limit_buy.setClickable(true);
									}

									// Promotion end in milliseconds; the handler compares it with
									// now_time to know when to stop.
									endTime = Long.parseLong(products.get(0)
											.getPromote_end_date()) * 1000;
									// The countdown starts only if the promotion started before
									// now and ends after now, e.g. start 1000 s, now 1500 s, end
									// 5100 s leaves 3600000 ms, drawn as 1 hour, 0 minutes, 0
									// seconds; an unstarted promotion hides product 0's view.
									if (Long.parseLong(products.get(0)
											.getPromote_start_date()) * 1000 < (Long
											.parseLong(products.get(0)
													.getNow_time()) * 1000)) {
										if ((Long.parseLong(products.get(0)
												.getPromote_end_date()) * 1000 - Long
												.parseLong(products.get(0)
														.getNow_time()) * 1000) > 0) {
											// Draws the remaining time at once, before the first
											// tick one second later; flag is set in the same UI
											// callback, well before that tick.
											handler.sendEmptyMessage(1);
											flag = true;
										}
									} else {
										limit_item_1.setVisibility(View.GONE);
									}

									// Product 1 gets its name, prices and stock text but no
									// countdown, progress bar or cart parameter.
									if (products.size() > 1) {
										// 立即购买商品
										limit_item_2
												.setVisibility(View.VISIBLE);
										imageLoader.displayImage(
												"http://shop.example/"
														+ products
																.get(1)
																.getGoods_thumb(),
												limit_now_image_2,
												UILApplication.options);
										limit_now_name_2.setText(products
												.get(1).getGoods_name());
										limit_now_promote_price_2
												.setText(products.get(1)
														.getPromote_price());
										limit_now_shop_price_2.setText("原价"
												+ products.get(1)
														.getShop_price());
										limit_now_goods_number_2.setText("剩余"
												+ (Integer.parseInt(products
														.get(1)
														.getGoods_number()) - Integer
														.parseInt(products
																.get(1)
																.getOrder_count()))
												+ "件");
									} else {
										limit_item_2.setVisibility(View.GONE);
									}
								} else {
									limit_item_1.setVisibility(View.GONE);
									limit_item_2.setVisibility(View.GONE);
									limited_top_text.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// The dialog exists only when showLoading was true in onStart.
						if (showLoading) {
							dialog.dismiss();
						}
						onLoad(1);
						Toast.makeText(mActivity,
								mActivity.getString(R.string.net_error),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the countdown when the fragment leaves the screen; onResume does not restart it,
		// and a new countdown starts only after the next successful load.
		flag = false;
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onRefresh(int id) {
		// Reloads without the modal dialog; the list's refresh header stays until onLoad stops it.
		getData(false);
	}

	@Override
	public void onLoadMore(int id) {

	}

	/**
	 * The id is not used; both refresh and load-more states are stopped and the shown refresh time
	 * is updated.
	 */
	private void onLoad(int id) {
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		xlistView.setRefreshTime();
	}

	// 将商品加入购物车
	private void addProduct(Parameter parameter) {
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("step", "add_to_cart");
		// The whole Parameter is sent as one JSON query value named goods along with
		// step=add_to_cart.
		params.put("goods", Parameter.toJson(parameter));
		fh.get("https://shop.example/flow.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;

			@Override
			public void onStart() {
				super.onStart();
				dialog = BaseActivity.createLoadingDialog(mActivity,
						"加入购物车中....");
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				// An empty body gives no toast at all.
				if (!t.toString().equals("")) {
					try {
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd hh:mm:ss").create();
						// The branch is chosen by a plain substring test on the raw body: any
						// "error" text shows the server's message field; otherwise a goods_list
						// key is parsed as the cart; a body with neither gives no feedback.
						if (t.toString().contains("error")) {
							String error_message = new JsonParser()
									.parse(t.toString()).getAsJsonObject()
									.get("message").getAsString();
							BaseActivity.showToast(mActivity, error_message);
						} else if (t.toString().contains("goods_list")) {
							JsonArray array = new JsonParser()
									.parse(t.toString()).getAsJsonObject()
									.get("goods_list").getAsJsonArray();

							List<Cart> carts = gson.fromJson(array.toString(),
									new TypeToken<List<Cart>>() {
									}.getType());
							if (carts.size() > 0) {
								BaseActivity.showToast(mActivity, "加入购物车成功");
								// cart_num receives the number of entries in goods_list, not the
								// sum of their quantities.
								editor.putInt("cart_num", carts.size());
								editor.commit();
							} else {
								BaseActivity.showToast(mActivity, "加入购物车失败");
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
				BaseActivity.showToast(mActivity,
						mActivity.getString(R.string.net_error));
			}

		});
	}
	
	// 将剩余毫秒数拆成时、分、秒显示
	private void showRemainingTime(long remaining) {
		// Splits milliseconds into whole hours, minutes and seconds, e.g. 3725000 gives 1 hour,
		// 125000 ms left, 2 minutes, then 5 seconds.
		long hour = (remaining) / 1000 / 60 / 60;
		long minute = (remaining - hour * 60 * 60 * 1000) / 1000 / 60;
		long second = (remaining - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
		if (hour > 9) {
			String hour_c = String.valueOf(hour);
			// Inserts two spaces after every character that has another after it, so 45 becomes "4
			// 5" and 123 becomes "1  2  3", matching the "0  x" form used below 10.
			String hour_add = hour_c.replaceAll("\\w(?=\\w)", "$0  ");
			limit_time_1.setText(hour_add);
		} else {
			limit_time_1.setText("0  " + hour);
		}
		if (minute > 9) {
			String minute_c = String.valueOf(minute);
			String minute_add = minute_c.replaceAll("\\w(?=\\w)", "$0  ");
			limit_time_2.setText(minute_add);
		} else {
			limit_time_2.setText("0  " + minute);
		}
		if (second > 9) {
			String second_c = String.valueOf(second);
			String second_add = second_c.replaceAll("\\w(?=\\w)", "$0  ");
			limit_time_3.setText(second_add);
		} else {
			limit_time_3.setText("0  " + second);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
