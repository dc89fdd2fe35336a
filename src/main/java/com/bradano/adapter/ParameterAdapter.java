/*
 * Shows product comments as rows: author avatar, name, formatted time, text and up to four
 * attached images. The constructor builds its own image options, which cache in memory and on disk
 * and honour EXIF orientation, and these are used for all five images. getView reuses rows through
 * a Holder tag and rebinds every field on each call, so nothing from a recycled comment stays
 * visible.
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
import com.bradano.entity.Comment;
import com.bradano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ParameterAdapter extends BaseAdapter {
	Context context;
	List<Comment> mList = new ArrayList<Comment>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor and shared by every image load in this adapter.
	 */
	DisplayImageOptions options;

	public ParameterAdapter(Context context, List<Comment> mList) {
		super();
		this.context = context;
		this.mList = mList;
		options= new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int location, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_parameter, null);
			holder = new Holder();
			holder.item_parameter_image_1 = (ImageView) view
					.findViewById(R.id.item_parameter_image_1);
			holder.item_parameter_image_2 = (ImageView) view
					.findViewById(R.id.item_parameter_image_2);
			holder.item_parameter_image_3 = (ImageView) view
					.findViewById(R.id.item_parameter_image_3);
			holder.item_parameter_image_4 = (ImageView) view
					.findViewById(R.id.item_parameter_image_4);
			
			holder.item_comment_head = (ImageView) view
					.findViewById(R.id.item_comment_head);
			holder.item_comment_name = (TextView) view
					.findViewById(R.id.item_comment_name);
			holder.item_comment_time = (TextView) view
					.findViewById(R.id.item_comment_time);
			holder.item_comment_content = (TextView) view
					.findViewById(R.id.item_comment_content);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// getMsg_time() holds seconds and is multiplied by 1000 for milliseconds, so "1500"
		// becomes 1500000. If parsing fails, the time text is left empty.
		holder.item_comment_time.setText("");
		try {
			holder.item_comment_time.setText(Utils.getStringFromLong(Long.parseLong(mList.get(location).getMsg_time())*1000));
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.item_comment_content.setText(mList.get(location).getMsg_content());
		// The avatar is loaded for every row by joining the head path to the fixed host prefix.
		imageLoader.displayImage("http://shop.example/"+
				mList.get(location).getHead(),holder.item_comment_head, options);
		holder.item_comment_name.setText(mList.get(location).getUser_name());
		
		// Each of the four image slots is shown only when its path is non-empty. Empty slots
		// become INVISIBLE rather than GONE, so they keep their space and the row layout is the
		// same whatever the number of images. Each branch sets visibility, so a recycled row does
		// not show a slot from an earlier comment.
		if(!mList.get(location).getThumb_img().equals("")){
			holder.item_parameter_image_1.setVisibility(View.VISIBLE);
			imageLoader.displayImage("http://shop.example/"+
					mList.get(location).getThumb_img(),holder.item_parameter_image_1, options);
		}else{
			holder.item_parameter_image_1.setVisibility(View.INVISIBLE);
		}
		if(!mList.get(location).getThumb_img2().equals("")){
			holder.item_parameter_image_2.setVisibility(View.VISIBLE);
			imageLoader.displayImage("http://shop.example/"+
					mList.get(location).getThumb_img2(),holder.item_parameter_image_2, options);
		}else{
			holder.item_parameter_image_2.setVisibility(View.INVISIBLE);
		}
		if(!mList.get(location).getThumb_img3().equals("")){
			holder.item_parameter_image_3.setVisibility(View.VISIBLE);
			imageLoader.displayImage("http://shop.example/"+
					mList.get(location).getThumb_img3(),holder.item_parameter_image_3, options);
		}else{
			holder.item_parameter_image_3.setVisibility(View.INVISIBLE);
		}
		if(!mList.get(location).getThumb_img4().equals("")){
			holder.item_parameter_image_4.setVisibility(View.VISIBLE);
			imageLoader.displayImage("http://shop.example/"+
					mList.get(location).getThumb_img4(),holder.item_parameter_image_4, options);
		}else{
			holder.item_parameter_image_4.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	/**
	 * Caches the five images and three texts looked up at inflation.
	 */
	static class Holder {
		ImageView item_parameter_image_1,item_parameter_image_2,item_parameter_image_3,
					item_parameter_image_4,item_comment_head;
		TextView item_comment_time,item_comment_content,item_comment_name;
	}

}
