/*
 * Binds second-level drawer categories into a text-only list. The constructor copies the map's
 * keys into keyList, which gives each list position a map key. getView shows each category's name.
 * The row at the selected position gets a darker grey background and every other row gets a light
 * grey one.
 */
package com.bradano.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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

public class CategoryDrawerTwoAdapter extends BaseAdapter {
	Context 	context;
	@SuppressLint("UseSparseArrays")
	Map<Integer,Category> map;
	/**
	 * Position-to-key order, copied from the map's key order at construction.
	 */
	List<Integer> keyList = new ArrayList<Integer>();
	/**
	 * -1 selects no row, so every row starts with the light background.
	 */
	private int selectItem = -1;
	public CategoryDrawerTwoAdapter(Context context,Map<Integer,Category> map)
	{
		this.context = context;
		this.map = map;
		//将map所有的key添加到keyList中
		if(keyList.size()>0)
		{
			keyList.clear();
		}
		for (Integer key : map.keySet()) {
			keyList.add(key);
		}
	}
	@Override
	public int getCount() {
		return map.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the map key for this position, not the category.
		return keyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void notifyDataSetChanged() {
		
		super.notifyDataSetChanged();
	}
	static class Holder
	{
		TextView  category_drawer_two_list_item_title;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null)
		{
			convertView =LayoutInflater.from(context).inflate(R.layout.category_drawer_two_list_item, null);
			holder=new Holder();
			holder.category_drawer_two_list_item_title=(TextView)convertView.findViewById(R.id.category_drawer_two_list_item_title);
			convertView.setTag(holder);
		}
		else
		{
			holder=(Holder)convertView.getTag();
		}
		holder.category_drawer_two_list_item_title.setText(map.get(keyList.get(position)).getName());
		//被点击了的条目改变背景颜色
		if(position == selectItem){
			holder.category_drawer_two_list_item_title.setBackgroundColor(Color.parseColor("#dcdcdc"));
        }else{
        	holder.category_drawer_two_list_item_title.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }
		return convertView;
	}

	/**
	 * Only stores the index. The background changes when the rows are next bound.
	 */
	public void setSelectItem(int selectItem)
	{
		this.selectItem = selectItem;
	}
}
