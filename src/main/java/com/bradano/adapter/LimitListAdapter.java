/*
 * Binds products held in a map keyed by integer to list rows. The constructor copies the map's
 * keys into keyList in keySet iteration order, and each row position is resolved to a product
 * through keyList and then map. getItem returns that key, not the product. getView reuses recycled
 * rows through a Holder tag and fills in the thumbnail, name, prices, click count and two badges.
 */
package com.bradano.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.dianshang.R;
import com.bradano.entity.Limit_Product;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LimitListAdapter extends BaseAdapter {
	Context context;
	@SuppressLint("UseSparseArrays")
	Map<Integer, Limit_Product> map = new HashMap<Integer, Limit_Product>();
	/**
	 * Position-to-key index, filled once in the constructor; row i shows map.get(keyList.get(i)).
	 */
	List<Integer> keyList = new ArrayList<Integer>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public LimitListAdapter(Context context, Map<Integer, Limit_Product> map) {
		super();
		this.context = context;
		this.map = map;
		for (Integer key : map.keySet()) {
			keyList.add(key);
		}
	}

	@Override
	public int getCount() {
		// Equals keyList's size only while the map is left unchanged after construction.
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the map key for the row, so callers must look the product up in the map
		// themselves.
		return keyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_limit_list, null);
			holder = new Holder();
			holder.item_limit_image = (ImageView) convertView
					.findViewById(R.id.item_limit_image);
			holder.item_limit_name = (TextView) convertView
					.findViewById(R.id.item_limit_name);
			holder.item_limit_price = (TextView) convertView
					.findViewById(R.id.item_limit_price);
			holder.item_limit_market_price = (TextView) convertView
					.findViewById(R.id.item_limit_market_price);
			holder.item_goods_click = (TextView) convertView
					.findViewById(R.id.item_goods_click);
			holder.item_goods_is_shipping=(ImageView) convertView.findViewById(R.id.item_goods_is_shipping);
			holder.item_goods_is_promote=(ImageView) convertView.findViewById(R.id.item_goods_is_promote);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The thumbnail path is appended to a fixed host prefix, and UILApplication.options
		// supplies the shared display settings.
		imageLoader.displayImage("http://shop.example/"
				+ map.get(keyList.get(position)).getGoods_thumb(),
				holder.item_limit_image, UILApplication.options);
		
		holder.item_limit_name
		.setText(map.get(keyList.get(position)).getGoods_name());
		
		// An empty promote price means no promotion, so the shop price becomes the price and the
		// market-price view is hidden. Otherwise the promote price is the price and the shop price
		// goes to the market-price view, which is set VISIBLE again because a recycled row may
		// have hidden it.
		if(map.get(keyList.get(position)).getPromote_price().equals("")){
			holder.item_limit_price.setText(map.get(keyList.get(position))
					.getShop_price());
			holder.item_limit_market_price.setVisibility(View.GONE);
		}else{
			holder.item_limit_market_price.setVisibility(View.VISIBLE);
			holder.item_limit_price.setText(map.get(keyList.get(position))
					.getPromote_price());
			holder.item_limit_market_price.setText(map.get(keyList.get(position))
					.getShop_price());
		}
		holder.item_goods_click.setText("点击量:"+map.get(keyList.get(position))
				.getClick_count());
		// Only the string "1" shows a badge; any other value hides it. Both branches set
		// visibility, so a recycled row never carries an old badge.
		if (map.get(keyList.get(position)).getIs_shipping().equals("1")) {
			holder.item_goods_is_shipping.setVisibility(View.VISIBLE);
		} else {
			holder.item_goods_is_shipping.setVisibility(View.GONE);
		}
		if (map.get(keyList.get(position)).getIs_promote().equals("1")) {
			holder.item_goods_is_promote.setVisibility(View.VISIBLE);
		} else {
			holder.item_goods_is_promote.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches view lookups so findViewById runs only when a row is first inflated.
	 */
	static class Holder {
		ImageView item_limit_image,item_goods_is_shipping,item_goods_is_promote;
		TextView item_limit_name, item_limit_price, item_limit_market_price,
				item_goods_click;
	}

}
