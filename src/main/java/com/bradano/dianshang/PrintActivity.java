/*
 * Shows the signed-in user's shared photos as a list. onCreate sets up the screen and calls
 * getData, which sends a GET request with the stored user id and token. On success it parses the
 * response's "feedback" array into Comment objects and binds them to a ParameterAdapter. Tapping a
 * row gathers that entry's images and opens FullPhotoActivity. mList is shared between the network
 * callback and the item-click handler, and it stays null until a response has been parsed.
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
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.ParameterAdapter;
import com.bradano.entity.Comment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PrintActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;

	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;

	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;

	@ViewInject(id = R.id.product_parameter_listview, itemClick = "listItemClick")
	ListView xlistView;

	ParameterAdapter mAdapter;

	/**
	 * Replaced on each successful parse. listItemClick indexes it by row position, so it must be
	 * the same list the adapter displays.
	 */
	List<Comment> mList;

	/**
	 * 创建View
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print);
		topText.setText("我的晒图");
		right.setVisibility(View.GONE);
		// The request runs on every creation of the activity, so recreating the activity fetches
		// the list again.
		getData();
	}

	/**
	 * Only the back view is handled here, because the right view is hidden in onCreate.
	 */
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long arg3) {
		List<String> list = new ArrayList<String>();
		// Every non-empty image, in order thumb_img, thumb_img2, thumb_img3, thumb_img4, is passed on.
		if(!mList.get(position).getThumb_img().equals("")){
			list.add(mList.get(position).getThumb_img());
		}
		if(!mList.get(position).getThumb_img2().equals("")){
			list.add(mList.get(position).getThumb_img2());
		}
		if(!mList.get(position).getThumb_img3().equals("")){
			list.add(mList.get(position).getThumb_img3());
		}
		if(!mList.get(position).getThumb_img4().equals("")){
			list.add(mList.get(position).getThumb_img4());
		}
		// For example, if only thumb_img and thumb_img3 are non-empty, a two-item list is passed.
		// If all four are empty, nothing opens.
		if(list.size()>0){
			Bundle bundle = new Bundle();
			// The list is an ArrayList, which implements Serializable, so the cast holds.
			bundle.putSerializable("photo",(Serializable)list);
			openActivity(FullPhotoActivity.class, bundle);
		}
	}

	private void getData() {
		FinalHttp finalHttp = new FinalHttp();
		// The timeout is in milliseconds, so a request taking longer than five seconds fails and
		// goes to onFailure.
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("act", "user");
		// If no user id or token has been stored, an empty string is sent in its place.
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		finalHttp.get("https://shop.example/share_order.php",
				params, new AjaxCallBack<Object>() {

					// The dialog is created in onStart and dismissed in both onSuccess and
					// onFailure, so onStart must run before either of them.
					Dialog dialog;

					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(PrintActivity.this,
								getString(R.string.loading));
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						// An empty body leaves the screen unchanged and shows no message.
						if (!t.toString().equals("")) {
							try {
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd hh:mm:ss").create();
								// The response must be an object with a "feedback" array. Any
								// other shape throws, the exception is only printed, and the list
								// stays empty.
								JsonArray ja = new JsonParser().parse(
										t.toString()).getAsJsonObject()
										.get("feedback").getAsJsonArray();
								mList = gson.fromJson(
										ja.toString(),
										new TypeToken<List<Comment>>() {
										}.getType());
								if (mList.size() > 0) {
									mAdapter = new ParameterAdapter(
											PrintActivity.this, mList);
									xlistView.setAdapter(mAdapter);
								} else {
									// This message appears when "feedback" is an empty array.
									showToast(PrintActivity.this, "暂无晒图，赶紧去购物后晒图吧！");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						// A timeout or any other request failure shows the generic network error
						// message.
						showToast(PrintActivity.this, getString(R.string.net_error));
					}

				});
	}

}
