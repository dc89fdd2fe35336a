/*
 * Shows one product's detail screen with three switchable tabs: a web page for the product, a grid
 * of attribute strings, and a paged list of buyer comments fetched from the server. onCreate reads
 * the Product from the intent extras, loads its page, fills the grid and optionally preselects a
 * tab, then requests the first comment page through getShare. getShare appends each response into
 * the shared mList and rebuilds the list adapter, using the shared page counter that onRefresh
 * resets and onLoadMore advances. The buy, add-to-cart and cart buttons send the user to login
 * instead when no user id is stored.
 */
package com.bradano.dianshang;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.ParameterAdapter;
import com.bradano.entity.Comment;
import com.bradano.entity.Product;
import com.bradano.maxwin.XListView;
import com.bradano.widget.SharePopuWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ProductParameterActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * Fields whose annotation has a click attribute name clickEvent as their handler, so every
	 * such view is dispatched through that method's switch on view id.
	 */
	@ViewInject(id = R.id.product_parameter_listview)
	XListView xlistView;
	@ViewInject(id = R.id.product_parameter_gridview)
	GridView product_parameter_gridview;
	@ViewInject(id = R.id.product_parameter_gridview_view)
	View product_parameter_gridview_view;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.product_parameter_image)
	TextView product_parameter_image;
	@ViewInject(click = "clickEvent", id = R.id.product_parameter_parameter)
	TextView product_parameter_parameter;
	@ViewInject(click = "clickEvent", id = R.id.product_parameter_saidian)
	TextView product_parameter_saidian;
	@ViewInject(click = "clickEvent", id = R.id.buy_now)
	TextView buy_now;
	@ViewInject(click = "clickEvent", id = R.id.add_to_cart)
	TextView add_to_cart;

	@ViewInject(id = R.id.product_parameter_view1)
	View product_parameter_view1;
	@ViewInject(id = R.id.product_parameter_view2)
	View product_parameter_view2;
	@ViewInject(id = R.id.product_parameter_view3)
	View product_parameter_view3;
	@ViewInject(id = R.id.product_parameter_webview_view)
	View product_parameter_webview_view;
	@ViewInject(id = R.id.my_webiview)
	WebView view;
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.webview_progressbar)
	ProgressBar progressBar;
	@ViewInject(click = "clickEvent", id = R.id.good_detail_shopping_cart)
	ImageView good_detail_shopping_cart;
	@ViewInject(id = R.id.good_detail_shopping_cart_num)
	TextView good_detail_shopping_cart_num;

	List<String> attr_list = new ArrayList<String>();
	Product product;
	ParameterAdapter mAdapter;
	/**
	 * Comments gathered across all loaded pages; only onRefresh empties it, so each later page is
	 * appended after the earlier ones.
	 */
	List<Comment> mList = new ArrayList<Comment>();
	/**
	 * Page size reported by the server's pager, starting at 5; a response with at least this many
	 * rows is taken to mean another page may exist.
	 */
	int size = 5;
	/**
	 * One-based page number sent with each comment request.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_parameter);
		topText.setText("宝贝详情");
		right.setBackgroundResource(R.drawable.product_detial_top_share);
		Bundle bundle = getIntent().getExtras();
		// Without extras, product stays null and no page, grid or tab is set up here.
		if (bundle != null) {
			product = (Product) bundle.getSerializable("product");
			if (product != null) {
				view.loadUrl("http://shop.example/goods.php?act=goodsinfo&id=" + product.getGoods_id());
				if (product.getAttr_list() != null) {
					ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
							this, R.layout.parameter_text,
							product.getAttr_list());
					product_parameter_gridview.setAdapter(mAdapter);
				}
				// getInt yields 0 when the extra is absent, so no tab is selected in code and the
				// layout's own initial visibilities stay in effect.
				int flag = bundle.getInt("flag");
				if (flag != 0) {
					select(flag);
				}
			}
		}

		// Pull-to-refresh is available at once, but load-more stays off until a response shows a
		// full page.
		xlistView.setPullRefreshEnable(true);
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		// The cart badge shows the stored "cart_num" count, defaulting to 0; onResume repeats this
		// so changes made on other screens show on return.
		good_detail_shopping_cart_num.setText(preferences.getInt("cart_num", 0)
				+ "");
		initData();
		getShare(product.getGoods_id());

		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				List<String> list = new ArrayList<String>();
				// The clicked position is one ahead of mList, so position 1 maps to mList.get(0);
				// only non-empty thumbnail URLs are kept, up to four.
				if (!mList.get(position - 1).getThumb_img().equals("")) {
					list.add(mList.get(position - 1).getThumb_img());
				}
				if (!mList.get(position - 1).getThumb_img2().equals("")) {
					list.add(mList.get(position - 1).getThumb_img2());
				}
				if (!mList.get(position - 1).getThumb_img3().equals("")) {
					list.add(mList.get(position - 1).getThumb_img3());
				}
				if (!mList.get(position - 1).getThumb_img4().equals("")) {
					list.add(mList.get(position - 1).getThumb_img4());
				}
				// When a comment has no images, the click does nothing.
				if(list.size()>0){
					Bundle bundle = new Bundle();
					// The ArrayList is Serializable, so the cast lets the bundle carry the whole
					// list.
					bundle.putSerializable("photo", (Serializable) list);
					openActivity(FullPhotoActivity.class, bundle);
				}
			}
		});
	}

	public void clickEvent(View view) {
		Bundle bundle;
		switch (view.getId()) {
		case R.id.right:
			// The share popup is anchored to the screen's root layout and shown along its bottom
			// edge.
			SharePopuWindow menu = new SharePopuWindow(ProductParameterActivity.this);
			menu.showAtLocation(this.findViewById(R.id.product_parameter_main),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.product_parameter_image:
			select(1);
			break;
		case R.id.product_parameter_parameter:
			select(2);
			break;
		case R.id.product_parameter_saidian:
			select(3);
			break;
		// buy_now and add_to_cart build the same bundle and open the same selection screen.
		case R.id.buy_now:
			// An empty stored "userid" counts as logged out and leads to the login screen.
			if (!preferences.getString("userid", "").equals("")) {
				bundle = new Bundle();
				bundle.putSerializable("attrs", product.getAttrs());
				bundle.putString("goodsid", product.getGoods_id());
				bundle.putString("good_image", product.getGoods_thumb());
				bundle.putString("good_name", product.getGoods_name());
				// The promotional price is passed only when is_promote is exactly "1"; any other
				// value, such as "0", passes shop_price.
				if (product.getIs_promote().equals("1")) {
					bundle.putString("shop_price", product.getPromote_price());
				} else {
					bundle.putString("shop_price", product.getShop_price());
				}
				bundle.putString("goods_number", product.getGoods_number());
				bundle.putString("min_buynum", product.getMin_buynum());
				openActivity(ProductSelectActivity.class, bundle);
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.add_to_cart:
			if (!preferences.getString("userid", "").equals("")) {
				bundle = new Bundle();
				bundle.putSerializable("attrs", product.getAttrs());
				bundle.putString("goodsid", product.getGoods_id());
				bundle.putString("good_image", product.getGoods_thumb());
				bundle.putString("good_name", product.getGoods_name());
				if (product.getIs_promote().equals("1")) {
					bundle.putString("shop_price", product.getPromote_price());
				} else {
					bundle.putString("shop_price", product.getShop_price());
				}
				bundle.putString("goods_number", product.getGoods_number());
				bundle.putString("min_buynum", product.getMin_buynum());
				openActivity(ProductSelectActivity.class, bundle);
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.good_detail_shopping_cart:// 购物车
			if (!preferences.getString("userid", "").equals("")) {
				openActivity(CartActivity.class);
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		}
	}

	/**
	 * Tab 1 shows the web page, 2 the attribute grid, 3 the comment list; the chosen label turns
	 * #FF4630, the others #6D7079, and only its indicator view stays visible. Any other value
	 * changes nothing.
	 */
	@SuppressLint("ResourceAsColor")
	private void select(int i) {
		if (i == 1) {
			product_parameter_image.setTextColor(Color.parseColor("#FF4630"));
			product_parameter_parameter.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_saidian.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_view1.setVisibility(View.VISIBLE);
			product_parameter_view2.setVisibility(View.GONE);
			product_parameter_view3.setVisibility(View.GONE);
			product_parameter_webview_view.setVisibility(View.VISIBLE);
			product_parameter_gridview_view.setVisibility(View.GONE);
			xlistView.setVisibility(View.GONE);
		} else if (i == 2) {
			product_parameter_image.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_parameter
					.setTextColor(Color.parseColor("#FF4630"));
			product_parameter_saidian.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_view1.setVisibility(View.GONE);
			product_parameter_view2.setVisibility(View.VISIBLE);
			product_parameter_view3.setVisibility(View.GONE);
			product_parameter_webview_view.setVisibility(View.GONE);
			product_parameter_gridview_view.setVisibility(View.VISIBLE);
			xlistView.setVisibility(View.GONE);
		} else if (i == 3) {
			product_parameter_image.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_parameter.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_saidian.setTextColor(Color.parseColor("#FF4630"));
			product_parameter_view1.setVisibility(View.GONE);
			product_parameter_view2.setVisibility(View.GONE);
			product_parameter_view3.setVisibility(View.VISIBLE);
			product_parameter_webview_view.setVisibility(View.GONE);
			product_parameter_gridview_view.setVisibility(View.GONE);
			xlistView.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initData() {
		// JavaScript and DOM storage are enabled for the product page, and wide viewport with
		// overview mode scales the page to fit the screen width.
		view.setVerticalScrollBarEnabled(true);
		view.setHorizontalScrollBarEnabled(true);
		view.getSettings().setSupportZoom(true);
		view.getSettings().setJavaScriptEnabled(true);
		view.getSettings().setDomStorageEnabled(true);
		view.getSettings().setSupportZoom(true);
		view.getSettings().setBuiltInZoomControls(true);
		view.getSettings().setUseWideViewPort(true);
		view.getSettings().setLoadWithOverviewMode(true);
		view.setWebViewClient(new TestWebViewClient());
	}

	/**
	 * Ties the progress bar to page loading: shown when a load starts, hidden when it finishes or
	 * fails.
	 */
	private class TestWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressBar.setVisibility(View.GONE);
			// On a load error the bundled error page replaces the failed one, and loading it
			// starts and finishes its own cycle of the progress bar.
			view.loadUrl("file:///android_asset/error.html");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh(int id) {
		// Emptying the list before resetting to page 1 keeps the refreshed first page from being
		// appended after old rows.
		if (mList.size() > 0) {
			mList.clear();
		}
		page = 1;
		getShare(product.getGoods_id());
	}

	@Override
	public void onLoadMore(int id) {
		// The next page number is kept even if the request fails, so a later load-more asks for
		// the page after it.
		page++;
		getShare(product.getGoods_id());
	}

	@Override
	protected void onResume() {
		super.onResume();
		good_detail_shopping_cart_num.setText(preferences.getInt("cart_num", 0)
				+ "");
	}

	/**
	 * 获取分享
	 */
	private void getShare(String code) {
		// Each call makes its own client with a 5000 ms timeout; the current page value is read
		// when the parameters are built.
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("goods_id", code);
		params.put("act", "goods");
		params.put("page", page + "");
		finalHttp.get("http://shop.example/share_order.php", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// Spinners are stopped before parsing, so they end even when the body is
						// empty or cannot be parsed.
						onLoad(1);
						if (!t.toString().equals("")) {
							try {
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd hh:mm:ss").create();
								// The response must be a JSON object with a "feedback" array of
								// comments and a "pager" object whose "size" field holds the page
								// size.
								JsonArray array = new JsonParser().parse(
										t.toString()).getAsJsonObject()
										.get("feedback").getAsJsonArray();
								String sizes = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("pager").getAsJsonObject()
										.get("size").getAsString();
								List<Comment> mList2 = gson.fromJson(
										array.toString(),
										new TypeToken<List<Comment>>() {
										}.getType());
								// With size 5, a page of 5 comments turns load-more on, while a
								// page of 3 turns it off as the last page.
								size = Integer.parseInt(sizes);
								mList.addAll(mList2);
								if (mList2.size() >= size) {
									xlistView.setPullLoadEnable(true);
								} else {
									xlistView.setPullLoadEnable(false);
								}
								// The adapter is rebuilt over the whole list after each page; if
								// the list is still empty, the adapter already set is left as it
								// was.
								if (mList.size() > 0) {
									mAdapter = new ParameterAdapter(
											ProductParameterActivity.this,
											mList);
									xlistView.setAdapter(mAdapter);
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
						// On a network failure the spinners stop and a network-error toast is
						// shown; the list keeps its current rows.
						onLoad(1);
						showToast(ProductParameterActivity.this,
								getString(R.string.net_error));
					}

				});
	}

	/**
	 * The id argument is not read; both refresh and load-more indicators are stopped and the shown
	 * refresh time is updated.
	 */
	private void onLoad(int id) {
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		xlistView.setRefreshTime();
	}
}
