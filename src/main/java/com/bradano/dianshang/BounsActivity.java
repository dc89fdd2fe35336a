/*
 * Lists the user's coupons from the bonus request in a SwipeListView. Users can add a coupon by
 * serial number through a dialog, or remove one from its swipe-revealed right view. When opened
 * with flag select, tapping an unused coupon whose minimum amount is below the passed money
 * returns it to the caller with result code 3. After a successful add or remove, getData reloads
 * the whole list, replacing mList and the adapter. Requests carry the user id and token from
 * preferences and show a loading dialog while running.
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.BounsAdapter;
import com.bradano.entity.Bouns;
import com.bradano.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/* 
 * 优惠券
 * */
public class BounsActivity extends BaseActivity implements
		BounsAdapter.onRightItemClickListener {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;

	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;

	@ViewInject(id = R.id.bouns_listview, itemClick = "listItemClick")
	SwipeListView bouns_listview;

	/**
	 * Rebuilt on every non-empty load; it reports right-view taps back through onRightItemClick.
	 */
	BounsAdapter mAdapter;
	EditText bouns_input;

	/**
	 * Replaced, not appended to, by each successful getData; positions from item taps and
	 * right-view taps index into this list.
	 */
	List<Bouns> mList = new ArrayList<Bouns>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bouns);
		topText.setText("我的优惠卷");
		right.setText("添加");
		// The right view width scales a base of 150 by getWidth() over 480: at 480 it is
		// 100*1.5+0.5 = 150.5, cast to 150; at 720 it is 225.5, cast to 225.
		bouns_listview.setRightViewWidth((int) (getWidth() * 100 / 480 * 1.5 + 0.5));
		getData();
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right:
			show();
			break;
		}
	}

	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long id) {
		// Taps do nothing unless the activity was opened with flag select; in that mode the extras
		// also supply money.
		if (getIntent().getExtras().getString("flag").equals("select")) {
			if (mList.get(position).getStatus().equals("未使用")) {
				// Money must strictly exceed the coupon's minimum: with money 100 and a minimum of
				// 100, the toast shows the minimum instead of returning.
				if (getIntent().getExtras().getDouble("money") > Double
						.parseDouble(mList.get(position)
								.getMin_goods_amount())) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					Bouns bouns = mList.get(position);
					bundle.putSerializable("bouns", bouns);
					intent.putExtras(bundle);
					// The caller receives result code 3 with the chosen Bouns under the key bouns.
					setResult(3, intent);
					finish();
				} else {
					showToast(
							this,
							"最低使用额度￥"
									+ mList.get(position).getMin_goods_amount());
				}
			} else {
				// For any status other than 未使用, the status text itself is shown.
				showToast(this, mList.get(position).getStatus());
			}
		}
	}

	private void getData() {
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(50 * 100);
		AjaxParams params = new AjaxParams();
		params.put("act", "bonus");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		fh.get("https://shop.example/user.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;

			@Override
			public void onStart() { // 开始http请求的时候回调
				super.onStart();
				dialog = createLoadingDialog(BounsActivity.this,
						getString(R.string.loading));
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				if (!t.toString().equals("")) {
					try {
						// The response must be a top-level JSON array; Gson maps each element to
						// Bouns using the yyyy-MM-dd hh:mm:ss date format.
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd hh:mm:ss").create();
						JsonArray jsonArray = new JsonParser().parse(
								t.toString()).getAsJsonArray();
						mList = gson.fromJson(jsonArray.toString(),
								new TypeToken<List<Bouns>>() {
								}.getType());
						if (mList.size() > 0) {
							mAdapter = new BounsAdapter(BounsActivity.this,
									bouns_listview.getRightViewWidth(), mList);
							mAdapter.setOnRightItemClickListener(BounsActivity.this);
							bouns_listview.setAdapter(mAdapter);
						} else {
							// An empty array clears the list view by removing its adapter.
							bouns_listview.setAdapter(null);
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
				showToast(BounsActivity.this, getString(R.string.net_error));
			}
		});
	}

	private void show() {
		final Dialog dlg = new Dialog(this, R.style.loading_dialog);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.board_bouns);
		bouns_input = (EditText) window.findViewById(R.id.bouns_input);

		TextView ok = (TextView) window.findViewById(R.id.exit_confirm);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the check; a blank serial only shows a toast.
				dlg.cancel();
				if (bouns_input.getText().toString().trim().equals("")) {
					showToast(BounsActivity.this, "请输入序列号");
				} else {
					add(bouns_input.getText().toString().trim());
				}
			}
		});
		TextView cancel = (TextView) window.findViewById(R.id.exit_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	private void add(String bonus_sn) {
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(50 * 100);
		AjaxParams params = new AjaxParams();
		params.put("act", "act_add_bonus");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		params.put("bonus_sn", bonus_sn);
		fh.get("https://shop.example/user.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;

			@Override
			public void onStart() { // 开始http请求的时候回调
				super.onStart();
				dialog = createLoadingDialog(BounsActivity.this,
						getString(R.string.loading));
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				// Only a body of exactly [ ] is skipped; any other body that is not a JSON object
				// throws, and the exception is caught.
				if (!t.toString().equals("[ ]")) {
					try {
						String status = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("status").getAsString();
						// Status 1 triggers a full reload; the error field is shown whatever the
						// status.
						if (status.equals("1")) {
							getData();
						}
						String error = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("error").getAsString();
						showToast(BounsActivity.this, error);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(BounsActivity.this, getString(R.string.net_error));
			}
		});
	}

	@Override
	public void onRightItemClick(View v, int position) {
		delete(position);
	}

	/**
	 * The position indexes mList as it stands when the item is tapped, and that coupon's bonus_id
	 * is sent.
	 */
	private void delete(int position) {
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(50 * 100);
		AjaxParams params = new AjaxParams();
		params.put("act", "act_remove_bonus");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		params.put("bonus_id", mList.get(position).getBonus_id());
		fh.get("https://shop.example/user.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;

			@Override
			public void onStart() { // 开始http请求的时候回调
				super.onStart();
				dialog = createLoadingDialog(BounsActivity.this,
						getString(R.string.loading));
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				if (!t.toString().equals("[ ]")) {
					try {
						// This reply is read differently from add: the error field serves as the
						// status, 0 means success and reloads the list, and message holds the
						// toast text.
						String status = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("error").getAsString();
						if (status.equals("0")) {
							getData();
						}
						String error = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("message").getAsString();
						showToast(BounsActivity.this, error);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(BounsActivity.this, getString(R.string.net_error));
			}
		});
	}
}
