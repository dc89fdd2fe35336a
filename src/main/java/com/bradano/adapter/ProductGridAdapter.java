/*
 * Shows a map of goods two to a row. Row p draws the goods at keyList indexes 2p and 2p+1 into the
 * left and right cells of one inflated row. The constructor copies the map's keys into keyList in
 * the map's iteration order. Call updateGrid after the caller changes that same map, so that
 * keyList and the row count agree with it. Tapping a cell saves that goods to the local FinalDb
 * store if no record with its goods_id exists yet, then opens ProductDetailActivity with the
 * goods_id.
 */
package com.bradano.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.dianshang.ProductDetailActivity;
import com.bradano.dianshang.R;
import com.bradano.entity.Goods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class ProductGridAdapter extends BaseAdapter{

	Context context;
	/**
	 * The caller's map is held by reference, not copied, so it is the live data source; keyList
	 * gives positional access to it.
	 */
	@SuppressLint("UseSparseArrays")
	Map<String, Goods> map=new LinkedHashMap<String, Goods>();
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	SharedPreferences preferences;
	/**
	 * Keys of map in iteration order. Indexes 2p and 2p+1 feed row p. Only the constructor and
	 * updateGrid rebuild it, so it goes stale if map changes in between.
	 */
	List<String> keyList=new ArrayList<String>();
	public ProductGridAdapter(Context context,Map<String, Goods> map)
	{
		this.context=context;
		this.map=map;
		if(keyList.size()>0)
			keyList.clear();
		for(String key:map.keySet())
		{
			keyList.add(key);
		}
		preferences=context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Thumbnails are cached on disk but not in memory, and decoded at ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}
	@Override
	public int getCount() {
		// The row count is the goods count halved and rounded up. 4 goods give 2 rows; 5 give
		// 5/2+1 = 3, with one goods on the last row; 0 give 0.
		if(map.size()%2==0)
			return map.size()/2;
		else
			return map.size()/2+1;
	}

	@Override
	public Object getItem(int position) {
		return map.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches both cells' views in the row's tag so recycled rows skip findViewById. Fields ending
	 * in _2 belong to the right-hand cell.
	 */
	static class Holder
	{
		View good_item_one,good_item_two;
		TextView item_goods_price,item_goods_click,item_goods_price_2,item_goods_click_2;
		ImageView item_goods_image,item_goods_image_2;
	}
	/**
	 * Rebuilds keyList from map's current keys before notifying, so getCount and the key indexes
	 * used by getView match the map's new contents.
	 */
	public void updateGrid()
	{
		if(keyList.size()>0)
			keyList.clear();
		for(String key:map.keySet())
		{
			keyList.add(key);
		}
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int location=position;
		Holder holder;
		// A row is inflated and its views looked up only when no recycled view is offered;
		// otherwise the Holder is read back from the view's tag.
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.item_product_grid, null);
			holder=new Holder();
			holder.good_item_one=convertView.findViewById(R.id.good_item_one);
			holder.good_item_two=convertView.findViewById(R.id.good_item_two);
			holder.item_goods_image=(ImageView) convertView.findViewById(R.id.item_goods_image);
			holder.item_goods_image_2=(ImageView) convertView.findViewById(R.id.item_goods_image_2);
			holder.item_goods_price=(TextView) convertView.findViewById(R.id.item_goods_price);
			holder.item_goods_click=(TextView) convertView.findViewById(R.id.item_goods_click);
			holder.item_goods_price_2=(TextView) convertView.findViewById(R.id.item_goods_price_2);
			holder.item_goods_click_2=(TextView) convertView.findViewById(R.id.item_goods_click_2);
			convertView.setTag(holder);
		}
		else
		{
			holder=(Holder) convertView.getTag();
		}
		// On the last row of an odd count, keyList.get(position*2+1) throws. The catch below
		// absorbs it, and the second cell, hidden here first, stays hidden.
		holder.good_item_two.setVisibility(View.INVISIBLE);
		try {
			// A cell is set VISIBLE here when it has goods to show.
			if(map.get(keyList.get(position*2))!=null)
			{
				holder.good_item_one.setVisibility(View.VISIBLE);
				imageLoader.displayImage("http://shop.example/"+map.get(keyList.get(position*2)).getGoods_thumb(), holder.item_goods_image,options);
				// The promotion price shows only when is_promote is "1" and the promotion price is
				// non-empty; otherwise the shop price shows. For example, is_promote "1" with
				// promotion price "" shows the shop price.
				if(map.get(keyList.get(position*2)).getIs_promote().equals("1"))
				{
					if(!map.get(keyList.get(position*2)).getPromote_price().equals(""))
					{
						holder.item_goods_price.setText(map.get(keyList.get(position*2)).getPromote_price());
					}
					else
					{
						holder.item_goods_price.setText(map.get(keyList.get(position*2)).getShop_price());
					}
				}
				else
				{
					holder.item_goods_price.setText(map.get(keyList.get(position*2)).getShop_price());
				}
				holder.item_goods_click.setText("点击量:"+map.get(keyList.get(position*2)).getClick_count());
				// The listener reads map and keyList at tap time through the captured row index
				// location, not at bind time. After updateGrid, the same row index can resolve to
				// different goods.
				holder.good_item_one.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FinalDb finalDb=FinalDb.create(context);
						// Each double quote in the id is doubled so the id can sit inside the
						// double-quoted literal. The goods is saved only when no stored record
						// matches, so repeated taps store it once.
						List<Goods> saved=finalDb.findAllByWhere(Goods.class, "goods_id=\""+String.valueOf(map.get(keyList.get(location*2)).getGoods_id()).replace("\"", "\"\"")+"\"");
						if(saved.size()==0)
							finalDb.save(map.get(keyList.get(location*2)));
						
						// The detail screen receives the goods_id under the extra "key".
						Intent intent=new Intent(context,ProductDetailActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("key", map.get(keyList.get(location*2)).getGoods_id());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
			}
			
			// The right-hand cell follows the same rules as the left one, using key index
			// position*2+1.
			if(map.get(keyList.get(position*2+1))!=null)
			{
				holder.good_item_two.setVisibility(View.VISIBLE);
				imageLoader.displayImage("http://shop.example/"+map.get(keyList.get(position*2+1)).getGoods_thumb(), holder.item_goods_image_2,options);
				if(map.get(keyList.get(position*2+1)).getIs_promote().equals("1"))
				{
					if(!map.get(keyList.get(position*2+1)).getPromote_price().equals(""))
					{

						holder.item_goods_price_2.setText(map.get(keyList.get(position*2+1)).getPromote_price());
					}
					else
					{
					
						holder.item_goods_price_2.setText(map.get(keyList.get(position*2+1)).getShop_price());
					}
				}
				else
				{
				
					holder.item_goods_price_2.setText(map.get(keyList.get(position*2+1)).getShop_price());
				}

				holder.item_goods_click_2.setText("点击量:"+map.get(keyList.get(position*2+1)).getClick_count());

				holder.good_item_two.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FinalDb finalDb=FinalDb.create(context);
						List<Goods> saved=finalDb.findAllByWhere(Goods.class, "goods_id=\""+String.valueOf(map.get(keyList.get(location*2+1)).getGoods_id()).replace("\"", "\"\"")+"\"");
						if(saved.size()==0)
							finalDb.save(map.get(keyList.get(location*2+1)));
						
						Intent intent=new Intent(context,ProductDetailActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("key", map.get(keyList.get(location*2+1)).getGoods_id());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
