/*
 * Feeds a grid of Goods in which each cell shows a thumbnail and a price prefixed with a yuan
 * sign. Cells use item_home_grid, and the Holder cached in the view tag lets recycled cells skip
 * the view lookups.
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

public class HomeGridAdapter extends BaseAdapter {
	List<Goods> mList = new ArrayList<Goods>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	Context context;

	public HomeGridAdapter(Context context, List<Goods> mList) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_home_grid, null);
			holder = new Holder();
			holder.item_home_grid_image = (ImageView) convertView.findViewById(R.id.item_home_grid_image);
			holder.item_home_grid_price = (TextView) convertView.findViewById(R.id.item_home_grid_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The thumbnail comes from getThumb, appended to the fixed host prefix and loaded with the
		// shared UILApplication options.
		imageLoader.displayImage("http://shop.example/"+ mList.get(position).getThumb(), holder.item_home_grid_image,UILApplication.options);
		// is_promote "0" always shows shop_price; any other flag shows promote_price unless that
		// is "", which falls back to shop_price. For example, flag "1", promote "8.50" and shop
		// "10.00" gives "￥8.50", and flag "1" with promote "" gives "￥10.00". Because this test is
		// against "0", an unexpected flag value counts as promoted.
		if(mList.get(position).getIs_promote().equals("0")){
			holder.item_home_grid_price.setText("￥"+mList.get(position).getShop_price());
		}else{
			if(mList.get(position).getPromote_price().equals("")){
				holder.item_home_grid_price.setText("￥"+mList.get(position).getShop_price());
			}else{
				holder.item_home_grid_price.setText("￥"+mList.get(position).getPromote_price());
			}
		}
	
		return convertView;
	}
	static class Holder {
		ImageView item_home_grid_image;
		TextView item_home_grid_price;
	}
}
