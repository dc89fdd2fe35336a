/*
 * Shows an option sheet for one product, where the user picks one value per attribute and a
 * quantity, then adds it to the cart or buys it at once. onCreate reads the product, attribute
 * map, base price, stock and purchase limit from the intent extras, preselects the first value of
 * each attribute and shows the unit price. Attribute picks arrive in onProductSelectItem, which
 * recomputes the price and asks the server for the stock of that combination. Quantity changes
 * arrive in onNumChange, which clamps to stock and limit. Both buttons rebuild the spec from the
 * selection flags in the map before addProduct sends the shared Parameter.
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.ProductSelectAdapter;
import com.bradano.entity.Attrs;
import com.bradano.entity.Cart;
import com.bradano.entity.Parameter;
import com.bradano.entity.Values;
import com.bradano.widget.SpellEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 商品选择界面
 * 
 */
public class ProductSelectActivity extends BaseActivity implements SpellEditText.OnNumChangeListener, ProductSelectAdapter.onProductSelect{

	@ViewInject(id=R.id.product_select_image)
	ImageView product_select_image;
	@ViewInject(id=R.id.product_select_name)
	TextView product_select_name;
	@ViewInject(id=R.id.product_select_price)
	TextView product_select_price;
	@ViewInject(id=R.id.product_select_repertory)
	TextView product_select_repertory;
	@ViewInject(id=R.id.product_select_list)
	ListView mListView;	//属性列表
	@ViewInject(id=R.id.product_select_spell)
	SpellEditText product_select_spell;
	
	@ViewInject(click="clickEvent",id=R.id.good_detail_shopping_cart)
	ImageView good_detail_shopping_cart;
	@ViewInject(id=R.id.good_detail_shopping_cart_num)
	TextView good_detail_shopping_cart_num;
	@ViewInject(click="clickEvent", id=R.id.prodcut_select_close)
	ImageView prodcut_select_close;
	@ViewInject(click="clickEvent", id=R.id.add_to_cart)
	TextView add_to_cart;
	@ViewInject(click="clickEvent", id=R.id.buy_now)
	TextView buy_now;
	@ViewInject(id=R.id.product_select_number)
	TextView product_select_number;
	
	ProductSelectAdapter mAdapter;
	/**
	 * Attributes taken from the "attrs" extra, keyed by the map's own keys; the select flag on
	 * each Values entry is the selection state read by the buttons and by the price recalculation.
	 */
	HashMap<String, Attrs> map = new HashMap<String, Attrs>();
	/**
	 * Unit price including the prices of the selected attribute values, kept as a string and
	 * re-parsed each time it is shown.
	 */
	String shop_price;
	/**
	 * Request payload shared by every step: onCreate fills user, goods id, quick flag, parent and
	 * spec, onNumChange updates the quantity, and the buttons overwrite the spec just before
	 * sending.
	 */
	Parameter parameter = new Parameter();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	String goods_number;	//货物库存
	/**
	 * Base price without attributes; onProductSelectItem restarts from it, so selected prices are
	 * never added twice.
	 */
	String new_shop_price;
	/**
	 * Comma-joined ids of the selected values, sent as the spec.
	 */
	String selectAttr = null;
	
	/**
	 * Last accepted quantity, used by onProductSelectItem to show the total for the new unit
	 * price.
	 */
	int num = 1;
	/**
	 * "0" means no purchase limit; any other non-empty value is the limit and is shown in front of
	 * the price.
	 */
	String min_buynum = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_select);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// The adapter shares this map, so selections made in the list are visible here through
			// the select flags.
			map = (HashMap<String, Attrs>) bundle.getSerializable("attrs");
			String goodsid = bundle.getString("goodsid");
			String good_image = bundle.getString("good_image");
			String good_name = bundle.getString("good_name");
			shop_price = bundle.getString("shop_price");
			new_shop_price = bundle.getString("shop_price");
			goods_number = bundle.getString("goods_number");	//库存数量
			min_buynum = bundle.getString("min_buynum"); //限购数量
			imageLoader.displayImage("http://shop.example/"+good_image, product_select_image);
			product_select_name.setText(good_name);
			
			if(map != null){
				for (String string : map.keySet()) {
					keyList.add(string);
				}
				mAdapter = new ProductSelectAdapter(ProductSelectActivity.this,map);
				mListView.setAdapter(mAdapter);
				mAdapter.setOnProductSelect(this);
			}else {
				map = new HashMap<String, Attrs>();
			}
			parameter.setUser_id(preferences.getString("userid", ""));
			parameter.setGoods_id(goodsid);
			
			// Quick is "1" only when the product has at least one attribute.
			if(map.size() > 0) {
				parameter.setQuick("1"); 
			}else {
				parameter.setQuick("0"); 
			}

			product_select_spell.setNum(1);
			product_select_repertory.setText("库存：" + goods_number + " 件");
			parameter.setParent("0");
			parameter.setNumber(String.valueOf(product_select_spell.getNum()));
			
			// 初始化数据，默认选择全部属性的第一个
			for (Attrs attrs : map.values()) {
				// Attributes with no values are skipped; for the rest the first value is marked
				// selected and its id appended, so two attributes whose first ids are 3 and 8 give
				// "3,8".
				if(attrs.getValues().size() > 0) {
					attrs.getValues().get(0).select = true;
					if(selectAttr == null){
						selectAttr = attrs.getValues().get(0).getId();
					}else {
						selectAttr += "," + attrs.getValues().get(0).getId() ;
					}
				}
			}
			
			// 初始化数据，默认选择全部属性的第一个的价钱
			double shop_price = Double.parseDouble(this.shop_price);
			// Empty price strings are turned into "0" here, so later parseDouble calls on these
			// values see a number; the selected prices are added to the base, e.g. 100 plus 5
			// gives "105.0".
			for (Attrs attrs : map.values()) {
				for (Values values : attrs.getValues()) {
					if(values.getPrice().equals("")){
						values.setPrice("0");
					}
					if(values.select){
						shop_price += Double.parseDouble(values.getPrice());
					}
				}
			}
			this.shop_price = String.valueOf(shop_price);
			
			// With an empty limit no price text is set at all.
			if(min_buynum.equals("0")){
				product_select_price.setText("￥" + String.format("%.2f", Double.parseDouble(this.shop_price)));
			}else if (!min_buynum.equals("")) {
				product_select_price.setText("限购" + min_buynum + "件   ￥" + String.format("%.2f", Double.parseDouble(this.shop_price)));
			}
			parameter.setSpec(selectAttr);
		}
		
		// Cart count cached in preferences, updated by addProduct after a successful add.
		good_detail_shopping_cart_num.setText(String.valueOf(preferences.getInt("cart_num", 0)));
		product_select_spell.setOnNumChangeListener(this);
		
		
		
	}

	public void clickEvent(View v){
		switch (v.getId()) {
		case R.id.prodcut_select_close:
			finish();
			break;
		case R.id.buy_now:
			if(parameter != null){
				// The spec is rebuilt from the select flags instead of reusing selectAttr, because
				// list picks only change the flags.
				selectAttr = null;
				for (Attrs attrs : map.values()) {
					if (attrs.getValues().size() > 0) {
						for (Values values : attrs.getValues()) {
							if(values.select){
								if(selectAttr == null){
									selectAttr = values.getId();
								}else {
									selectAttr += "," + values.getId() ;
								}
							}
						}
						
					}
				}
				parameter.setSpec(selectAttr);
				
				// The quantity is checked against the stock last loaded, either from the extras or
				// from select.
				if (product_select_spell.getNum() > Integer.parseInt(goods_number)) {
					showToast(this, "已超出购买数量");
				}else {
					// Flag 2 makes addProduct open the order confirmation after adding.
					addProduct(parameter,2);
				}
			}
			break;
		case R.id.add_to_cart:
			if(parameter != null){
				selectAttr = null;
				for (Attrs attrs : map.values()) {
					if (attrs.getValues().size() > 0) {
						for (Values values : attrs.getValues()) {
							if(values.select){
								if(selectAttr == null){
									selectAttr = values.getId();
								}else {
									selectAttr += "," + values.getId() ;
								}
							}
						}
						
					}
				}
				parameter.setSpec(selectAttr);
				if(product_select_spell.getNum() > Integer.parseInt(goods_number)){
					showToast(this, "已超出购买数量");
				}else {
					// Flag 1 only adds to the cart and closes the sheet.
					addProduct(parameter,1);
				}
			}
			break;
		case R.id.good_detail_shopping_cart:
			// An empty stored user id means not logged in, so the login screen opens and this
			// sheet stays open.
			if(!preferences.getString("userid", "").equals("")){
				openActivity(CartActivity.class);
				finish();
			}else {
				openActivity(LoginActivity.class);
			}
			break;
		default:
			break;
		}
	}
	
	
	private void addProduct(final Parameter parameter, final int flag){
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5 * 1000);
		AjaxParams params = new AjaxParams();
		params.put("step", "add_to_cart");
		// The whole Parameter goes as one JSON string in the "goods" query parameter.
		params.put("goods", Parameter.toJson(parameter));
		finalHttp.get("https://shop.example/flow.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;
			public void onStart() {
				super.onStart();
				dialog = ProductSelectActivity.createLoadingDialog(ProductSelectActivity.this, "加入购物车中....");
				dialog.show();
			};
			
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				if(!t.toString().equals("")){
					try{
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
						// The body is first checked as text: a response containing "error" is read
						// as an object with a "message" to show, and one containing "goods_list"
						// as the updated cart.
						if(t.toString().contains("error")){
							String message = new JsonParser().parse(t.toString()).getAsJsonObject().get("message").getAsString();
							showToast(ProductSelectActivity.this, message);
						}else if(t.toString().contains("goods_list")){
							JsonArray jsonArray = new JsonParser().parse(t.toString()).getAsJsonObject().get("goods_list").getAsJsonArray();
							List<Cart> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<Cart>>() {}.getType());
							if(list.size() > 0){
								showToast(ProductSelectActivity.this, "加入购物车成功");
								// The cart count becomes the number of entries in the returned
								// cart list.
								editor.putInt("cart_num",list.size());
								editor.commit();
								if(flag == 2){//立即购买
									List<Cart> templist = new ArrayList<Cart>();
									// For buy-now only cart entries whose goods id matches this
									// product go to the order screen, so other items in the cart
									// are left out.
									for (Cart c : list) {
										if(parameter.getGoods_id().equals(c.getGoods_id())){
											templist.add(c);
										}
									}
									Bundle bundle = new Bundle();
									bundle.putSerializable("cart", (Serializable)templist);
									openActivity(OrderConfirmActivity.class,bundle);
								}
								finish();
							}else{
								showToast(ProductSelectActivity.this, "加入购物车失败");
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			public void onFailure(Throwable t, int errorNo,String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(ProductSelectActivity.this, getString(R.string.net_error));
			}
		});
	}
	
	List<String> keyList = new ArrayList<String>();
	
	@Override
	public void onNumChange(View view, int num) {
		
		// Stock is checked first, so a quantity over stock is set back to the stock even when a
		// limit also applies.
		if (num > Integer.parseInt(goods_number)) {
			product_select_spell.setNum(Integer.parseInt(goods_number));
			showToast(this, "已超出购买数量");
		}else if(min_buynum.equals("0")){
			product_select_number.setText("数量：" + num);
			parameter.setNumber(String.valueOf(num));
			this.num = num;
			try {
				
				if(min_buynum.equals("0")){
					product_select_price.setText("￥" + String.format("%.2f", Double.parseDouble(this.shop_price)*num));
				}else if (!min_buynum.equals("")) {
					product_select_price.setText("限购" + min_buynum + "件   ￥" + String.format("%.2f", Double.parseDouble(this.shop_price)*num));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (!min_buynum.equals("") && num > Integer.parseInt(min_buynum)) {
			product_select_spell.setNum(Integer.parseInt(min_buynum));
			showToast(this, "已超出购买数量");
		}else {
			
			product_select_number.setText("数量：" + num);
			parameter.setNumber(String.valueOf(num));
			this.num = num;
			try {
				
				if(min_buynum.equals("0")){
					product_select_price.setText("￥" + String.format("%.2f", Double.parseDouble(this.shop_price)*num));
				}else if (!min_buynum.equals("")) {
					product_select_price.setText("限购" + min_buynum + "件   ￥" + String.format("%.2f", Double.parseDouble(this.shop_price)*num));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onProductSelectItem(View v, int position, int position2) {
		// Resets to the base price, then adds the price of each selected value once.
		shop_price = new_shop_price;
		double shop_price = Double.parseDouble(this.shop_price);
		List<String> list = new ArrayList<String>();
		StringBuffer sBuffer = new StringBuffer();
		
		for (Attrs attrs : map.values()) {
			for (Values values : attrs.getValues()) {
				if(values.select){
					shop_price += Double.parseDouble(values.getPrice());
					list.add(values.getId());
				}
			}
		}
		// Ids are sorted as strings before joining with "|", so "7" and "12" become "12|7"; select
		// sends this as the combination key.
		Collections.sort(list);
		
		for(String str : list){
			if(sBuffer.toString().equals("")){
				sBuffer.append(str);
			}else {
				sBuffer.append("|" + str);
			}
		}
		
		// Runs before the new price is stored and shown; the stock answer arrives later in
		// select's callback.
		select(parameter.getGoods_id(), sBuffer.toString());
		
		this.shop_price = String.valueOf(shop_price);
		
		if(min_buynum.equals("0")){
			// Shows quantity times the new unit price, e.g. base 100 with selected prices 5 and 10
			// is 115, and quantity 2 gives "￥230.00".
			product_select_price.setText("￥" + String.format("%.2f", num* shop_price));
		}else if (!min_buynum.equals("")) {
			product_select_price.setText("限购" + min_buynum + "件   ￥" + String.format("%.2f",num*shop_price));
		}
		
	}
	
	private void select(String id, String attr){
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5 * 1000);
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("act", "stock");
		params.put("goods_attr", attr);
		finalHttp.get("http://shop.example/goods.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;
			public void onStart() {
				super.onStart();
				dialog = ProductSelectActivity.createLoadingDialog(ProductSelectActivity.this, getString(R.string.loading));
				dialog.show();
			};
			
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				try{
					if(!t.toString().equals("")){
						// The body is parsed as a single JSON value and read as a string, which
						// becomes the new stock.
						String stock = new JsonParser().parse(t.toString()).getAsString();
						product_select_repertory.setText("库存：" + stock + " 件");
						goods_number =  stock;
						// A quantity above the new stock is lowered to it so the buttons' stock
						// check stays consistent.
						if(product_select_spell.getNum() > Integer.parseInt(goods_number)){
							product_select_spell.setNum(Integer.parseInt(goods_number));
							product_select_number.setText("数量：" + goods_number );
						}
						
						// Stock "0" disables and greys both buttons; any other stock enables them
						// and restores their backgrounds.
						if(goods_number.equals("0")){
							add_to_cart.setEnabled(false);
							add_to_cart.setBackgroundColor(Color.parseColor("#cccccc"));
							buy_now.setEnabled(false);
							buy_now.setBackgroundColor(Color.parseColor("#cccccc"));
						}else {
							add_to_cart.setEnabled(true);
							add_to_cart.setBackgroundResource(R.drawable.red_button_bg);
							buy_now.setEnabled(true);
							buy_now.setBackgroundResource(R.drawable.yellow_button_bg);
						}
						
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			public void onFailure(Throwable t, int errorNo,String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(ProductSelectActivity.this, getString(R.string.net_error));
			}
		});
	}
}
