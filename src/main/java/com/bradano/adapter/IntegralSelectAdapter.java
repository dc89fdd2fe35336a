/*
 * Lists product attributes for the points-exchange selection box, one row per attr_list with the
 * attribute name as its title. Rows are recycled through a Holder that also caches a GridView. A
 * caller registers an onProductSelect callback through setOnProductSelect, which stores it in
 * mListener.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bradano.dianshang.R;
import com.bradano.entity.attr_list;

import java.util.ArrayList;
import java.util.List;

/* 积分兑换产品选择框 */
public class IntegralSelectAdapter extends BaseAdapter {

	List<attr_list> attrs = new ArrayList<attr_list>();
	List<String> keyList = new ArrayList<String>();
	// 上下文
	Context context;

	// 点击事件接口
	public interface onProductSelect {
		/**
		 * The callback receives the clicked view, its position and the attribute row it belongs
		 * to.
		 */
		public void onProductSelectItem(View view, int position, int row);
	}

	/**
	 * Stays null until setOnProductSelect is called.
	 */
	private onProductSelect mListener = null;

	public IntegralSelectAdapter(Context context, List<attr_list> attrs) {
		super();
		this.context = context;
		this.attrs = attrs;
	}

	@Override
	public int getCount() {
		// One row per attribute in the list passed to the constructor.
		return attrs.size();
	}

	@Override
	public Object getItem(int position) {
		return attrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when no recycled view is given, and the grid and title lookups
		// are then cached in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_product_select, null);
			holder = new Holder();
			holder.item_product_select_grid = (GridView) convertView
					.findViewById(R.id.item_product_select_grid);
			holder.item_product_select_title = (TextView) convertView
					.findViewById(R.id.item_product_select_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Only the title text is set from the attribute for each row.
		holder.item_product_select_title.setText(attrs.get(position)
				.getAttr_name());
		attrs.get(position).getGoods_attr_list();
		return convertView;
	}

	public void setOnProductSelect(onProductSelect listener) {
		mListener = listener;
	}

	static class Holder {
		GridView item_product_select_grid;
		TextView item_product_select_title;
	}
}
