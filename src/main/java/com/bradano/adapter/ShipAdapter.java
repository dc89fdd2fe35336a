/*
 * Shows one row per Shipping with its shipping_name, reading the caller's list on each call;
 * getItem returns the Shipping itself for the screen to use when a row is picked.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradano.dianshang.R;
import com.bradano.entity.Shipping;

import java.util.List;

/**
 * Lists the shipping methods by name; the screen handles the pick.
 */
public class ShipAdapter extends BaseAdapter {
	Context context;
	List<Shipping> mList;

	public ShipAdapter(Context context, List<Shipping> mList) {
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
		// Only a missing row is inflated; a recycled one is relabeled, because the name is set on
		// every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ship, null);
		}
		TextView item_ship_name = (TextView) convertView.findViewById(R.id.item_ship_name);
		item_ship_name.setText(mList.get(position).getShipping_name());
		return convertView;
	}
}
