/*
 * Shows the goods of one order as rows holding a thumbnail, a name and a quantity prefixed with
 * "X". Rows follow list order directly. Each recycled view keeps its lookups in a Holder tag, so
 * findViewById runs only on first inflation.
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
import com.bradano.entity.Order_Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
	Context context;
	/**
	 * Replaced by the constructor argument; the adapter only reads it.
	 */
	List<Order_Goods> list = new ArrayList<Order_Goods>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public OrderDetailAdapter(Context context, List<Order_Goods> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int location, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_order_detail, null);
			holder = new Holder();
			holder.item_order_detail_image = (ImageView) view
					.findViewById(R.id.item_order_detail_image);
			holder.item_order_detail_text = (TextView) view
					.findViewById(R.id.item_order_detail_text);
			holder.item_order_detail_number = (TextView) view
					.findViewById(R.id.item_order_detail_number);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// The thumbnail path is joined to a fixed host prefix and loaded with the shared
		// UILApplication.options.
		imageLoader.displayImage("http://shop.example/"
				+ list.get(location).getGoods_thumb(),
				holder.item_order_detail_image, UILApplication.options);
		holder.item_order_detail_text.setText(list.get(location).getGoods_name());
		// Shows the quantity from getGoods_number, so "3" appears as "X3".
		holder.item_order_detail_number.setText("X"+list.get(location).getGoods_number());
		return view;
	}

	/**
	 * Caches the three views looked up at inflation.
	 */
	static class Holder {
		ImageView item_order_detail_image;
		TextView item_order_detail_text,item_order_detail_number;
	}

}
