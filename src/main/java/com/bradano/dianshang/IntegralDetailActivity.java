/*
 * Shows one points-exchange item and lets the user redeem it. onCreate reads the item id from the
 * "key" extra, and getData fetches the item to fill the name, points, stock, image banner,
 * attribute list, and the shipping and payment choices. Address, shipping and payment are picked
 * in other screens. Their results arrive in onActivityResult, which stores address_id, shipping_id
 * and pay_id, and calls getPostage for the fee once both address and shipping are known. The
 * exchange button needs all three ids before add2Cart submits the order. A non-zero fee then opens
 * a payment screen chosen by the shown payment label.
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.IntegralSelectAdapter;
import com.bradano.adapter.ProductImageAdapter;
import com.bradano.dianshang.wxapi.WXPayActivity;
import com.bradano.entity.Address;
import com.bradano.entity.Gallery;
import com.bradano.entity.IntegralDeatil;
import com.bradano.entity.Pay;
import com.bradano.entity.Shipping;
import com.bradano.widget.SharePopuWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

//积分 详情
public class IntegralDetailActivity extends BaseActivity {

	@ViewInject(id=R.id.topText)
	TextView topText;
	@ViewInject(click="clickEvent",id=R.id.back)
	TextView back;
	@ViewInject(click="clickEvent",id=R.id.right)
	TextView right;
	
	IntegralDeatil product;
	
	@ViewInject(id = R.id.product_detail_name)
	TextView product_detail_name;
	@ViewInject(id = R.id.product_detail_price)
	TextView product_detail_price;
	@ViewInject(id = R.id.product_detail_market_price)
	TextView product_detail_market_price;
	
	@ViewInject(id = R.id.product_detail_btn)
	ImageView product_detail_btn;
	@ViewInject(id = R.id.integral_detail_postage)
	TextView integral_detail_postage;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@ViewInject(id = R.id.viewpager)
	ViewPager viewPager;
	
	@ViewInject(id = R.id.viewGroup)
	ViewGroup group;
	
	/**
	 * Static, so one value is shared by all instances of this screen; onPageSelected is its only
	 * writer here.
	 */
	public static int currentItem = 0;
	/**
	 * One dot per gallery image, indexed like the pager pages; built in initBanner and null until
	 * then.
	 */
	private ImageView[] images;//引导图片标识数组
	
	@ViewInject(id = R.id.banner_box)
	View banner_box;
	

	@ViewInject(click="clickEvent",id=R.id.product_detail_detail)
	View product_detail_detail;
	
	@ViewInject(id=R.id.product_select_list)
	ListView mListView;
	
	IntegralSelectAdapter mAdapter;

	@ViewInject(click="clickEvent",id=R.id.address_view_1)
	View address_view_1;
	@ViewInject(click="clickEvent",id=R.id.address_view_2)
	View address_view_2;
	@ViewInject(id=R.id.order_address_1)
	TextView order_address_1;
	@ViewInject(id=R.id.order_address_2)
	TextView order_address_2;
	@ViewInject(id=R.id.order_address_3)
	TextView order_address_3;
	@ViewInject(id=R.id.order_address_4)
	TextView order_address_4;
	@ViewInject(click="clickEvent",id=R.id.order_ship_select)
	FrameLayout order_ship_select;
	@ViewInject(id=R.id.ship_text)
	TextView ship_text;
	
	@ViewInject(click="clickEvent", id = R.id.order_pay_select)
	View order_pay_select;
	@ViewInject(id = R.id.pay_text)
	TextView pay_text;
	
	@ViewInject(click = "clickEvent", id = R.id.exchange)
	TextView exchange;
	
	/**
	 * address_id, shipping_id and pay_id stay null until the matching picker returns. The exchange
	 * button checks them in the order shipping, address, pay and names the first one missing.
	 */
	String address_id = null;
	String shipping_id = null;
	String pay_id = null;
	
	/**
	 * Filled from the item reply and handed to the shipping picker; it stays null if the reply had
	 * no shipping list.
	 */
	List<Shipping> shippings;
	/**
	 * Starts empty, so the payment-name lookup in onActivityResult simply matches nothing before
	 * the item reply arrives.
	 */
	List<Pay> pays = new ArrayList<Pay>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_detail);
		// Clears the image memory cache on entry, pairing with the clear in onPause.
		imageLoader.clearMemoryCache();
		topText.setText("商品介绍");
		right.setBackgroundResource(R.drawable.product_detial_top_share);
		
		// getData fills this list with the item's attributes, but the list stays hidden here.
		mListView.setVisibility(View.GONE);
		
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) banner_box.getLayoutParams();
		// Height is width*240/480 in integer arithmetic, then scaled by 1.5 and rounded. For
		// example, a width of 720 gives 360, then 360*1.5+0.5 = 540.5, which is cast to 540.
		linearParams.height = getWidth()*240/480;
		linearParams.height = (int) (linearParams.height * 1.5 + 0.5);
		banner_box.setLayoutParams(linearParams);
		
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String id = bundle.getString("key");
			// Only a non-empty id triggers a fetch; with no extras bundle the screen stays
			// unfilled.
			if (!"".equals(id)) {
				getData(id);
			}
		}
	}
	
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			SharePopuWindow menu = new SharePopuWindow(this);
			menu.showAtLocation(findViewById(R.id.product_detail_main),
					Gravity.BOTTOM, 0, 0);
			break;
		//图文详情	
		case R.id.product_detail_detail:
			// The detail page URL needs the goods id, so the tap is ignored until the item has
			// loaded.
			if (product == null)
				break;
			Bundle bundle = new Bundle();
			bundle.putString("title", "图文详情");
			bundle.putString("url", "http://shop.example/"+"goods.php?act=goodsinfo&id="+product.getGoods_id());
			openActivity(WebViewActivity.class, bundle);
			break;
		//选择地址
		case R.id.address_view_1:
			Bundle bundle11 = new Bundle();
			bundle11.putBoolean("flag", true);
			// Both address rows open the same picker with request code 1; its reply is recognised
			// in onActivityResult by result code 1.
			openActivityForResult(AddressActivity.class,1,bundle11);
			break;
		case R.id.address_view_2:
			Bundle bundle1 = new Bundle();
			bundle1.putBoolean("flag", true);
			openActivityForResult(AddressActivity.class,1,bundle1);
			break;
		case R.id.order_ship_select:
			Bundle bundle2 = new Bundle();
			// Passes the list object as received; this is null when the item reply had no shipping
			// list.
			bundle2.putSerializable("ship", (Serializable) shippings);
			openActivityForResult(ShipSelectActivity.class, 0, bundle2);
			break;
			
		case R.id.order_pay_select:
			openActivityForResult(PaySelectActivity.class, 0, null);
			break;
		case R.id.exchange:
			if (shipping_id == null) {
				showToast(this, "请选择配送方式");
			} else if (address_id == null) {
				showToast(this, "请选择配送地址");
			} else if (pay_id == null) {
				showToast(this, "请选择支付方式");
			} else if (shipping_id != null && address_id != null && pay_id != null) {
				// Reached only when all three ids are set, so the final condition above always
				// holds here.
				add2Cart();
			}
			break;
		//返回
		case R.id.back:
			finish();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//选择地址
		if (resultCode == 1) {
			// Dispatch is on resultCode alone; result code 1 carries the picked address.
			if(data!=null){
				// Swaps the empty address prompt for the filled address view.
				address_view_1.setVisibility(View.GONE);
				address_view_2.setVisibility(View.VISIBLE);
				Address address = (Address)data.getExtras().getSerializable("address");
				address_id = address.getAddress_id();
				order_address_1.setText(address.getConsignee());
				order_address_2.setText(address.getProvince_name()+"  "+address.getCity_name()+"  "+address.getDistrict_name());
				order_address_3.setText(address.getAddress());
				order_address_4.setText(address.getTel());
				// Postage is requested by whichever pick completes the pair, so choosing address
				// then shipping, or shipping then address, both trigger it.
				if (address_id != null && shipping_id != null) {
					getPostage(address_id,shipping_id);
				}
			}
		}else if (resultCode == 100) {
			pay_text.setText(data.getStringExtra("pay"));
			// Maps the returned label back to an id by comparing it with each payment's name. If
			// several match, the last one wins; if none match, pay_id keeps its earlier value.
			for (Pay pay : pays) {
				if (pay.getPay_name().equals(pay_text.getText().toString().trim())) {
					pay_id = pay.getPay_id();
				}
			}
		}else if (resultCode == 99) {
			// Same handling as result code 100.
			pay_text.setText(data.getStringExtra("pay"));
			for (Pay pay : pays) {
				if (pay.getPay_name().equals(pay_text.getText().toString().trim())) {
					pay_id = pay.getPay_id();
				}
			}
		}else  if (resultCode == 4) {
			// The shipping name is shown and its id kept for postage and submission.
			Shipping shipping = (Shipping) data.getExtras().getSerializable("ship");
			ship_text.setText(shipping.getShipping_name());
			shipping_id = shipping.getShipping_id();
			if (address_id != null && shipping_id != null) {
				getPostage(address_id,shipping_id);
			}
		}
	}
	/**
	 * 得到具体数据
	 * */
	private void getData(String id) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("act", "view");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		finalHttp.get("https://shop.example/app_get_exchange.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;
			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(IntegralDetailActivity.this, getString(R.string.loading));
				dialog.show();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				// An empty reply leaves the screen as it was, and a parse error is caught and
				// printed.
				if (!t.toString().equals("")) {
					try {
						Gson gson = new GsonBuilder()
						.setDateFormat("yyyy-MM-dd hh:mm:ss")
						.create();
						
						// The whole reply object is deserialised as the item.
						JsonObject goods = new JsonParser().parse(t.toString())
								.getAsJsonObject();
						product = gson.fromJson(goods.toString(),
								new TypeToken<IntegralDeatil>(){}.getType());
						
						if (product != null) {
							product_detail_name.setText(product.getGoods_name());
							product_detail_price .setText("积分 ："+product.getExchange_integral());
							product_detail_market_price.setText("库存："+product.getGoods_number());
							
							// The banner is built only for a non-empty gallery, so images stays
							// null otherwise.
							if (product.getGallery() != null && product.getGallery().size()>0) {
								initBanner(product.getGallery());
							}
							
							if (product.getAttr_list() != null) {
								mAdapter = new IntegralSelectAdapter(IntegralDetailActivity.this, product.getAttr_list());
								mListView.setAdapter(mAdapter);
							}
							if (product.getShipping_list() != null) {
								shippings = product.getShipping_list();
							}
							
							// Replacing pays here is what later lets a picked payment label
							// resolve to an id.
							if (product.getPayment_list() != null) {
								pays = product.getPayment_list();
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
				showToast(IntegralDetailActivity.this, getResources().getString(R.string.net_error));
			}
			
		});
	}
	/**
	 * Asks the server for the fee of the chosen address and shipping, and shows it in the postage
	 * label.
	 */
	private void getPostage(String address_id, String shipping_id) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("act", "select_shipping");
		params.put("address_id", address_id);
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		// shipping_id is added only when present; both callers in this class pass a non-null
		// value.
		if (shipping_id!=null) {
			params.put("shipping_id", shipping_id);
		}
		finalHttp.get("https://shop.example/app_get_exchange.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;
			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(IntegralDetailActivity.this, getString(R.string.loading));
				dialog.show();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				try {
					String shipping_fee = new JsonParser().parse(t.toString())
							.getAsJsonObject().get("shipping_fee").getAsString();
					integral_detail_postage.setText("运费 ￥"+shipping_fee);
					// The fee string is kept in total so that add2Cart can decide whether payment
					// is needed.
					total = shipping_fee;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure only the dialog closes; the previous fee label and total stay.
				dialog.dismiss();
			}
			
		});
	}
	/**
	 * 通过List<Gallery>来动态初始化Gallery即使图片轮播
	 * 
	 * @param mList
	 *            将要被初始化的数据类
	 */
	private void initBanner(List<Gallery> mList) {
		// Adds one 10x10 dot per image to group. The first dot is drawn as selected, matching the
		// pager's first page and pagerListener's starting oldPosition of 0.
		final int num = mList.size();
		images = new ImageView[num];
		for (int i = 0; i < num; i++) {
			images[i] = new ImageView(this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(10, 10);
			layout.setMargins(10, 0, 0, 0);
			images[i].setLayoutParams(layout);
			if (i == 0) {
				images[i].setImageResource(R.drawable.product_detial_banner_ico_1);
			} else {
				images[i].setImageResource(R.drawable.product_detial_banner_ico_2);
			}
			group.addView(images[i]);
		}
		viewPager.setOnPageChangeListener(new pagerListener());
		ProductImageAdapter mAdapter = new ProductImageAdapter(this, mList);
		viewPager.setAdapter(mAdapter);
	}
	
	/**
	 * Moves the selected dot image from the previously shown page to the newly selected one.
	 */
	private class pagerListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			images[position]
					.setImageResource(R.drawable.product_detial_banner_ico_1);
			// oldPosition starts at 0, the dot that initBanner drew as selected, so the first page
			// change unmarks the right dot.
			images[oldPosition]
					.setImageResource(R.drawable.product_detial_banner_ico_2);
			oldPosition = position;
		}

	}
	
	/**
	 * Shipping fee as text; it is "0" until getPostage succeeds, and add2Cart parses it with
	 * Double.parseDouble.
	 */
	String total = "0";
	/**兑换提交
	 * param act = buy goods_id user_id address_id shipping_id 配送方式 pay_id 支付方式
	 * */
	private void add2Cart() {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("act", "buy");
		params.put("goods_id", product.getGoods_id());
		params.put("user_id", preferences.getString("userid", ""));
		params.put("pay_id", pay_id);
		params.put("address_id", address_id);
		params.put("shipping_id", shipping_id);
		finalHttp.get("https://shop.example/app_get_exchange.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;
			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(IntegralDetailActivity.this, "提交中...");
				dialog.show();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				try {
					// The reply must hold both a status and an error string. If either is missing,
					// the catch prints the trace and the screen stays open.
					String status = new JsonParser().parse(t.toString())
							.getAsJsonObject().get("status").getAsString();
					String error = new JsonParser().parse(t.toString())
							.getAsJsonObject().get("error").getAsString();	
					if (status.equals("1")) {
						String order_sn = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("order").getAsJsonObject().get("order_sn").getAsString();
						
						// A fee that parses to zero, such as "0" or "0.00", skips payment.
						// Otherwise the fee string becomes the amount and order_sn the order id,
						// and the payment screen is picked by the exact text of the payment label.
						if (Double.parseDouble(total) != 0) {
							if (pay_text.getText().equals("支付宝")) {
								Bundle bundle = new Bundle();
								bundle.putString("pay_name", "示例商城订单");
								bundle.putString("pay_money", total);
								bundle.putString("order_id", order_sn);
								openActivity(AlipayActivity.class, bundle);	
							}else if (pay_text.getText().equals("微信支付")) {
								Bundle bundle = new Bundle();
								bundle.putString("pay_name", "示例商城订单");
								bundle.putString("pay_money", total);
								bundle.putString("order_id", order_sn);
								openActivity(WXPayActivity.class, bundle);	
							}
						}
					}
					// The screen closes and the server's error text is shown, whatever the status
					// was.
					finish();
					showToast(IntegralDetailActivity.this, error);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(IntegralDetailActivity.this, getString(R.string.net_error));
			}
			
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Frees decoded images from memory when the screen leaves the foreground.
		imageLoader.clearMemoryCache();
	}
	
}
