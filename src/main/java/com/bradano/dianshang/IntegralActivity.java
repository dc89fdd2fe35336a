/*
 * Shows the user's points history and current balances, fetched from the server for one filter at
 * a time. clickEvent handles the three filter tabs: it paints the chosen tab white and the other
 * two grey, then calls getData with that tab's filter code. getData sends the stored user id and
 * token along with the filter. Its callback shows a loading dialog from onStart until onSuccess or
 * onFailure. On success it replaces the list contents and writes both balance labels from the JSON
 * reply.
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.IntegralAdapter;
import com.bradano.entity.Integral;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

//积分 明细 
public class IntegralActivity extends BaseActivity {

	@ViewInject(id=R.id.topText)
	TextView topText;
	@ViewInject(click="clickEvent",id=R.id.back)
	TextView back;
	@ViewInject(click="clickEvent",id=R.id.right)
	TextView right;
	
	@ViewInject(id=R.id.integral_listview)
	ListView integral_listview;
	IntegralAdapter mAdapter;
	/**
	 * Replaced wholesale by each successful reply rather than appended to, so switching tabs never
	 * mixes records from two filters.
	 */
	List<Integral> mList = new ArrayList<Integral>();
	
	@ViewInject(click="clickEvent",id=R.id.integeral_input)
	TextView integeral_input;
	@ViewInject(click="clickEvent",id=R.id.integeral_output)
	TextView integeral_output;
	@ViewInject(click="clickEvent",id=R.id.integral_all)
	TextView integral_all;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral);
		topText.setText("积分查询");
		right.setVisibility(View.GONE);
		// Starts on the same filter that the all-points tab requests.
		getData("0");
	}
	public void clickEvent(View v){
		switch (v.getId()) {
		//全部积分
		case R.id.integral_all:
			integral_all.setBackgroundColor(Color.parseColor("#ffffff"));
			integeral_input.setBackgroundColor(Color.parseColor("#EBEBEB"));
			integeral_output.setBackgroundColor(Color.parseColor("#EBEBEB"));
			getData("0");
			break;
		//收入
		case R.id.integeral_input:
			integral_all.setBackgroundColor(Color.parseColor("#EBEBEB"));
			integeral_input.setBackgroundColor(Color.parseColor("#ffffff"));
			integeral_output.setBackgroundColor(Color.parseColor("#EBEBEB"));
			getData("1");
			break;
		//支出
		case R.id.integeral_output:
			integral_all.setBackgroundColor(Color.parseColor("#EBEBEB"));
			integeral_input.setBackgroundColor(Color.parseColor("#EBEBEB"));
			integeral_output.setBackgroundColor(Color.parseColor("#ffffff"));
			getData("2");
			break;

		//返回
		case R.id.back:
			finish();
			break;
		}
	}
	/**
	 * plus is sent unchanged; clickEvent passes "0" for all points, "1" for income and "2" for
	 * spending, matching its tab comments.
	 */
	private void getData(String plus){
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("act", "point");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		params.put("plus", plus);
		finalHttp.get("https://shop.example/user.php", params, new AjaxCallBack<Object>() {
			// Kept per request so that onSuccess and onFailure dismiss the same dialog this
			// request's onStart showed.
			Dialog dialog = null;
			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(IntegralActivity.this, getString(R.string.loading));
				dialog.show();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				System.out.println(t.toString());
				// An empty body leaves the list and labels as they were.
				if (!t.toString().equals("")) {
					try {
						Gson gson = new GsonBuilder()
						.setDateFormat("yyyy-MM-dd hh:mm:ss")
						.create();
						// Expects an object with an "account" array and a "points" object holding
						// rank_points and pay_points. A missing key throws into the catch before
						// any label or list is touched, so the screen keeps its old data.
						JsonArray account = new JsonParser().parse(t.toString()).
								getAsJsonObject().get("account").getAsJsonArray();
						String rank_points = new JsonParser().parse(t.toString()).
								getAsJsonObject().get("points").getAsJsonObject().get("rank_points").getAsString();
						String pay_points = new JsonParser().parse(t.toString()).
								getAsJsonObject().get("points").getAsJsonObject().get("pay_points").getAsString();
						mList = gson.fromJson(account.toString(), new TypeToken<List<Integral>>(){}.getType());
						
						integral_feng1.setText("当前积分："+pay_points);
						integral_feng2.setText("总积分："+rank_points);
						
						// A fresh adapter per reply binds the list to the new mList instance.
						mAdapter = new IntegralAdapter(IntegralActivity.this,
								mList);
						integral_listview.setAdapter(mAdapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(IntegralActivity.this, getString(R.string.net_error));
			}
			
		});
	}
	/**
	 * integral_feng1 receives pay_points as the current balance, and integral_feng2 receives
	 * rank_points as the total.
	 */
	@ViewInject(id=R.id.integral_feng1)
	TextView integral_feng1;
	@ViewInject(id=R.id.integral_feng2)
	TextView integral_feng2;
}
