/*
 * Lists saved goods, each row showing a thumbnail, a name and a price, with a right-hand area
 * whose width is set by the caller. The caller supplies both the key-to-goods map and keyList, and
 * list positions index keyList to find map keys. A tap on the right-hand area passes the view and
 * position to the listener registered through setOnRightItemClickListener. The row count comes
 * from the map size, so the map and keyList need the same number of entries.
 */
package com.bradano.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.dianshang.R;
import com.bradano.entity.Collect;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectAdapter extends BaseAdapter{
	@SuppressLint("UseSparseArrays")
	Map<Integer,Collect>map = new HashMap<Integer, Collect>();
	Context context;
	/**
	 * Stores the caller's list reference, not a copy, so the caller's changes to the list show up
	 * here.
	 */
	List<Integer> keyList = new ArrayList<Integer>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();  
	/**
	 * Width given to each row's right-hand area.
	 */
	int mRightWidth = 0;
	 
    /**
     * Null until a listener is registered, and right-area taps do nothing while it is null.
     */
    private onRightItemClickListener mListener = null;
 
    /**
     * 删除监听接口
     */
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }
	public CollectAdapter(Context context,Map<Integer,Collect>map,int mRightWidth,List<Integer> keyList)
	{
		this.context = context;
		this.map = map;
		this.mRightWidth = mRightWidth;
		this.keyList = keyList;
	}
	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the saved goods entry for this position.
		return map.get(keyList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	static class Holder
	{
		LinearLayout collect_left;
		RelativeLayout collect_right;
		ImageView goods_image;
		TextView goods_name;
		TextView goods_price;
		TextView goods_click;
		ImageView goods_is_promote;
		ImageView goods_is_shipping;
		ImageView goods_is_favor;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder ;
    	if(convertView==null)
    	{
    		convertView = LayoutInflater.from(context).inflate(R.layout.item_collect, null);
    		holder = new Holder();  
    		holder.collect_left = (LinearLayout) convertView.findViewById(R.id.collect_left);
    		holder.collect_right = (RelativeLayout) convertView.findViewById(R.id.collect_right);
    		holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
    		holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
    		holder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
    		holder.goods_click = (TextView) convertView.findViewById(R.id.goods_click);
    		holder.goods_is_promote = (ImageView) convertView.findViewById(R.id.goods_is_promote);
    		holder.goods_is_shipping = (ImageView) convertView.findViewById(R.id.goods_is_shipping);
    		holder.goods_is_favor = (ImageView) convertView.findViewById(R.id.goods_is_favor);
    		convertView.setTag(holder);  
		}else{
			holder = (Holder) convertView.getTag();  
		}
		// 设置右侧删除区域的宽度为mRightWidth，高度填满父布局
    		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(  
    				mRightWidth, ViewGroup.LayoutParams.FILL_PARENT);  
    		// Resized on every bind, so recycled views also get the current width.
    		holder.collect_right.setLayoutParams(lp2);
    		// Builds the thumbnail URL from a fixed host plus the goods' thumbnail path.
    		imageLoader.displayImage("http://shop.example/"+map.get(keyList.get(position)).getGoods_thumb(),holder.goods_image,UILApplication.options);
        	holder.goods_name.setText(map.get(keyList.get(position)).getGoods_name());
        	holder.goods_price.setText(map.get(keyList.get(position)).getShop_price());
        	// A new listener is set on every bind, so a recycled row reports its current position
        	// rather than an old one.
        	holder.collect_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// 这里实现的删除监听
						mListener.onRightItemClick(v, position);
					}
				}
			});
		return convertView;
	} 
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }
}
