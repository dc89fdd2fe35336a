/*
 * Fetches the exchangeable goods list over HTTP and shows it in a ListView, or an empty-state view
 * when nothing comes back. getData runs once from onCreate. Its callback replaces map with the
 * parsed "goods" object and copies the map's keys into keyList in iteration order. listItemClick
 * relies on that pairing of list position and keyList index to pass the tapped goods id on to the
 * detail screen.
 */
package com.bradano.dianshang;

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
import com.bradano.adapter.IntegralListAdapter;
import com.bradano.entity.Goods;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 我的积分
 *
 */
public class IntegralListActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent" ,id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent",id = R.id.right)
	TextView right;
	
	@ViewInject(id = R.id.integral_listview,itemClick = "listItemClick")
	ListView integral_listview;
	@ViewInject(id = R.id.integral_view)
	View integral_view;

	IntegralListAdapter mAdapter;
	FinalDb finalDb;
	/**
	 * Starts as an empty LinkedHashMap; after a successful fetch it is replaced by the map Gson
	 * creates from the reply.
	 */
	Map<String, Goods> map = new LinkedHashMap<String, Goods>();
	/**
	 * Keys in map iteration order, so row n in the list is looked up as map.get(keyList.get(n)).
	 */
	List<String> keyList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_list);
		topText.setText("积分列表");
		right.setVisibility(View.GONE);
		getData();
	}
	
	public void listItemClick(AdapterView<?> lisView,View view,int position,long arg3) {
		Bundle bundle = new Bundle();
		// The map has no positional access, so the position goes through keyList first; the list
		// has no adapter, and so no rows to tap, until data has loaded.
		bundle.putString("key", map.get(keyList.get(position)).getGoods_id());
		openActivity(IntegralDetailActivity.class, bundle);

	}
	
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			finalDb.deleteAll(Goods.class);
			integral_listview.setAdapter(null);
			integral_view.setVisibility(View.VISIBLE);
			integral_listview.setVisibility(View.GONE);
			break;
		case R.id.back:
			finish();
		default:
			break;
		}
	}
	
	private void getData()
	{
		FinalHttp finalHttp = new FinalHttp();
		// 5*1000 milliseconds gives a five-second timeout.
		finalHttp.configTimeout(5*1000);
		finalHttp.get("http://mall-api.example/app_get_exchange.php", new AjaxCallBack<Object>() {

			Dialog dialog = null;
			
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is kept in the callback's field so onSuccess and onFailure can
				// dismiss it.
				dialog = createLoadingDialog(IntegralListActivity.this, getString(R.string.loading));
				dialog.show();
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				try {
					// The date pattern applies to any Date fields Gson fills in Goods.
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss")
							.create();
					// The reply must be a JSON object whose "goods" member is itself an object
					// keyed by string ids; any other shape throws, is caught below, and leaves map
					// unchanged.
					JsonObject jsonObject = new JsonParser().parse(t.toString()).getAsJsonObject().get("goods").getAsJsonObject();
					map = gson.fromJson(jsonObject.toString(),new TypeToken<Map<String, Goods>>(){}.getType());
					for(String key:map.keySet())
					{
						keyList.add(key);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This check runs even after a parse failure, so an unparsable reply with an empty
				// map shows the empty-state view.
				if(map.size() > 0)
				{
					integral_view.setVisibility(View.GONE);
					integral_listview.setVisibility(View.VISIBLE);
					mAdapter = new IntegralListAdapter(IntegralListActivity.this, map);
					integral_listview.setAdapter(mAdapter);
				}else {
					integral_view.setVisibility(View.VISIBLE);
					integral_listview.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
			}
		});
	}

}
