/*
 * Shows one title row per Category in the given map, ordered by a copy of the map's keys taken at
 * construction. Row i maps to keyList[i] and then to that key's entry, so the order follows the
 * map's own iteration order, and keys added to the map later are not listed until a new adapter is
 * built.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradano.dianshang.R;
import com.bradano.entity.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists third-level categories by name, in the key order of the map (the callers map a row
 * position to the key at that index of map.keySet()).
 */
public class CategoryDrawerThreeAdapter extends BaseAdapter {
	Context context;
	Map<Integer, Category> map;
	List<Integer> keyList = new ArrayList<Integer>();

	public CategoryDrawerThreeAdapter(Context context, Map<Integer, Category> map) {
		this.context = context;
		this.map = map;
		// A snapshot: later key changes in the map don't reach getCount, and a key removed
		// afterwards makes getItem return null.
		keyList.addAll(map.keySet());
	}

	@Override
	public int getCount() {
		return keyList.size();
	}

	@Override
	public Object getItem(int position) {
		return map.get(keyList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the title view on the row through setTag, so a recycled row skips findViewById.
	 */
	static class Holder {
		TextView category_drawer_three_list_item_title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_category_drawer_three, null);
			holder = new Holder();
			holder.category_drawer_three_list_item_title = (TextView) convertView.findViewById(R.id.category_drawer_three_list_item_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.category_drawer_three_list_item_title.setText(map.get(keyList.get(position)).getName());
		return convertView;
	}
}
