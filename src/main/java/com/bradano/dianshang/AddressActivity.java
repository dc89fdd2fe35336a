/*
 * Fetches the user's address list with the stored user id and token and shows it through an
 * AddressAdapter, or an empty hint when there are none. The "flag" extra switches the title and
 * the adapter between picking an address and managing them. Both the add button and a row tap open
 * NewAddressActivity for a result, passing the current count and, for a row, that Address; result
 * code 1 reloads. Each load replaces mList and sets a new adapter.
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.AddressAdapter;
import com.bradano.entity.Address;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 收货地址：列出用户的地址。"flag"为true时是选择模式，行内的勾选框由AddressAdapter
 * 以setResult(1, "address")交回地址；点一行修改，"新增"添加，NewAddressActivity返回1时重新加载。
 */
public class AddressActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.address_listview, itemClick = "listItemClick")
	ListView address_listview;
	@ViewInject(id = R.id.address_empty)
	TextView address_empty;

	List<Address> mList = new ArrayList<Address>();
	/**
	 * Read once in onCreate and handed to every AddressAdapter built later.
	 */
	boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		flag = getIntent().getBooleanExtra("flag", false);
		topText.setText(flag ? "选择收货地址" : "收货地址管理");
		right.setVisibility(View.VISIBLE);
		right.setText("新增");
		getData();
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right: {
			Bundle bundle = new Bundle();
			// Only the current count goes along; no "address" extra is put, which is how this path
			// differs from a row tap.
			bundle.putInt("number", mList.size());
			openActivityForResult(NewAddressActivity.class, 0, bundle);
		}
			break;
		default:
			break;
		}
	}

	public void listItemClick(AdapterView<?> listView, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// position indexes mList, which matches the adapter's rows because both are set together
		// in onSuccess.
		bundle.putSerializable("address", mList.get(position));
		bundle.putInt("number", mList.size());
		openActivityForResult(NewAddressActivity.class, 0, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 reloads; going back or any other code leaves the list as it is.
		if (resultCode == 1) {
			getData();
		}
	}

	private void getData() {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("act", "address_list");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		finalHttp.get("https://api.example/user.php", params, new AjaxCallBack<Object>() {
			// Created in onStart and closed in both onSuccess and onFailure, so the loading dialog
			// spans one request.
			Dialog dialog = null;

			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(AddressActivity.this, getString(R.string.loading));
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				// An empty body returns early and leaves the previous list and adapter in place.
				if (t.toString().equals("")) {
					return;
				}
				try {
					JsonObject json = new JsonParser().parse(t.toString()).getAsJsonObject();
					if (json.has("address_list")) {
						// The TypeToken makes Gson build Address objects instead of generic maps.
						mList = new Gson().fromJson(json.get("address_list"),
								new TypeToken<List<Address>>() {
								}.getType());
					} else {
						// Without address_list the list is cleared, so the empty hint shows; a
						// server "error" message, if present, is toasted.
						mList = new ArrayList<Address>();
						if (json.has("error")) {
							showToast(AddressActivity.this, json.get("error").getAsString());
						}
					}
					// A fresh adapter is set on each load, carrying flag so its check boxes act in
					// pick mode.
					address_listview.setAdapter(new AddressAdapter(AddressActivity.this, mList, flag,
							null, preferences, null));
					address_empty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					// Malformed JSON or an unexpected shape is only logged; the screen keeps what
					// it showed before.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(AddressActivity.this, getString(R.string.net_error));
			}
		});
	}
}
