/*
 * Shows points-exchange products held in a map from key to Goods. The keys are copied into keyList
 * so that a list position can index the map. Rows reuse item_product_list and fill in image, name,
 * order count and exchange points. After the map changes, updateList must be called so that
 * keyList again matches the map that getCount reads.
 */
package com.bradano.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.dianshang.R;
import com.bradano.entity.Goods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IntegralListAdapter extends BaseAdapter {
	/* 原列表 */
	@SuppressLint("UseSparseArrays")
	Map<String, Goods> map;
	/* KEY值列表 */
	List<String> keyList = new ArrayList<String>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/* 上下文 */
	Context context;
	DisplayImageOptions options;

	public IntegralListAdapter(Context context, Map<String, Goods> map) {
		super();
		this.context = context;
		this.map = map;
		// keyList is still the new empty list at this point, so the clear does nothing in the
		// constructor; key order follows the map's iteration order.
		if (keyList.size() > 0) {
			keyList.clear();
		}
		for (String key : map.keySet()) {
			keyList.add(key);
		}
		// Images are cached on disk but not in memory and decoded as RGB_565, which uses half the
		// bitmap memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// The count comes from the map, not from keyList, so the two agree only after the
		// constructor or updateList has copied the keys.
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the key string at that position, not the Goods it maps to.
		return keyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/* 刷新数据 */
	public void updateList() {
		// Rebuilds the key copy from the current map and then redraws; call this after entries are
		// added to or removed from the map.
		if (keyList.size() > 0) {
			keyList.clear();
		}
		for (String key : map.keySet()) {
			keyList.add(key);
		}
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// Only delegates to the base class.
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_product_list, null);
			holder = new Holder();
			holder.goods_image = (ImageView) convertView
					.findViewById(R.id.goods_image);

			holder.goods_name = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.goods_price = (TextView) convertView
					.findViewById(R.id.goods_price);
			holder.goods_click = (TextView) convertView
					.findViewById(R.id.goods_click);
			holder.goods_is_promote = (ImageView) convertView
					.findViewById(R.id.goods_is_promote);
			holder.goods_is_shipping = (ImageView) convertView
					.findViewById(R.id.goods_is_shipping);
			holder.goods_is_favor = (ImageView) convertView
					.findViewById(R.id.goods_is_favor);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Each field looks up the Goods by the key at this position; the promote, shipping and
		// favor icons in the Holder are not set here.
		imageLoader.displayImage(
				"http://shop.example/"
						+ map.get(keyList.get(position)).getGoods_thumb(),
				holder.goods_image, options);
		holder.goods_name.setText(map.get(keyList.get(position)).getGoods_name());
		holder.goods_click.setText("兑换量 :"+map.get(keyList.get(position)).getOrder_count());
		holder.goods_price.setText("积分："+map.get(keyList.get(position)).getExchange_integral());
		return convertView;
	}

	static class Holder {
		ImageView goods_image;
		TextView goods_name;
		TextView goods_price;
		TextView goods_click;
		ImageView goods_is_promote;
		ImageView goods_is_shipping;
		ImageView goods_is_favor;
	}
}
