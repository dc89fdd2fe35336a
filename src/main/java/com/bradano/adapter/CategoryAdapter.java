/*
 * Shows categories three to a row, reading them from a map whose keys start at 1, so row p shows
 * keys 3p+1, 3p+2 and 3p+3. Tapping a cell calls check(), which opens or toggles that row's
 * sub-grid and closes every other grid it knows of. The listener then fills the grid with the
 * names of the tapped category's children, and tapping a child starts CategoryDetailActivity with
 * the child's title and id. The grids and markers lists and the history key are state shared by
 * every row. check() must run before the listener sets the marker, because check() hides every
 * marker.
 */
package com.bradano.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.dianshang.CategoryDetailActivity;
import com.bradano.dianshang.R;
import com.bradano.entity.Category;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//每行显示三个分类
public class CategoryAdapter extends BaseAdapter{  
 @SuppressLint("UseSparseArrays")
Map<Integer,Category> map = new HashMap<Integer, Category>();;  
 /**
  * Holds one sub-grid per inflated row view. A recycled view is never added again, so the list
  * grows only with the number of distinct row views.
  */
 List<GridView>grids = new ArrayList<GridView>();
 /**
  * Holds three bottom markers per inflated row view, in cell order.
  */
 List<ImageView>markers = new ArrayList<ImageView>();
 /**
  * Key of the cell clicked last. It starts at 0, and no cell key is below 1, so the first click on
  * any cell opens its grid.
  */
 int history = 0;
 protected ImageLoader imageLoader = ImageLoader.getInstance();
 Context context;
 
	public CategoryAdapter(Context context,Map<Integer,Category> map) 
	{
		this.context = context;
		this.map = map;
		
	}
	@Override
	public int getCount() {
		// Rounds up to whole rows. For example, 7 entries give 7/3+1 = 3 rows, 6 entries give 2
		// rows, and an empty map gives 0 rows. The count comes from the number of entries, not
		// from the highest key.
		if(map.size()%3==0)
		{
			return map.size()/3;
		}
		else
		{
			return map.size()/3+1;
		}
	}
	@Override
	public Object getItem(int position) {
		// Looks the map up with the row position itself as the key, while getView reads keys 3p+1
		// to 3p+3.
		return map.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches one row's three cell containers, their image and text views, the row's shared
	 * sub-grid and one bottom marker per cell. This avoids calling findViewById again when the
	 * view is recycled.
	 */
	class Holder
	{
		View category_1;
		View category_2;
		View category_3;
		ImageView category_image;
		TextView category_text;
		ImageView category_image2;
		TextView category_text2;
		ImageView category_image3;
		TextView category_text3;
		GridView category_gridview2;
		ImageView category_bottom1;
		ImageView category_bottom2;
		ImageView category_bottom3;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder ;
    	if(convertView==null)
    	{
    		// Inflates with no parent, so the list supplies the layout params when it attaches the
    		// row.
    		convertView = LayoutInflater.from(context).inflate(R.layout.item_category, null);
    		holder = new Holder();  
    		holder.category_1 = convertView.findViewById(R.id.category_1);
    		holder.category_2 = convertView.findViewById(R.id.category_2);
    		holder.category_3 = convertView.findViewById(R.id.category_3);
    		holder.category_image = (ImageView) convertView.findViewById(R.id.category_image);
    		holder.category_text = (TextView) convertView.findViewById(R.id.category_text);
    		holder.category_image2 = (ImageView) convertView.findViewById(R.id.category_image2);
    		holder.category_text2 = (TextView) convertView.findViewById(R.id.category_text2);
    		holder.category_image3 = (ImageView) convertView.findViewById(R.id.category_image3);
    		holder.category_text3 = (TextView) convertView.findViewById(R.id.category_text3);
    		holder.category_gridview2 = (GridView) convertView.findViewById(R.id.category_gridview2);
    		holder.category_bottom1 = (ImageView) convertView.findViewById(R.id.category_bottom1);
    		holder.category_bottom2 = (ImageView) convertView.findViewById(R.id.category_bottom2);
    		holder.category_bottom3 = (ImageView) convertView.findViewById(R.id.category_bottom3);
    		convertView.setTag(holder);
    		// Each row view joins these lists once, when it is created, so check() can reach
    		// every grid and marker.
    		grids.add(holder.category_gridview2);
    		markers.add(holder.category_bottom1);
    		markers.add(holder.category_bottom2);
    		markers.add(holder.category_bottom3);
		}else{
			// A recycled view keeps its grid's visibility and adapter from its last row until
			// check() or a click changes them.
			holder = (Holder) convertView.getTag();  
		}
    	// 2*position+position+1 is 3p+1; row 2 therefore shows keys 7, 8 and 9. A missing key
    	// hides that cell.
    	if(map.get(2*position+position+1)!=null)
    	{
    		 // Builds the image URL from a fixed host plus the category's image path and uses the
    		 // app-wide display options.
    		 imageLoader.displayImage("http://shop.example/"+map.get(2*position+position+1).getCat_img(),holder.category_image,UILApplication.options);
        	 holder.category_text.setText(map.get(2*position+position+1).getName());
        	 holder.category_1.setVisibility(View.VISIBLE);
    	}else{
    		holder.category_1.setVisibility(View.INVISIBLE);
    	}
    	if(map.get(2*position+position+2)!=null)
    	{
    		imageLoader.displayImage("http://shop.example/"+map.get(2*position+position+2).getCat_img(),holder.category_image2,UILApplication.options);
       	 	holder.category_text2.setText(map.get(2*position+position+2).getName());
       	 	holder.category_2.setVisibility(View.VISIBLE);
    	}else{
    		holder.category_2.setVisibility(View.INVISIBLE);
    	}
    	if(map.get(2*position+position+3)!=null)
    	{
    		imageLoader.displayImage("http://shop.example/"+map.get(2*position+position+3).getCat_img(),holder.category_image3,UILApplication.options);
       	 	holder.category_text3.setText(map.get(2*position+position+3).getName());
       	 	holder.category_3.setVisibility(View.VISIBLE);
    	}else{
    		holder.category_3.setVisibility(View.INVISIBLE);
    	}
		// A new listener is attached on every bind, so the position it captures always belongs to
		// the row now shown. The holder is final so the listener can reach it.
		holder.category_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check(holder.category_gridview2,position+position*2+1);
				// The tapped cell's children come from getCat_id() as a key-to-category map. This
				// line throws if the key has no entry, but a hidden cell can't normally be tapped.
				final Map<Integer,Category> map2 = map.get(position+position*2+1).getCat_id();
   	    		List<String>mapValue = new ArrayList<String>();
   	    		final List<Integer>mapKey = new ArrayList<Integer>();
   	    	 	// Keys and names are taken in two passes over the same unchanged map. Both passes
   	    	 	// visit the entries in the same order, so index i in mapKey and index i in
   	    	 	// mapValue refer to the same child.
   	    	 	for (Integer key : map2.keySet()) {
   	    	 		mapKey.add(key);
				}
   	    	 	for (Category categoryIn : map2.values()) {
   	    	 		mapValue.add(categoryIn.getName());
				}
   	    	 	// check() has already hidden every bottom marker; this cell's marker shows while its
   	    	 	// grid is open.
   	    	 	if(holder.category_gridview2.getVisibility()==View.GONE)
   	    	 	{
   	    	 		holder.category_bottom1.setVisibility(View.GONE);
   	    	 	}
   	    	 	else{
   	    	 		holder.category_bottom1.setVisibility(View.VISIBLE);
   	    	 	}
   	    		// Each click builds a fresh adapter from the child names, replacing whatever the
   	    		// grid showed for another cell of this row.
   	    		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(context,R.layout.item_category_grid,mapValue);
   	    		holder.category_gridview2.setAdapter(mAdapter);
   	    		holder.category_gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int location, long arg3) {
						Intent intent = new Intent(context,CategoryDetailActivity.class);
						// The grid's click index is turned into a child key through mapKey, and
						// that key finds the child category.
						intent.putExtra("title", map2.get(mapKey.get(location)).getName());
						System.out.println(map2.get(mapKey.get(location)).getName());
						intent.putExtra("id",map2.get(mapKey.get(location)).getId());
						context.startActivity(intent);
					}
				});
   	    	 	
			}
		});
		holder.category_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This follows the same steps as the first cell for key 3p+2, with the second
				// bottom marker.
				check(holder.category_gridview2,position+position*2+2);
				// Reads the second cell's children. This line throws if key 3p+2 has no entry.
				final Map<Integer,Category> map2 = map.get(position+position*2+2).getCat_id();
   	    		List<String>mapValue = new ArrayList<String>();
   	    		final List<Integer>mapKey = new ArrayList<Integer>();
   	    	 	for (Integer key : map2.keySet()) {
   	    	 		mapKey.add(key);
				}
   	    	 	for (Category categoryIn : map2.values()) {
   	    	 		mapValue.add(categoryIn.getName());
				}
   	    	 	if(holder.category_gridview2.getVisibility()==View.GONE)
   	    	 	{
   	    	 		holder.category_bottom2.setVisibility(View.GONE);
   	    	 	}
   	    	 	else{
   	    	 		holder.category_bottom2.setVisibility(View.VISIBLE);
   	    	 	}
   	    		
   	    		// Replaces the grid's content with the second cell's child names.
   	    		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(context,R.layout.item_category_grid,mapValue);
   	    		holder.category_gridview2.setAdapter(mAdapter);
   	    		holder.category_gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int location, long arg3) {
						Intent intent = new Intent(context,CategoryDetailActivity.class);
						intent.putExtra("title", map2.get(mapKey.get(location)).getName());
						intent.putExtra("id",map2.get(mapKey.get(location)).getId());
						context.startActivity(intent);
					}
				});
			}
		});
		holder.category_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This follows the same steps as the first cell for key 3p+3, with the third
				// bottom marker.
				check(holder.category_gridview2,position+position*2+3);
				// Reads the third cell's children. This line throws if key 3p+3 has no entry.
				final Map<Integer,Category> map2 = map.get(position+position*2+3).getCat_id();
   	    		List<String>mapValue = new ArrayList<String>();
   	    		final List<Integer>mapKey = new ArrayList<Integer>();
   	    	 	for (Integer key : map2.keySet()) {
   	    	 		mapKey.add(key);
				}
   	    	 	for (Category categoryIn : map2.values()) {
   	    	 		mapValue.add(categoryIn.getName());
				}
   	    	 	if(holder.category_gridview2.getVisibility()==View.GONE)
   	    	 	{
   	    	 		holder.category_bottom3.setVisibility(View.GONE);
   	    	 	}
   	    	 	else{
   	    	 		holder.category_bottom3.setVisibility(View.VISIBLE);
   	    	 	}
   	    		
   	    		// Replaces the grid's content with the third cell's child names.
   	    		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(context,R.layout.item_category_grid,mapValue);
   	    		holder.category_gridview2.setAdapter(mAdapter);
   	    		holder.category_gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int location, long arg3) {
						Intent intent = new Intent(context,CategoryDetailActivity.class);
						intent.putExtra("title", map2.get(mapKey.get(location)).getName());
						intent.putExtra("id",map2.get(mapKey.get(location)).getId());
						context.startActivity(intent);
					}
				});
			}
		});
		return convertView;  
	}
	
	//显示被点击行的子分类列表，再次点击同一分类时切换显示状态，其他行隐藏
	private void check(GridView grid,int location)
	{
		for (int i = 0; i < grids.size(); i++) {
            if (grids.get(i) == grid) {
            	if(location==history)
            	{
            		if(grid.getVisibility()==View.GONE)
            		{
            			grid.setVisibility(View.VISIBLE);
            		}
            		else
            		{
            			grid.setVisibility(View.GONE);
            		}
            	}
            	else
            	{
            		grid.setVisibility(View.VISIBLE);
            	}
            }else{
                grids.get(i).setVisibility(View.GONE);
            }  
        }  
		// Stored after the loop, so the toggle test above compares against the previous click.
		history = location;
		// Every marker is hidden here; the caller then shows the clicked cell's marker if its grid
		// is open.
		for (ImageView marker : markers) {
			marker.setVisibility(View.GONE);
		}
	}
	
	
}
