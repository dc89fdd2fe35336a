/*
 * Shows each Values label in a grid cell and colors the cell by the entry's select flag. The
 * adapter holds the caller's list, so flipping select on an entry and notifying the adapter
 * recolors the cells; deciding which values are selected is left to the caller.
 */
package com.bradano.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradano.dianshang.R;
import com.bradano.entity.Values;

import java.util.List;

/**
 * The values of one goods attribute in a grid; a picked value (Values.select) is highlighted.
 */
public class SelectGridAdapter extends BaseAdapter {
	Context context;
	List<Values> mList;

	public SelectGridAdapter(Context context, List<Values> mList) {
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
		// A recycled cell is reused as is; no holder is kept, so the label view is looked up again
		// on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_grid, null);
		}
		TextView item_select_grid_label = (TextView) convertView.findViewById(R.id.item_select_grid_label);
		item_select_grid_label.setText(mList.get(position).getLabel());
		// 选中的规格标红
		if (mList.get(position).select) {
			item_select_grid_label.setBackgroundColor(Color.parseColor("#FF4630"));
			item_select_grid_label.setTextColor(Color.parseColor("#ffffff"));
		} else {
			item_select_grid_label.setBackgroundColor(Color.parseColor("#f2f2f2"));
			item_select_grid_label.setTextColor(Color.parseColor("#000000"));
		}
		return convertView;
	}
}
