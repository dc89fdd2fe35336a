/*
 * Builds list rows for Banner entries, each showing the ad_code image through the shared
 * ImageLoader options and the ad_name beneath it. A Holder tagged on each row keeps its two views,
 * so recycled rows are rebound without lookups. getItem returns the Banner for the screen's tap
 * handling.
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
import com.bradano.entity.Banner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The goods of a promotion page, each an ad image (ad_code) with its name; the screen handles
 * taps.
 */
public class SpecialAdapter extends BaseAdapter {
	Context context;
	List<Banner> mList;

	public SpecialAdapter(Context context, List<Banner> mList) {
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

	/**
	 * Stored on the row with setTag when the row is first inflated and read back from recycled
	 * rows.
	 */
	static class Holder {
		ImageView item_special_image;
		TextView item_special_name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_special, null);
			holder = new Holder();
			holder.item_special_image = (ImageView) convertView.findViewById(R.id.item_special_image);
			holder.item_special_name = (TextView) convertView.findViewById(R.id.item_special_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Called on every bind, recycled row or not, so the row's ImageView is pointed at this
		// row's ad_code.
		ImageLoader.getInstance().displayImage("http://shop.example/" + mList.get(position).getAd_code(), holder.item_special_image, UILApplication.options);
		holder.item_special_name.setText(mList.get(position).getAd_name());
		return convertView;
	}
}
