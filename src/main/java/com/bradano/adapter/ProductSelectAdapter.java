/*
 * Lists product attributes, one row per Attrs, each with its name as a title and a nested grid of
 * its values. Tapping a value makes it the only selected value of that attribute, refreshes the
 * nested grid, and reports the row and value indexes to the listener set through
 * setOnProductSelect. Row order follows the HashMap's key iteration at construction, and keyList
 * is not rebuilt afterwards.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bradano.dianshang.R;
import com.bradano.entity.Attrs;
import com.bradano.entity.Values;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductSelectAdapter extends BaseAdapter{
	Context context;
	HashMap<String, Attrs> map=new HashMap<String, Attrs>();
	List<String> keyList=new ArrayList<String>();
	public ProductSelectAdapter(Context context,HashMap<String, Attrs> map)
	{
		this.context=context;
		this.map=map;
		for(String key:map.keySet())
		{
			keyList.add(key);
		}
	}
	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		return map.keySet();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	static class Holder
	{
		GridView item_product_select_grid;
		TextView item_product_select_title;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int location=position;
		Holder holder;
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.item_product_select, null);
			holder=new Holder();
			holder.item_product_select_grid=(GridView) convertView.findViewById(R.id.item_product_select_grid);
			holder.item_product_select_title=(TextView) convertView.findViewById(R.id.item_product_select_title);
			convertView.setTag(holder);
		}
		else
		{
			holder=(Holder) convertView.getTag();
		}
		holder.item_product_select_title.setText(map.get(keyList.get(position)).getName());
		// When values are null, the grid is emptied so a recycled row shows none of another
		// attribute's values.
		if(map.get(keyList.get(position)).getValues()!=null)
		{
			// A new SelectGridAdapter is built each time the row is bound, over the attribute's
			// own values list. The grid therefore draws the select flags set by the click handler.
			final SelectGridAdapter mAdapter=new SelectGridAdapter(context, map.get(keyList.get(position)).getValues());
			holder.item_product_select_grid.setAdapter(mAdapter);
			holder.item_product_select_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int location2, long id) {
					List<Values> mValues=map.get(keyList.get(location)).getValues();
					// All of the attribute's values are cleared first. The check that follows then
					// always finds false, so the tapped value ends up selected and exactly one
					// value is selected after any tap.
					for (Values values : mValues) {
						values.select=false;
					}
					if(map.get(keyList.get(location)).getValues().get(location2).select)
					{
						map.get(keyList.get(location)).getValues().get(location2).select=false;
					}
					else
					{
						map.get(keyList.get(location)).getValues().get(location2).select=true;
					}
					mAdapter.notifyDataSetChanged();
					// The listener is optional. parent is the nested grid, location is the
					// attribute row and location2 is the tapped value's index.
					if(mListener!=null)
					mListener.onProductSelectItem(parent, location, location2);
				}
			});
		}
		else
		{
			holder.item_product_select_grid.setAdapter(null);
			holder.item_product_select_grid.setOnItemClickListener(null);
		}

		return convertView;
	}
	/**
	 * Callback for value taps. location1 is the attribute row index in keyList order; location2 is
	 * the value's index within that attribute's values.
	 */
	public interface onProductSelect
	{
		public void onProductSelectItem(View v,int location1,int location2);
	}
	private onProductSelect mListener=null;
	public void setOnProductSelect(onProductSelect listener)
	{
		this.mListener=listener;
	}
}
