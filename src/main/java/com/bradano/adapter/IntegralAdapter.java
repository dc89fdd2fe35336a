/*
 * Lists points history, one row per Integral showing description, time and a signed points amount,
 * with rows recycled through a Holder kept in the view tag.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradano.dianshang.R;
import com.bradano.entity.Integral;

import java.util.ArrayList;
import java.util.List;

public class IntegralAdapter extends BaseAdapter {
	List<Integral> mList = new ArrayList<Integral>();
	Context context;

	public IntegralAdapter(Context context, List<Integral> mList) {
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
					R.layout.item_integral, null);
			holder = new Holder();
			holder.item_integral_name = (TextView) convertView
					.findViewById(R.id.item_integral_name);
			holder.item_integral_time = (TextView) convertView
					.findViewById(R.id.item_integral_time);
			holder.item_integral_feng = (TextView) convertView
					.findViewById(R.id.item_integral_feng);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.item_integral_name.setText(mList.get(position).getChange_desc());
		holder.item_integral_time.setText(mList.get(position).getChange_time());
		// The points value is a string: if it already contains "-" it is shown as is, otherwise
		// "+" is prepended, and the points suffix is appended in both cases. For example, "-20"
		// becomes "-20分", "50" becomes "+50分" and "0" becomes "+0分".
		if(mList.get(position).getPay_points().contains("-")){
			holder.item_integral_feng.setText(mList.get(position).getPay_points()+"分");
		}else{
			holder.item_integral_feng.setText("+"+mList.get(position).getPay_points()+"分");
		}
		return convertView;
	}
	static class Holder {
		TextView item_integral_name;
		TextView item_integral_time;
		TextView item_integral_feng;
	}
}
