/*
 * Supplies list rows for a list of Goods, one row per element, inflating item_product_list and
 * binding thumbnail, name, click count, price and three badge icons. getView reuses recycled rows
 * through a Holder kept as the view's tag, so the findViewById lookups run once per inflated row.
 * The constructor keeps the caller's list by reference, so changes to it appear once the owner
 * calls notifyDataSetChanged.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.dianshang.R;
import com.bradano.entity.Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this initial empty list with the caller's list.
	 */
	List<Goods> mList = new ArrayList<Goods>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	Context context;

	public HistoryAdapter(Context context, List<Goods> mList) {
		super();
		this.context = context;
		this.mList = mList;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means no recycled row is available, so a fresh row is inflated and
		// its child views are cached in a Holder.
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
		
		// The thumbnail path is appended to a fixed host prefix and loaded asynchronously with the
		// shared options from UILApplication.
		imageLoader.displayImage("http://shop.example/"+ mList.get(position).getGoods_thumb(), holder.goods_image,UILApplication.options);
		holder.goods_name.setText(mList.get(position).getGoods_name());
		holder.goods_click.setText("点击量:"+mList.get(position).getClick_count());
		// Every branch sets both the promote badge and the price, so a recycled row never keeps
		// the previous item's state. For example, is_promote "1" with promote_price "" shows
		// shop_price and hides the badge; "1" with "12.00" shows "12.00" and the badge; any other
		// flag shows shop_price.
		if(mList.get(position).getIs_promote().equals("1")){
			if(mList.get(position).getPromote_price().equals("")){
				holder.goods_is_promote.setVisibility(View.GONE);
				holder.goods_price.setText(mList.get(position).getShop_price());
			}else{
				holder.goods_is_promote.setVisibility(View.VISIBLE);
				holder.goods_price.setText(mList.get(position).getPromote_price());
			}
		}else{
			holder.goods_is_promote.setVisibility(View.GONE);
			holder.goods_price.setText(mList.get(position).getShop_price());
		}
		// The shipping and favor badges show only when their flag is exactly "1"; any other
		// string, including "", hides them.
		if(mList.get(position).getIs_shipping().equals("1")){
			holder.goods_is_shipping.setVisibility(View.VISIBLE);
		}else{
			holder.goods_is_shipping.setVisibility(View.GONE);
		}
		if(mList.get(position).getIs_favor().equals("1")){
			holder.goods_is_favor.setVisibility(View.VISIBLE);
		}else{
			holder.goods_is_favor.setVisibility(View.GONE);
		}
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
