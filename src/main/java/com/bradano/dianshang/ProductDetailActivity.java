/*
 * Shows one product's details and lets the user choose attributes, buy, add to the cart, collect
 * or share it. onCreate gathers the injected views into lists and sizes the banner, then, given a
 * "key" extra, getData fetches the product JSON and fills the screen. The parsed product is stored
 * in a field that clickEvent needs before most buttons do anything, so taps made before the load
 * completes are ignored. collect sends a favourite request for the loaded goods id, and
 * pagerListener keeps the banner dots in step with the ViewPager.
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.HorizontalVariableListView.HorizontalVariableListView;
import com.bradano.adapter.ProductImageAdapter;
import com.bradano.adapter.ProductListAdapter;
import com.bradano.adapter.PromotionAdapter;
import com.bradano.entity.Comment;
import com.bradano.entity.Gallery;
import com.bradano.entity.Product;
import com.bradano.widget.SharePopuWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ProductDetailActivity extends BaseActivity {
	@ViewInject(id = R.id.banner_box)
	View banner_box;

	// banner
	@ViewInject(id = R.id.viewpager)
	ViewPager viewPager;
	@ViewInject(id = R.id.viewGroup)
	ViewGroup group;
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;// 分享

	// 添加到购物车
	@ViewInject(click = "clickEvent", id = R.id.add_to_cart)
	TextView add_to_cart;
	// 现在购买
	@ViewInject(click = "clickEvent", id = R.id.buy_now)
	TextView buy_now;

	// 产品名称
	@ViewInject(id = R.id.product_detail_name)
	TextView product_detail_name;// 名称
	@ViewInject(id = R.id.product_detail_price)
	TextView product_detail_price;// 价格
	@ViewInject(id = R.id.product_detail_market_price)
	TextView product_detail_market_price;// 市场价格

	// 图片列表
	@ViewInject(id = R.id.good_detail_photo_list)
	HorizontalVariableListView mListView;
	@ViewInject(click = "clickEvent", id = R.id.product_detail_attrs_view)
	View product_detail_attrs_view; // 选择属性
	@ViewInject(click = "clickEvent", id = R.id.product_detail_parameter_view)
	View product_detail_parameter_view; // 产品参数
	/**
	 * Ten parameter rows in fixed order, filled by onCreate; onSuccess writes at most this many
	 * attr_list entries, one per row.
	 */
	List<TextView> listParameter = new ArrayList<TextView>();
	@ViewInject(id = R.id.parameter_1)
	TextView parameter_1;
	@ViewInject(id = R.id.parameter_2)
	TextView parameter_2;
	@ViewInject(id = R.id.parameter_3)
	TextView parameter_3;
	@ViewInject(id = R.id.parameter_4)
	TextView parameter_4;
	@ViewInject(id = R.id.parameter_5)
	TextView parameter_5;
	@ViewInject(id = R.id.parameter_6)
	TextView parameter_6;
	@ViewInject(id = R.id.parameter_7)
	TextView parameter_7;
	@ViewInject(id = R.id.parameter_8)
	TextView parameter_8;
	@ViewInject(id = R.id.parameter_9)
	TextView parameter_9;
	@ViewInject(id = R.id.parameter_10)
	TextView parameter_10;

	/**
	 * Four attribute rows, filled by onCreate; only the first four attribute groups of a product
	 * can be shown.
	 */
	List<TextView> listAttrs = new ArrayList<TextView>();
	@ViewInject(id = R.id.attrs_1)
	TextView attrs_1;
	@ViewInject(id = R.id.attrs_2)
	TextView attrs_2;
	@ViewInject(id = R.id.attrs_3)
	TextView attrs_3;
	@ViewInject(id = R.id.attrs_4)
	TextView attrs_4;

	// 商品详情
	@ViewInject(id = R.id.product_detail_btn)
	ImageView product_detail_btn;
	@ViewInject(click = "clickEvent", id = R.id.product_detail_collect)
	View product_detail_collect; // 收藏
	@ViewInject(id = R.id.product_detail_collect_text)
	TextView product_detail_collect_text;

	@ViewInject(click = "clickEvent", id = R.id.product_detail_comment)
	View product_detail_comment; // 评价

	@ViewInject(click = "clickEvent", id = R.id.product_detail_detail)
	View product_detail_detail; // 商品详情

	// 评论
	List<ImageView> commentViews = new ArrayList<ImageView>();
	/**
	 * These five star views are collected into commentViews in onCreate; a review with star value
	 * n shows the first n of them.
	 */
	@ViewInject(id = R.id.product_detail_star_1)
	ImageView product_detail_star_1; // 星
	@ViewInject(id = R.id.product_detail_star_2)
	ImageView product_detail_star_2; // 星
	@ViewInject(id = R.id.product_detail_star_3)
	ImageView product_detail_star_3; // 星
	@ViewInject(id = R.id.product_detail_star_4)
	ImageView product_detail_star_4; // 星
	@ViewInject(id = R.id.product_detail_star_5)
	ImageView product_detail_star_5; // 星
	@ViewInject(id = R.id.product_detail_comment_content)
	TextView product_detail_comment_content; // 评论内容
	@ViewInject(id = R.id.product_shipping_area)
	TextView product_shipping_area;
	@ViewInject(id = R.id.product_shipping_content)
	TextView product_shipping_content;

	/**
	 * One dot per gallery image, created in initBanner; pagerListener indexes it by page position,
	 * so its length must match the adapter's page count.
	 */
	private ImageView[] images;// 滑动点
	/**
	 * Static, so it is shared by every instance of this screen; it is updated only by
	 * onPageSelected.
	 */
	public static int currentItem = 0;

	@ViewInject(click = "clickEvent", id = R.id.good_detail_shopping_cart)
	ImageView good_detail_shopping_cart;
	@ViewInject(id = R.id.good_detail_shopping_cart_num)
	TextView good_detail_shopping_cart_num;

	@ViewInject(id = R.id.product_detail_comment_top)
	TextView product_detail_comment_top;
	@ViewInject(id = R.id.product_detail_comment_star)
	View product_detail_comment_star;

	@ViewInject(id = R.id.shop_detail_is_promote)
	ImageView shop_detail_is_promote;

	/**
	 * Null until getData's onSuccess parses a response; clickEvent returns early for most buttons
	 * while it is null.
	 */
	Product product;
	ProductListAdapter mAdapter;
	PromotionAdapter pAdapter;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		// The shared image loader's memory cache is cleared when the screen opens, as onPause also
		// does when it leaves.
		ImageLoader.getInstance().clearMemoryCache();
		// 设置标题
		topText.setText("商品介绍");
		right.setBackgroundResource(R.drawable.product_detial_top_share);
		// List order matters: index i of each list is the i-th slot that onSuccess fills.
		listParameter.add(parameter_1);
		listParameter.add(parameter_2);
		listParameter.add(parameter_3);
		listParameter.add(parameter_4);
		listParameter.add(parameter_5);
		listParameter.add(parameter_6);
		listParameter.add(parameter_7);
		listParameter.add(parameter_8);
		listParameter.add(parameter_9);
		listParameter.add(parameter_10);

		listAttrs.add(attrs_1);
		listAttrs.add(attrs_2);
		listAttrs.add(attrs_3);
		listAttrs.add(attrs_4);

		commentViews.add(product_detail_star_1);
		commentViews.add(product_detail_star_2);
		commentViews.add(product_detail_star_3);
		commentViews.add(product_detail_star_4);
		commentViews.add(product_detail_star_5);

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) banner_box.getLayoutParams();
		// The banner box is given a height of half the screen width times 1.5; for a width of 720,
		// 720*240/480 = 360, times 1.5 = 540, plus 0.5 gives 540.5, which the cast truncates to
		// 540.
		linearParams.height = (int) (getWidth() * 240 / 480 * 1.5 + 0.5);
		banner_box.setLayoutParams(linearParams);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Only an empty string skips the request; any other value, including null, is passed
			// to getData.
			String id = bundle.getString("key");
			if (!"".equals(id)) {
				getData(id);
			}
		}

		// Shows the cart count saved in preferences, 0 if none is stored; onResume refreshes it
		// again.
		good_detail_shopping_cart_num.setText(preferences.getInt("cart_num",
				0)
				+ "");

		mListView
				.setSelectionMode(HorizontalVariableListView.SelectionMode.Single);
		// Single selection mode and no overscroll on the horizontal list that later shows
		// promotion goods.
		mListView.setOverScrollMode(HorizontalVariableListView.OVER_SCROLL_NEVER, this);
        mListView.setEdgeGravityY(Gravity.CENTER);
	}

	@SuppressWarnings("deprecation")
	public void clickEvent(View view) {
		// Each case that opens another screen builds a new Bundle.
		Bundle bundle;
		// 商品未加载时, 除返回和分享外的按钮都要用到 product
		if (product == null && view.getId() != R.id.back && view.getId() != R.id.right)
			return;
		switch (view.getId()) {
		
		
		//分享功能
		case R.id.right:
			SharePopuWindow share=new SharePopuWindow(ProductDetailActivity.this);
			share.showAtLocation(findViewById(R.id.product_detail_main), 
					Gravity.BOTTOM, 0, 0);
			break;
			
		case R.id.product_detail_attrs_view: // 选择产品属性
			bundle = new Bundle();
			bundle.putSerializable("attrs", product.getAttrs());
			bundle.putString("goodsid", product.getGoods_id());
			bundle.putString("good_image", product.getGoods_thumb());
			bundle.putString("good_name", product.getGoods_name());
			// The promotion price is used only when is_promote is "1" and the end date is not
			// before now_time, both compared as longs; with end 1000 and now 1000 the promote
			// price is sent, with end 999 the shop price is.
			if (product.getIs_promote().equals("1") && Long.parseLong(product.getPromote_end_date()) >= Long
					.parseLong(product.getNow_time())) {
				bundle.putString("shop_price", product.getPromote_price());
			} else {
				bundle.putString("shop_price", product.getShop_price());
			}
			bundle.putString("goods_number", product.getGoods_number());
			bundle.putString("min_buynum", product.getMin_buynum());
			openActivity(ProductSelectActivity.class, bundle);
			break;
		case R.id.product_detail_detail:// 商品详情
			bundle = new Bundle();
			// ProductParameterActivity is opened with flag 1 from the detail row, 2 from the
			// parameter row and 3 from the comment row.
			bundle.putInt("flag", 1);
			bundle.putSerializable("product", product);
			openActivity(ProductParameterActivity.class, bundle);
			break;
		case R.id.product_detail_collect: // 收藏
			// An empty stored userid means no logged-in user, so the login screen opens instead of
			// sending the request.
			if (!preferences.getString("userid", "").equals("")) {
				collect(product.getGoods_id());
			} else {
				openActivity(LoginActivity.class);
			}

			break;
		case R.id.product_detail_comment:
			bundle = new Bundle();
			bundle.putInt("flag", 3);
			bundle.putSerializable("product", product);
			openActivity(ProductParameterActivity.class, bundle);
			break;
		case R.id.product_detail_parameter_view:
			bundle = new Bundle();
			bundle.putInt("flag", 2);
			bundle.putSerializable("product", product);
			openActivity(ProductParameterActivity.class, bundle);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.buy_now:
			// Buy now and add to cart open the same selection screen with identical extras; the
			// nested price check gives the same result as the one for the attribute row.
			if (!preferences.getString("userid", "").equals("")) {
				bundle = new Bundle();
				bundle.putSerializable("attrs", product.getAttrs());
				bundle.putString("goodsid", product.getGoods_id());
				bundle.putString("good_image", product.getGoods_thumb());
				bundle.putString("good_name", product.getGoods_name());
				if (product.getIs_promote().equals("1")) {
					if (Long.parseLong(product.getPromote_end_date()) < Long
							.parseLong(product.getNow_time())) {
						bundle.putString("shop_price", product.getShop_price());
					} else {
						bundle.putString("shop_price",
								product.getPromote_price());
					}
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
					if (Long.parseLong(product.getPromote_end_date()) < Long
							.parseLong(product.getNow_time())) {
						bundle.putString("shop_price", product.getShop_price());
					} else {
						bundle.putString("shop_price",
								product.getPromote_price());
					}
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
		case R.id.good_detail_shopping_cart: // 进入购物车
			// The cart screen also requires a stored userid.
			if (!preferences.getString("userid", "").equals("")) {
				openActivity(CartActivity.class);
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		}
	}

	private void getData(String id) {
		FinalHttp finalHttp = new FinalHttp();
		// Requests time out after 5000 ms.
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		finalHttp.get("http://shop.example/goods.php", params,
				new AjaxCallBack<Object>() {
					// Created in onStart; both onSuccess and onFailure dismiss it, so they rely on
					// onStart having run first.
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(ProductDetailActivity.this,
								getString(R.string.loading));
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println(t.toString());
						dialog.dismiss();
						if (!t.toString().equals("")) {
							try {
								// Any exception thrown from here to the end of the block, such as
								// a non-numeric date in parseLong or a null attrs map, is caught
								// below, and views not yet filled stay as they were.
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd hh:mm:ss").create();
								JsonObject jo = new JsonParser().parse(
										t.toString()).getAsJsonObject();
								product = gson
										.fromJson(
												jo.toString(),
												new TypeToken<Product>() {
												}.getType());
								if (product != null) {
									product_detail_name.setText(product
											.getGoods_name());
									// The price label follows the same promotion rule as
									// clickEvent, and the promotion badge is shown only when the
									// promotion is still running.
									if (product.getIs_promote().equals("1")) {
										if (Long.parseLong(product
												.getPromote_end_date()) < Long
												.parseLong(product.getNow_time())) {
											product_detail_price.setText("￥"
													+ product.getShop_price());
										} else {
											shop_detail_is_promote
													.setVisibility(View.VISIBLE);
											product_detail_price.setText("￥"
													+ product
															.getPromote_price());
										}
									} else {
										product_detail_price.setText("￥"
												+ product.getShop_price());
									}

									product_detail_market_price.setText("￥"
											+ product.getMarket_price());

									// 产品参数List
									if (product.getAttr_list() != null) {
										// Entries past the tenth are dropped; with fewer than ten,
										// the remaining rows keep their layout text.
										if (product.getAttr_list().size() > 10) {
											for (int i = 0; i < 10; i++) {
												listParameter.get(i).setText(
														product.getAttr_list()
																.get(i));
											}
										} else {
											for (int i = 0; i < product
													.getAttr_list().size(); i++) {
												listParameter.get(i).setText(
														product.getAttr_list()
																.get(i));
											}
										}
									} else {
										// A null attr_list hides the parameter row; an empty list
										// leaves it visible with no rows filled.
										product_detail_parameter_view
												.setVisibility(ViewGroup.GONE);
									}

									// 产品图片列表
									if (product.getGallery() != null
											&& product.getGallery().size() > 0) {
										initBanner(product.getGallery());
									}

									List<String> mList = new ArrayList<String>();
									// Attribute keys are copied into mList in the map's iteration
									// order, which decides which group goes into which row.
									if (product.getAttrs().size() > 0) {

										if (product.getAttrs().size() > 4) {
											for (String key : product
													.getAttrs().keySet()) {
												mList.add(key);
											}
											for (int i = 0; i < 4; i++) {
												List<String> vList = new ArrayList<String>();
												listAttrs.get(i).setVisibility(
														View.VISIBLE);
												for (int j = 0; j < product
														.getAttrs().get(
																mList.get(i))
														.getValues().size(); j++) {
													vList.add(product
															.getAttrs().get(
																	mList.get(i))
															.getValues()
															.get(j).getLabel());
												}
												// The row text is the group name, a colon, then the
												// value labels; for labels Red and Blue, "[Red,
												// Blue]" becomes " Red, Blue", giving "Color: Red,
												// Blue". replace also removes any brackets that
												// appear inside labels.
												listAttrs
														.get(i)
														.setText(
																product
																		.getAttrs()
																		.get(mList
																				.get(i))
																		.getName()
																		+ ":"
																		+ vList.toString()
																				.replace(
																						"[",
																						" ")
																				.replace(
																						"]",
																						""));
											}
										} else {
											for (String key : product
													.getAttrs().keySet()) {
												mList.add(key);
											}
											// With four or fewer groups, every group gets a row
											// and the unused rows keep their prior visibility.
											for (int i = 0; i < product
													.getAttrs().keySet().size(); i++) {
												List<String> vList = new ArrayList<String>();
												listAttrs.get(i).setVisibility(
														View.VISIBLE);
												for (int j = 0; j < product
														.getAttrs().get(
																mList.get(i))
														.getValues().size(); j++) {
													vList.add(product
															.getAttrs().get(
																	mList.get(i))
															.getValues()
															.get(j).getLabel());
												}
												listAttrs
														.get(i)
														.setText(
																product
																		.getAttrs()
																		.get(mList
																				.get(i))
																		.getName()
																		+ ":"
																		+ vList.toString()
																				.replace(
																						"[",
																						" ")
																				.replace(
																						"]",
																						""));
											}
										}

									} else {
										product_detail_attrs_view
												.setVisibility(ViewGroup.GONE);
									}

									// 促销
									if (product.getPromotion_goods().size() > 0) {
										// Promotion goods are shown in the horizontal list only
										// when there is at least one; otherwise the list has no
										// adapter.
										pAdapter = new PromotionAdapter(
												ProductDetailActivity.this,
												product.getPromotion_goods());
										mListView.setAdapter(pAdapter);
									}
									product_shipping_area.setText(product
											.getShipping());
									product_shipping_content.setText(product
											.getShippings_info());
									// 产品运送时间描述, 存入preferences
									if (!preferences
											.getString("shipping_info", "")
											.equals(product.getShippings_info()))
										editor.putString("shipping_info",
												product.getShippings_info())
												.commit();

									if (product.getFeedback() != null) {
										if (product.getFeedback().values()
												.size() > 0) {
											// Every review overwrites the same stars and text, so
											// the one displayed is the last in the feedback map's
											// iteration order.
											for (Comment comment : product
													.getFeedback().values()) {
												for (int i = 0; i < commentViews
														.size(); i++) {
													// For a star value of 3, views 0 to 2 are visible
													// and views 3 and 4 are gone.
													commentViews.get(i)
															.setVisibility(
																	i < comment.getStar() ? View.VISIBLE : View.GONE);
												}
												product_detail_comment_content
														.setText(comment
																.getMsg_content());
											}
										} else {
											// An empty feedback map shows the no-reviews title and
											// hides the stars and text; a null map changes
											// nothing.
											product_detail_comment_top
													.setText("商品评价(暂无评价)");
											product_detail_comment_star
													.setVisibility(View.GONE);
											product_detail_comment_content
													.setVisibility(View.GONE);
										}
									}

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
						// On a network failure the screen stays empty and product stays null, so
						// most buttons keep doing nothing.
						dialog.dismiss();
						showToast(ProductDetailActivity.this,
								getResources().getString(R.string.net_error));
					}
				});
	}

	private void collect(String shopid) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// The user id and token come from preferences; the caller has already checked that the
		// user id is not empty.
		params.put("act", "collect");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("goods_id", shopid);
		params.put("token", preferences.getString("token", ""));
		finalHttp.get("https://shop.example/user.php", params,
				new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(ProductDetailActivity.this,
								"加入收藏中…");
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						if (!t.toString().equals("")) {
							// The response is parsed as a JSON object with "status" and "message"
							// fields; only status "1" switches the collect icon and turns its
							// label red.
							String statues = new JsonParser().parse(
									t.toString()).getAsJsonObject()
									.get("status").getAsString();
							String message = new JsonParser().parse(
									t.toString()).getAsJsonObject()
									.get("message").getAsString();
							if (statues.equals("1")) {
								product_detail_btn
										.setImageResource(R.drawable.product_list_collect_ico_2);
								product_detail_collect_text
										.setTextColor(Color
												.parseColor("#FF4630"));
							}
							// The server's message is shown whether or not the collect succeeded.
							showToast(ProductDetailActivity.this, message);

						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(ProductDetailActivity.this,
								getString(R.string.net_error));
					}
				});
	}

	/**
	 * 添加图片轮播
	 */
	private void initBanner(List<Gallery> mList) {
		// Dots are appended to the group, so each successful load adds one dot per gallery image.
		int len = mList.size();
		// 设置初始值
		images = new ImageView[len];
		for (int i = 0; i < len; i++) {
			// 每循环一次添加一个原点
			images[i] = new ImageView(this);
			/**
			 * 构造一个LinearLayout.LayoutParams布局参数 width = 10, height = 10
			 */
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(10,
					10);
			// Each dot is 10 by 10 pixels with a 10-pixel left margin.
			layout.setMargins(10, 0, 0, 0);
			images[i].setLayoutParams(layout);

			// 默认第一张为选中状态
			if (i == 0) {
				images[i]
						.setImageResource(R.drawable.product_detial_banner_ico_1);
			} else {
				images[i]
						.setImageResource(R.drawable.product_detial_banner_ico_2);
			}
			group.addView(images[i]);
		}
		// The listener is attached before the adapter; its oldPosition starts at 0 to match the
		// first dot, which is drawn as selected.
		viewPager.setOnPageChangeListener(new pagerListener());
		// 设置适配器
		ProductImageAdapter mAdapter = new ProductImageAdapter(this, mList);
		viewPager.setAdapter(mAdapter);
	}

	/**
	 * 滑动监听
	 * 
	 */
	private class pagerListener implements ViewPager.OnPageChangeListener {
		/**
		 * Position of the dot drawn as selected; it starts at 0 to match initBanner.
		 */
		private int oldPosition = 0;

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
			// The new dot is marked selected first, then the previous one is reset and remembered
			// for the next change.
			currentItem = position;
			images[position]
					.setImageResource(R.drawable.product_detial_banner_ico_1);
			images[oldPosition]
					.setImageResource(R.drawable.product_detial_banner_ico_2);
			oldPosition = position;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart count is reread on every resume, so a count saved while another screen was open
		// shows on return.
		good_detail_shopping_cart_num.setText(preferences.getInt("cart_num", 0)+ "");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the image loader's memory cache and asks the runtime to collect garbage whenever
		// the screen leaves the foreground.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}
}
