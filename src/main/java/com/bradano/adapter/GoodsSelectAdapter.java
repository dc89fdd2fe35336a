/*
 * Lists a product's attribute values. Each row shows the value's text and a flag icon that is
 * visible only when the value's selected field equals "1". The caller's list is used directly, and
 * positions index it.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.dianshang.R;
import com.bradano.entity.AttrValues;

import java.util.ArrayList;
import java.util.List;

public class GoodsSelectAdapter extends BaseAdapter{
	
	/**
	 * Replaced by the caller's list in the constructor.
	 */
	List<AttrValues> attr_list = new ArrayList<AttrValues>();
	
	Context context;
	
	public GoodsSelectAdapter(Context context,List<AttrValues> attr_list) 
	{
		this.context = context;
		this.attr_list = attr_list;
		
	}
	@Override
	public int getCount() {
		return attr_list.size();
	}
	@Override
	public Object getItem(int position) {
		return attr_list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class Holder
	{
		TextView select_name;
		ImageView select_flag;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder ;
    	if(convertView==null)
    	{
    		convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_select_2, null);
    		holder = new Holder();  
    		holder.select_name = (TextView) convertView.findViewById(R.id.select_name);
    		holder.select_flag = (ImageView) convertView.findViewById(R.id.select_flag);
    		convertView.setTag(holder);  
		}else{
			holder = (Holder) convertView.getTag();  
		}
    	holder.select_name.setText(attr_list.get(position).getAttr_value());
    	// Any selected value other than the string "1", such as "0", hides the flag. Both branches
    	// set visibility, so a recycled row never keeps a stale flag.
    	if(attr_list.get(position).getSelected().equals("1"))
    	{
    		holder.select_flag.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		holder.select_flag.setVisibility(View.GONE);
    	}
    	
		return convertView;  
	}
}
