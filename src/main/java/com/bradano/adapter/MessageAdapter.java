/*
 * Binds each Message to a row with title, content and a formatted time, plus a right-hand delete
 * area whose width comes from the caller. A tap on that area goes to the registered
 * onRightItemClickListener with the row position; with none registered the tap is ignored. The
 * list is the caller's own and read on every call, so changes to it show after
 * notifyDataSetChanged.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.dianshang.R;
import com.bradano.entity.Message;
import com.bradano.utils.Utils;

import java.util.List;

/**
 * The user's messages (title, time, content), each with a right-side delete area whose width is
 * supplied by the caller.
 */
public class MessageAdapter extends BaseAdapter {
	Context context;
	List<Message> mList;
	/**
	 * In pixels, as LayoutParams take it.
	 */
	int mRightWidth = 0;

	/**
	 * Read at click time, so a listener set after rows are built still receives their taps.
	 */
	private onRightItemClickListener mListener = null;

	/**
	 * 删除监听接口
	 */
	public interface onRightItemClickListener {
		/**
		 * position is the row's index in the list as of the row's last bind.
		 */
		void onRightItemClick(View v, int position);
	}

	public MessageAdapter(Context context, List<Message> mList, int mRightWidth) {
		this.context = context;
		this.mList = mList;
		this.mRightWidth = mRightWidth;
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

	static class Holder {
		RelativeLayout message_right;
		TextView message_title;
		TextView message_time;
		TextView message_content;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
			holder = new Holder();
			holder.message_right = (RelativeLayout) convertView.findViewById(R.id.message_right);
			holder.message_title = (TextView) convertView.findViewById(R.id.message_title);
			holder.message_time = (TextView) convertView.findViewById(R.id.message_time);
			holder.message_content = (TextView) convertView.findViewById(R.id.message_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 设置右侧删除区域的宽度为mRightWidth，高度填满父布局
		holder.message_right.setLayoutParams(new LinearLayout.LayoutParams(mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		Message message = mList.get(position);
		holder.message_title.setText(message.getMsg_title());
		holder.message_content.setText(message.getMsg_content());
		// msg_time is in seconds
		try {
			// Example: a msg_time of "120" seconds becomes 120000 ms before formatting. A null or
			// non-numeric value throws and the catch shows an empty time, which also keeps a
			// recycled row from showing the previous message's time.
			holder.message_time.setText(Utils.getStringFromLong(Long.parseLong(message.getMsg_time()) * 1000));
		} catch (Exception e) {
			holder.message_time.setText("");
		}
		// A new listener on each bind replaces the old one, so a recycled row reports its current
		// position, captured through the final parameter.
		holder.message_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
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
