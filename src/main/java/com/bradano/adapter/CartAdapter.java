/*
 * Lists cart items with image, name, price, quantity and attributes, and keeps each item's check
 * flag in step with its row checkbox. mRightWidth does two jobs: it sets the width of the
 * right-hand panel, and the value -1 hides the checkbox and sets no detail or quantity listeners.
 * Otherwise, tapping the left area opens ProductDetailActivity with the goods id under "key".
 * Tapping the quantity opens a NumberDialog that receives the item, this adapter and the three
 * summary TextViews given to the constructor. A right-panel click goes to the optional listener
 * with the row position.
 */
package com.bradano.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.dianshang.ProductDetailActivity;
import com.bradano.dianshang.R;
import com.bradano.entity.Cart;
import com.bradano.widget.NumberDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends BaseAdapter {

	List<Cart> mList = new ArrayList<Cart>();
	List<String> keyList = new ArrayList<String>();
	Context context;
	/**
	 * Width of each row's right panel; -1 also selects the mode without checkbox and click
	 * listeners.
	 */
	int mRightWidth = 0;
	/**
	 * These three summary views are not changed here; they are only passed on to each
	 * NumberDialog.
	 */
	TextView shop_cart_all_money;
	TextView shop_cart_check_number;
	TextView shop_cart_check_save;

	/**
	 * The shared ImageLoader instance loads each thumbnail into its ImageView without blocking the
	 * bind.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public CartAdapter(Context context, List<Cart> mList, int mRightWidth,
			TextView shop_cart_all_money, TextView shop_cart_check_number,
			TextView shop_cart_check_save) {
		super();
		this.context = context;
		this.mList = mList;
		this.mRightWidth = mRightWidth;
		this.shop_cart_all_money = shop_cart_all_money;
		this.shop_cart_check_number = shop_cart_check_number;
		this.shop_cart_check_save = shop_cart_check_save;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shop_cart, null);
			holder = new Holder();
			holder.cart_left = (FrameLayout) convertView
					.findViewById(R.id.cart_left);
			holder.cart_right = (RelativeLayout) convertView
					.findViewById(R.id.cart_right);
			holder.shop_cart_check = (CheckBox) convertView
					.findViewById(R.id.shop_cart_check);
			holder.shop_cart_image = (ImageView) convertView
					.findViewById(R.id.shop_cart_image);
			holder.shop_cart_notes = (TextView) convertView
					.findViewById(R.id.shop_cart_notes);
			holder.shop_cart_is_promote = (ImageView) convertView
					.findViewById(R.id.shop_cart_is_promote);
			holder.shop_cart_price = (TextView) convertView
					.findViewById(R.id.shop_cart_price);
			holder.shop_cart_number = (TextView) convertView
					.findViewById(R.id.shop_cart_number);
			holder.shop_cart_attr = (TextView) convertView
					.findViewById(R.id.shop_cart_attr);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// In the -1 mode the width -1 equals LayoutParams.MATCH_PARENT, so the right panel takes
		// the full row width.
		LayoutParams lp2 = new LayoutParams(mRightWidth,
				LayoutParams.MATCH_PARENT);
		holder.cart_right.setLayoutParams(lp2);
		// goods_thumb is appended to the fixed host, so it is expected as a relative path.
		imageLoader.displayImage(
				"http://shop.example/" + mList.get(position).getGoods_thumb(),
				holder.shop_cart_image);
		holder.shop_cart_notes.setText(mList.get(position).getGoods_name());
		if (mList.get(position).getIs_shipping().equals("1")) {
		}
		holder.shop_cart_price.setText(mList.get(position).getGoods_price());
		holder.shop_cart_number.setText(mList.get(position).getGoods_number());
		// A null attribute clears the text, so a recycled row does not show the previous item's
		// attributes.
		if (mList.get(position).getGoods_attr() != null)
			holder.shop_cart_attr.setText(mList.get(position).getGoods_attr());
		else
			holder.shop_cart_attr.setText("");
		// drop the listener of a recycled row so it does not update the old item
		holder.shop_cart_check.setOnCheckedChangeListener(null);
		// The box is set from the item's flag while no listener is attached, so setChecked cannot
		// write a stale value back into any item.
		if (mList.get(position).check == true) {
			holder.shop_cart_check.setChecked(true);
			mList.get(position).check = true;
		} else {
			holder.shop_cart_check.setChecked(false);
			mList.get(position).check = false;
		}
		holder.shop_cart_check
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The flag lives on the Cart item, so the selection survives scrolling and
						// recycling; no totals are recomputed here.
						if (isChecked) {
							mList.get(position).check = true;
						} else {
							mList.get(position).check = false;
						}

					}
				});
		// mRightWidth is the same for every row, so all rows of one adapter share a mode.
		if (mRightWidth == -1) {
			holder.shop_cart_check.setVisibility(View.GONE);
		} else {
			holder.shop_cart_check.setVisibility(View.VISIBLE);
			holder.cart_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ProductDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("key", mList.get(position).getGoods_id());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			holder.shop_cart_number.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The current quantity is parsed as the dialog's start value; a goods_number
					// that is not a plain integer throws NumberFormatException.
					NumberDialog dialog = new NumberDialog(context,
							mList.get(position), CartAdapter.this,
							shop_cart_all_money, shop_cart_check_number,
							shop_cart_check_save,
							Integer.parseInt(mList.get(position)
									.getGoods_number()));
					// The cast needs an Activity context, and the popup is centred over the view
					// with id shop_cart_main, which must exist in that activity.
					dialog.showAtLocation(((Activity) context)
							.findViewById(R.id.shop_cart_main), Gravity.CENTER,
							0, 0);
				}
			});
		}

		// Set in both modes, and with a new listener on each bind, so the position reported is the
		// row's current one.
		holder.cart_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a registered listener the click does nothing.
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Null until setOnRightItemClickListener is called.
	 */
	private onRightItemClickListener mListener = null;

	static class Holder {
		CheckBox shop_cart_check;
		ImageView shop_cart_image;
		TextView shop_cart_notes;
		ImageView shop_cart_is_promote;
		TextView shop_cart_price;
		TextView shop_cart_number;
		TextView shop_cart_attr;
		FrameLayout cart_left;
		RelativeLayout cart_right;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}
}
