/*
 * Lists filter attributes, one row per Select, showing the attribute's name and its currently
 * selected value. The selected value is found by scanning the row's attribute values for a
 * selected flag equal to "1".
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradano.dianshang.R;
import com.bradano.entity.AttrValues;
import com.bradano.entity.Select;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends BaseAdapter{

	Context context;
	List<Select> filters=new ArrayList<Select>();
	
	public SelectAdapter(Context context,List<Select> filters)
	{
		this.context=context;
		this.filters=filters;
	}
	@Override
	public int getCount() {
		return filters.size();
	}

	@Override
	public Object getItem(int position) {
		return filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	static class Holder
	{
		TextView select_name,select_attr;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.item_goods_select, null);
			holder=new Holder();
			holder.select_name=(TextView) convertView.findViewById(R.id.select_name);
			holder.select_attr=(TextView) convertView.findViewById(R.id.select_attr);
			convertView.setTag(holder);
		}
		else
		{
			holder=(Holder) convertView.getTag();
		}
		holder.select_name.setText(filters.get(position).getFilter_attr_name());
		// When several values are marked selected, the last one wins. When none is, the text is
		// left empty.
		holder.select_attr.setText("");
		// The text was cleared just above, so a recycled row never keeps another filter's value.
		// For example, values red (selected "0") and blue (selected "1") show blue.
		for (AttrValues attr : filters.get(position).getAttr_list()) {
			if(attr.getSelected().equals("1"))
			{
				// A selected value equal to this literal shows as empty text, the same as no
				// selection.
				if(!attr.getAttr_value().equals("全部"))
					holder.select_attr.setText(attr.getAttr_value());
				else
					holder.select_attr.setText("");
			}
		}
		return convertView;
	}

}
