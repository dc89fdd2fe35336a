/*
 * Lists saved delivery addresses, with the default address highlighted. When selection mode is on,
 * the user picks an address by ticking its checkbox. If shipping_ids is null, or equals the
 * address's city, the address goes back to the calling activity as a Serializable "address" extra
 * with result code 1, and the activity finishes. Otherwise CheckAdress sends a GET request with
 * the stored user id and token, the address id and goods_id, and shows a loading dialog until the
 * request returns. The dialog field is shared by that request's callbacks.
 */
package com.bradano.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.bradano.dianshang.BaseActivity;
import com.bradano.dianshang.R;
import com.bradano.entity.Address;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AddressAdapter extends BaseAdapter {

	List<Address> mList = new ArrayList<Address>();
	Activity context;
	/**
	 * When true, each row's checkbox is shown so an address can be picked; when false, the
	 * checkboxes are gone and rows only display.
	 */
	boolean flag = false;
	/**
	 * Compared for equality with each picked address's getCity(); null skips the comparison, so
	 * any pick returns at once.
	 */
	String shipping_ids = null;
	private SharedPreferences preferences;
	private Dialog dialog;
	/**
	 * Sent as the "id" parameter of the request made in CheckAdress.
	 */
	String goods_id = null;

	public AddressAdapter(Activity context, List<Address> mList, boolean flag,
			String shipping_ids, SharedPreferences preferences, String goods_id) {
		super();
		this.context = context;
		this.mList = mList;
		this.flag = flag;
		this.shipping_ids = shipping_ids;
		this.goods_id = goods_id;
		this.preferences = preferences;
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

		// The id is just the position, so ids change whenever mList is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int location = position;
		Holder holder = null;
		// A new row is inflated only when there is no recycled view; the Holder caches the
		// findViewById lookups in the view's tag for later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_address, null);
			holder = new Holder();
			holder.address_name = (TextView) convertView
					.findViewById(R.id.address_name);
			holder.address_phone = (TextView) convertView
					.findViewById(R.id.address_phone);
			holder.address_detail = (TextView) convertView
					.findViewById(R.id.address_detail);
			holder.item_address_view = convertView
					.findViewById(R.id.item_address_view);
			holder.item_address_check = (CheckBox) convertView
					.findViewById(R.id.item_address_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both branches set all four colours, so a recycled row never keeps the previous address's
		// scheme. getIs_default() must not be null, since equals is called on it.
		if (mList.get(position).getIs_default().equals("1")) {
			holder.address_name.setTextColor(Color.parseColor("#ffffff"));
			holder.address_phone.setTextColor(Color.parseColor("#ffffff"));
			holder.address_detail.setTextColor(Color.parseColor("#ffffff"));
			holder.item_address_view.setBackgroundColor(Color
					.parseColor("#5D6B85"));
		} else {
			holder.address_name.setTextColor(Color.parseColor("#000000"));
			holder.address_phone.setTextColor(Color.parseColor("#ABABAB"));
			holder.address_detail.setTextColor(Color.parseColor("#ABABAB"));
			holder.item_address_view.setBackgroundColor(Color
					.parseColor("#ffffff"));
		}
		// Visibility is set on every bind because a recycled row may come from either state.
		if (flag == true) {
			holder.item_address_check.setVisibility(View.VISIBLE);
		} else {
			holder.item_address_check.setVisibility(View.GONE);
		}
		// A new listener replaces the old one on every bind, so a recycled row acts on its current
		// position. The old listener is dropped and the box unchecked first, so a recycled row
		// keeps no check of an earlier address.
		holder.item_address_check.setOnCheckedChangeListener(null);
		holder.item_address_check.setChecked(false);
		holder.item_address_check
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only a tick acts; unticking does nothing.
						if (isChecked) {
							if (shipping_ids != null) {
								// Exact string match, e.g. city "12" against shipping_ids "12"
								// returns the address, while "13" goes to the server check
								// instead.
								if (mList.get(location).getCity()
										.equals(shipping_ids)) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("address",
											mList.get(location));
									intent.putExtras(bundle);
									// The caller receives result code 1 and reads the address from
									// the "address" extra.
									context.setResult(1, intent);
									context.finish();
								} else {
									// The activity stays open here, and the tick stays on until
									// the row is rebound.
									CheckAdress(location);
								}
							} else {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("address",
										mList.get(location));
								intent.putExtras(bundle);
								context.setResult(1, intent);
								context.finish();
							}

						}
					}
				});
		holder.address_name.setText(mList.get(position).getConsignee());
		holder.address_phone.setText(mList.get(position).getTel());
		// The four parts are joined with no separator.
		holder.address_detail.setText(mList.get(position).getProvince_name()
				+ mList.get(position).getCity_name()
				+ mList.get(position).getDistrict_name()
				+ mList.get(position).getAddress());
		return convertView;
	}

	static class Holder {
		TextView address_name;
		TextView address_phone;
		TextView address_detail;
		View item_address_view;
		CheckBox item_address_check;
	}

	private void CheckAdress(int postion) {
		// A new FinalHttp client is made on each call, with a 5000 ms timeout.
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("act", "view");
		// Missing preferences fall back to empty strings, so the request is still sent.
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		params.put("address_id", mList.get(postion).getAddress_id());
		params.put("id", goods_id);
		finalHttp.get("https://shop.example/app_get_exchange.php", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is kept in a field so onSuccess and onFailure can dismiss the
						// one shown here.
						dialog = BaseActivity.createLoadingDialog(context, "");
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// On success the response is only logged and the dialog closed; the list
						// and activity are left as they are.
						Log.i("response", "T:" + t.toString());
						dialog.dismiss();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
					}
				});
	}
}
