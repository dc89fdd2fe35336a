/*
 * Shows promotional products for one category passed in by the caller. onCreate reads "title" and
 * "id" from the intent extras; with no extras or no id, nothing is fetched. getData queries the
 * search endpoint with that category and "promotion", and Gson turns the JSON reply into a map
 * keyed by integer ids. keyList records those keys in the map's iteration order, so a list
 * position can be turned back into a product whose goods id opens the product detail screen.
 */
package com.bradano.dianshang;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.LimitListAdapter;
import com.bradano.entity.Limit_Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 限量抢购
 * 
 */
public class LimitActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent" ,id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent",id = R.id.right)
	TextView right;
	
	@ViewInject(id = R.id.limit_listview,itemClick = "listItemClick")
	ListView mListview;

	LimitListAdapter mAdapter;
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, Limit_Product> map = new HashMap<Integer, Limit_Product>();
	List<Integer> keyList = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.limit_detail);
		right.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			String title = bundle.getString("title");
			topText.setText(title);
			String id = bundle.getString("id");
			if(id != null)
			{
				// Without an id the list keeps no adapter and stays empty.
				getData(id);
			}
		}
	}

	public void listItemClick(AdapterView<?> lisView,View view,int position,long arg3) {

		Bundle bundle = new Bundle();
		System.out.println(position);
		// keyList.get(position) gives the integer key of the tapped row, which is then looked up
		// in map.
		bundle.putString("key", map.get(keyList.get(position)).getGoods_id());
		openActivity(ProductDetailActivity.class, bundle);

	}
	
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
		default:
			break;
		}
	}

	private void getData(String id) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5 * 1000);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("category", id);
		ajaxParams.put("intro", "promotion");
		finalHttp.get("http://mall-api.example/search.php", ajaxParams,new AjaxCallBack<Object>() {

			Dialog dialog = null;

			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(LimitActivity.this,
						getString(R.string.loading));
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				System.out.println(t.toString());
				super.onSuccess(t);
				dialog.dismiss();
				// A literal "null" body is treated as no results; parsing is skipped and the list
				// stays as it was.
				if (!t.toString().equals("null")) {
					try {
						Gson gson = new GsonBuilder()
								.setDateFormat("yyyy-MM-dd hh:mm:ss")
								.create();
						// The whole reply is the map: each top-level member name must parse as an
						// integer, otherwise Gson throws and the catch keeps the previous map.
						JsonObject jsonObject = new JsonParser().parse(
								t.toString()).getAsJsonObject();
						map = gson.fromJson(
								jsonObject.toString(),
								new TypeToken<HashMap<Integer, Limit_Product>>() {
								}.getType());
						if (map.size() > 0) {
							for (Integer key : map.keySet()) {
								keyList.add(key);
							}
							mAdapter = new LimitListAdapter(
									LimitActivity.this,map);
							mListview.setAdapter(mAdapter);
						} else {
							// An empty object clears the adapter so no earlier rows remain
							// visible.
							mListview.setAdapter(null);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				// On a network failure only a toast is shown.
				showToast(LimitActivity.this,
						getString(R.string.net_error));
			}
		});
	}

}
