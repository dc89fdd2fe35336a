/*
 * Lists limited-time promotion categories from Index items. Each item_limit row shows the promote
 * image, the category name and the promote advert text, and rows are reused through a Holder in
 * the view tag.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.dianshang.R;
import com.bradano.entity.Index;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LimitAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this initial list with the caller's list by reference.
	 */
	List<Index> mList = new ArrayList<Index>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	Context context;

	public LimitAdapter(Context context, List<Index> mList) {
		super();
		this.context = context;
		this.mList = mList;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when nothing is recycled; otherwise the cached Holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_limit, null);
			holder = new Holder();
			holder.item_limit_image = (ImageView) convertView
					.findViewById(R.id.item_limit_image);
			holder.item_limit_title = (TextView) convertView
					.findViewById(R.id.item_limit_title);
			holder.item_limit_content = (TextView) convertView
					.findViewById(R.id.item_limit_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The full URL, made of the fixed host prefix and the images_promote path, is compared
		// with the image view's tag, and the load is skipped when they are equal. Otherwise the
		// image loads with the shared UILApplication options. HomeAdapter instead compares the
		// bare path.
		if(!("http://shop.example/"+mList.get(position).getImages_promote()).equals(holder.item_limit_image.getTag())){
			imageLoader.displayImage("http://shop.example/"+ mList.get(position).getImages_promote(), holder.item_limit_image,UILApplication.options);
		}
		// The title and content text are set on every bind, so a recycled row always shows the
		// current item's category name and advert text.
		holder.item_limit_title.setText(mList.get(position).getCat_name());
		holder.item_limit_content.setText(mList.get(position).getAdvertise_promote());
		return convertView;
	}
	static class Holder {
		ImageView item_limit_image;
		TextView item_limit_title;
		TextView item_limit_content;
	}
}
