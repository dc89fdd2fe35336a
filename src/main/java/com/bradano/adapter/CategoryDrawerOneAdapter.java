/*
 * Binds the top-level drawer categories from a key-to-category map into a list. The constructor
 * copies the map's keys into keyList, which turns each list position into a map key. getView uses
 * that key to show each category's image, name and second-line text. setSelectItem marks one
 * position so that its nav icon shows. It only stores the index, and the rows change when the list
 * next redraws, such as after notifyDataSetChanged.
 */
package com.bradano.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.dianshang.R;
import com.bradano.entity.CategoryDrawer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryDrawerOneAdapter extends BaseAdapter {
	Context 	context;
	@SuppressLint("UseSparseArrays")
	Map<Integer,CategoryDrawer> map;
	/**
	 * Position-to-key order, copied from the map's key order at construction.
	 */
	List<Integer> keyList = new ArrayList<Integer>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Position whose nav icon is shown. -1 matches no row, so no icon shows until a row is
	 * selected.
	 */
	private int selectItem = -1;
	public CategoryDrawerOneAdapter(Context context,Map<Integer,CategoryDrawer> map)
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
		// Caches images on disk but not in memory, and decodes them as RGB_565 (two bytes per
		// pixel instead of four for ARGB_8888).
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
     		    .cacheOnDisk(true).considerExifParams(true)
     		    .bitmapConfig(Bitmap.Config.RGB_565)
     		    .build();
	}
	@Override
	public int getCount() {
		return map.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the map key for this position, not the category object.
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
		ImageView category_drawer_one_list_item_image;
		ImageView category_drawer_one_list_item_nav;
		TextView  category_drawer_one_list_item_title;
		TextView  category_drawer_one_list_item_content;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null)
		{
			convertView =LayoutInflater.from(context).inflate(R.layout.category_drawer_one_list_item, null);
			holder=new Holder();
			holder.category_drawer_one_list_item_image=(ImageView)convertView.findViewById(R.id.category_drawer_one_list_item_image);
			holder.category_drawer_one_list_item_nav=(ImageView)convertView.findViewById(R.id.category_drawer_one_list_item_nav);
			holder.category_drawer_one_list_item_title=(TextView)convertView.findViewById(R.id.category_drawer_one_list_item_title);
			holder.category_drawer_one_list_item_content=(TextView)convertView.findViewById(R.id.category_drawer_one_list_item_content);
			convertView.setTag(holder);
		}
		else
		{
			holder=(Holder)convertView.getTag();
		}
		//使用ImageLoader显示图片
		if(!(map.get(keyList.get(position)).getCat_img().equals(holder.category_drawer_one_list_item_image.getTag())))
		{
			holder.category_drawer_one_list_item_image.setTag(map.get(keyList.get(position)).getCat_img());
		}
		// Loads the image on every bind, with this adapter's disk-only options.
		imageLoader.displayImage("http://shop.example/"+map.get(keyList.get(position)).getCat_img(), holder.category_drawer_one_list_item_image,options);
		holder.category_drawer_one_list_item_title.setText(map.get(keyList.get(position)).getName());
		holder.category_drawer_one_list_item_content.setText(map.get(keyList.get(position)).getSecond_str());
		//显示被点击了的条目marker图标
		if(position == selectItem){
			holder.category_drawer_one_list_item_nav.setVisibility(View.VISIBLE);
        }else{
        	holder.category_drawer_one_list_item_nav.setVisibility(View.GONE);
        }
		return convertView;
	}

	public void setSelectItem(int selectItem)
	{
		this.selectItem = selectItem;
	}
}
