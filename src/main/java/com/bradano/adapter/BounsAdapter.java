/*
 * Renders each Bouns record as a row showing its name, amount, status, start and end dates and
 * minimum goods amount, with the background colour chosen by status. Each row has a right-hand
 * panel whose width is fixed by mRightWidth. A click on that panel goes to an optional listener,
 * together with the row position. The listener is read only at click time, so it may be registered
 * through setOnRightItemClickListener after the adapter is built.
 */
package com.bradano.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.dianshang.R;
import com.bradano.entity.Bouns;

import java.util.ArrayList;
import java.util.List;

public class BounsAdapter extends BaseAdapter {

	List<Bouns> list = new ArrayList<Bouns>();
	Context context;
	/**
	 * Width applied to every row's right panel on each bind; height always matches the parent.
	 */
	private int mRightWidth = 0;

	public BounsAdapter(Context context, int mRightWidth, List<Bouns> list) {
		super();
		this.context = context;
		this.list = list;
		this.mRightWidth = mRightWidth;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_bouns, null);
			holder = new Holder();
			holder.item_bouns_bg = (LinearLayout) convertView
					.findViewById(R.id.item_bouns_bg);
			holder.item_bouns_name = (TextView) convertView
					.findViewById(R.id.item_bouns_name);
			holder.item_bouns_money = (TextView) convertView
					.findViewById(R.id.item_bouns_money);
			holder.item_bouns_status = (TextView) convertView
					.findViewById(R.id.item_bouns_status);
			holder.item_use_startdate = (TextView) convertView
					.findViewById(R.id.item_use_startdate);
			holder.item_use_enddate = (TextView) convertView
					.findViewById(R.id.item_use_enddate);
			holder.item_bouns_limit = (TextView) convertView
					.findViewById(R.id.item_bouns_limit);
			holder.bouns_right = (RelativeLayout) convertView
					.findViewById(R.id.bouns_right);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		LayoutParams lp2 = new LayoutParams(mRightWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
		holder.bouns_right.setLayoutParams(lp2);
		// A fresh listener on each bind captures the current position, so a recycled row reports
		// the item it now shows.
		holder.bouns_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored until a listener is set.
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		holder.item_bouns_name.setText(list.get(position).getType_name());
		// The amount is shown as given, prefixed with the currency sign and not formatted.
		holder.item_bouns_money.setText("￥"
				+ list.get(position).getType_money());
		// Only a status equal to this exact text gets the red background; every other status is
		// grey. getStatus() must not be null.
		if (list.get(position).getStatus().equals("未使用")) {
			holder.item_bouns_bg.setBackgroundColor(Color.parseColor("#FF4630"));
		} else {
			holder.item_bouns_bg.setBackgroundColor(Color.parseColor("#999999"));
		}
		// The status text itself is also shown, so colour and label always come from the same
		// value.
		holder.item_bouns_status.setText(list.get(position).getStatus());
		holder.item_use_startdate.setText("开始:"
				+ list.get(position).getUse_startdate());
		holder.item_use_enddate.setText("结束:"
				+ list.get(position).getUse_enddate());
		holder.item_bouns_limit.setText("限制最低金额:"
				+ list.get(position).getMin_goods_amount());
		return convertView;
	}

	/**
	 * Null until setOnRightItemClickListener is called; set to null again to stop callbacks.
	 */
	private onRightItemClickListener mListener = null;

	static class Holder {
		TextView item_bouns_name;
		TextView item_bouns_money;
		TextView item_bouns_status;
		TextView item_use_startdate;
		TextView item_use_enddate;
		TextView item_bouns_limit;
		RelativeLayout bouns_right;
		LinearLayout item_bouns_bg;
	}

	/**
	 * Receives the clicked panel view and the row position; the position indexes the list passed
	 * to the constructor.
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}
}
