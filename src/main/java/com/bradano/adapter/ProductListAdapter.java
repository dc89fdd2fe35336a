/*
 * Lists one goods per row from a caller's map, with keyList fixing the order in which the map's
 * keys are shown. Each row shows the thumbnail, name, click count and the price picked by the
 * promotion rule, plus promotion and shipping badges. getView indexes keyList while getCount reads
 * map.size(). Call updateList after any change the caller makes to the map.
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

public class ProductListAdapter extends BaseAdapter{

	Context context;
	@SuppressLint("UseSparseArrays")
	Map<String, Goods> map;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	List<String> keyList=new ArrayList<String>();
	public ProductListAdapter(Context context,Map<String, Goods> map)
	{
		this.context=context;
		this.map=map;
		if(keyList.size()>0)
			keyList.clear();
		for(String key:map.keySet())
		{
			keyList.add(key);
		}
		// Thumbnails are cached on disk only and decoded at RGB_565, which uses half the memory
		// per pixel of ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the map key at this position, not the Goods. Look the key up in map to get the
		// Goods.
		return keyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class Holder
	{
		ImageView goods_image,goods_is_promote,goods_is_shipping,goods_is_favor;
		TextView goods_name,goods_price,goods_click;
	}
	/**
	 * Rebuilds keyList from map in its current iteration order and then redraws, so keyList and
	 * getCount have the same length again.
	 */
	public void updateList()
	{
		if(keyList.size()>0)
			keyList.clear();
		for(String key:map.keySet())
		{
			keyList.add(key);
		}
		notifyDataSetChanged();
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.item_product_list, null);
			holder=new Holder();
			holder.goods_image=(ImageView) convertView.findViewById(R.id.goods_image);
			holder.goods_name=(TextView) convertView.findViewById(R.id.goods_name);
			holder.goods_price=(TextView) convertView.findViewById(R.id.goods_price);
			holder.goods_click=(TextView) convertView.findViewById(R.id.goods_click);
			holder.goods_is_promote=(ImageView) convertView.findViewById(R.id.goods_is_promote);
			holder.goods_is_shipping=(ImageView) convertView.findViewById(R.id.goods_is_shipping);
			holder.goods_is_favor=(ImageView) convertView.findViewById(R.id.goods_is_favor);
			convertView.setTag(holder);
		}
		else
		{
			holder=(Holder) convertView.getTag();
		}
		
		// The load is skipped when the image view's tag already equals this goods' thumbnail URL;
		// otherwise displayImage starts loading the new URL.
		if(!("http://shop.example/"+map.get(keyList.get(position)).getGoods_thumb()).equals(holder.goods_image.getTag())) {
			imageLoader.displayImage("http://shop.example/"+map.get(keyList.get(position)).getGoods_thumb(), holder.goods_image,options);
		}
		holder.goods_name.setText(map.get(keyList.get(position)).getGoods_name());
		holder.goods_click.setText("点击量:"+map.get(keyList.get(position)).getClick_count());
		// The promotion badge shows only when is_promote is "1" and a promotion price is present,
		// and then the promotion price replaces the shop price. Each branch sets the badge's
		// visibility, so a recycled row never keeps the previous goods' badge.
		if(map.get(keyList.get(position)).getIs_promote().equals("1"))
		{
			if(!map.get(keyList.get(position)).getPromote_price().equals(""))
			{
				holder.goods_is_promote.setVisibility(View.VISIBLE);
				holder.goods_price.setText(map.get(keyList.get(position)).getPromote_price());
			}
			else
			{
				holder.goods_is_promote.setVisibility(View.GONE);
				holder.goods_price.setText(map.get(keyList.get(position)).getShop_price());
			}
		}
		else
		{
			holder.goods_is_promote.setVisibility(View.GONE);
			holder.goods_price.setText(map.get(keyList.get(position)).getShop_price());
		}
		
		// The shipping badge shows for is_shipping "1". Otherwise it is GONE and takes no space in
		// the layout.
		if(map.get(keyList.get(position)).getIs_shipping().equals("1"))
			holder.goods_is_shipping.setVisibility(View.VISIBLE);
		else
			holder.goods_is_shipping.setVisibility(View.GONE);
		return convertView;
	}

}
