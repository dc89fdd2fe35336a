/*
 * Shows the signed-in user's messages, fetched with the stored user id and token, and lets each
 * row be swiped to delete it or tapped to open its detail. onCreate sets the layout and calls
 * getData. The success callback of getData replaces messages, builds mAdapter and attaches both
 * row listeners. delete reads messages by position and, on a status "1" reply, removes that entry
 * and calls notifyDataSetChanged. Each request shows a loading dialog in onStart and dismisses it
 * in onSuccess or onFailure.
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.MessageAdapter;
import com.bradano.entity.Message;
import com.bradano.utils.Constants;
import com.bradano.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MessageActivity extends BaseActivity {
	
	/**
	 * Container that getData shows when at least one message arrives; no_message is the
	 * placeholder it shows instead when the list is empty.
	 */
	@ViewInject(id=R.id.have_message)
	View have_message;
	@ViewInject(id=R.id.no_message)
	View no_message;
	
	@ViewInject(id=R.id.message_listview)
	SwipeListView message_listview;
	
	@ViewInject(id=R.id.topText)
	TextView topText;
	
	@ViewInject(id=R.id.back,click="clickEvent")
	TextView back;
	
	@ViewInject(id=R.id.right,click="clickEvent")
	TextView right;
	
	
	/**
	 * Replaced as a whole by getData; the positions used by the detail and delete listeners index
	 * into this list.
	 */
	List<Message> messages = new ArrayList<Message>();
	
	/**
	 * Created only after a non-empty load, which is also where the listeners that lead to delete
	 * are set, so delete always finds it assigned.
	 */
	MessageAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		
		// Runs after setContentView so the injected title view belongs to the message layout.
		topText.setText("信息");
		
		getData();
		
	}
	
	public void clickEvent(View view){
		switch (view.getId()) {
		case R.id.address_manage_new:
			openActivity(NewAddressActivity.class);
			break;
		case R.id.back:

			finish();
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Loads the message list; the outcome is shown only through the view toggles and listeners set
	 * in the callback.
	 */
	private void getData(){
		
		FinalHttp finalHttp = new FinalHttp();
	    finalHttp.configTimeout(5000);
	    AjaxParams params = new AjaxParams();
	    
	    params.put("act", "default");
		// Missing preferences are sent as empty strings rather than omitted.
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token",preferences.getString("token", ""));
		
		finalHttp.get("https://api.example/msg.php", params, new AjaxCallBack<Object>() {
			
			Dialog dialog = null;
			
			@Override
			public void onStart() {
				super.onStart();
				
				dialog = createLoadingDialog(MessageActivity.this, getString(R.string.loading));
				dialog.show();
			}
			
			
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				dialog.dismiss();
				
				// An empty body leaves both views as the layout defines them.
				if (!t.toString().equals("")) {
					try {
						
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
						// The reply must be a top-level JSON array; any other shape throws into
						// the catch below and the screen stays unchanged.
						JsonArray jsonArray = new JsonParser().parse(t.toString()).getAsJsonArray();
						
						messages = gson.fromJson(jsonArray.toString(), new TypeToken<List<Message>>(){}.getType());
						
						if (messages.size() > 0) {
							
							have_message.setVisibility(View.VISIBLE);
							no_message.setVisibility(View.GONE);
							
							// 右侧滑出按钮的宽度，按屏幕宽度换算
							message_listview.setRightViewWidth((int) (getWidth()*100/480*1.5 + 0.5));
							// With getWidth() at 720, the width set above is 720*100/480 = 150,
							// times 1.5 = 225, plus 0.5 and cast to int gives 225; the adapter
							// reads that same width back from the list view.
							mAdapter = new MessageAdapter(MessageActivity.this, messages, message_listview.getRightViewWidth());
							
							message_listview.setAdapter(mAdapter);
							
							mAdapter.setOnRightItemClickListener(new MessageAdapter.onRightItemClickListener() {
								
								@Override
								public void onRightItemClick(View v, int position) {

									delete(position);
								}
							});
							
							
							message_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									
									Bundle bundle = new Bundle();
									// Passes the tapped Message under the key "message"; the
									// position indexes the list loaded in this callback.
									bundle.putSerializable("message", messages.get(position));
									openActivity(MessageDetailActivity.class, bundle);
								}
							});
							
						}else {
							have_message.setVisibility(View.GONE);
							no_message.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				dialog.dismiss();

				showToast(MessageActivity.this, getString(R.string.net_error));
			}
		});
	}

	/**
	 * The position is used twice: once for the msg_id sent now and once for the removal after the
	 * reply.
	 */
	private void delete(final int position) {
		FinalHttp finalHttp = new FinalHttp();
	    finalHttp.configTimeout(5000);
	    AjaxParams params = new AjaxParams();
	    
	    params.put("act", "del");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		params.put("msg_id", messages.get(position).getMsg_id());
		
		finalHttp.get("https://api.example/msg.php", params, new AjaxCallBack<Object>() {
			
			Dialog dialog = null;
			
			@Override
			public void onStart() {
				super.onStart();
				
				dialog = createLoadingDialog(MessageActivity.this, "删除中....");
				dialog.show();
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				dialog.dismiss();
				
				if (!t.toString().equals("")) {
					try {
						
						// The reply must be an object with both status and error; if either is
						// missing the catch runs and nothing is removed or shown.
						String status = new JsonParser().parse(t.toString()).getAsJsonObject().get("status").getAsString();
						String message = new JsonParser().parse(t.toString()).getAsJsonObject().get("error").getAsString();
						
						if (status.equals("1")) {
							// Removal happens only on status "1", but the server's error text is
							// shown in either case.
							messages.remove(position);
							mAdapter.notifyDataSetChanged();
							
							if (mAdapter.getCount() == 0) {
								// Resets the shared message counter once the last message has been
								// deleted.
								Constants.messag_count = 0;
							}
							
						}
						
						showToast(MessageActivity.this, message);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				dialog.dismiss();

				showToast(MessageActivity.this, getString(R.string.net_error));
			}
			
		});
	}
}
