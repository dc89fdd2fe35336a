/*
 * Shows the signed-in user's account page inside an XListView header and routes taps on its
 * entries to other activities. The login state is read from the "user" shared preferences: an
 * empty "userid" shows the logged-out panel, and any other value shows the account panel and
 * fetches the profile from the shop server. The fetch runs from onCreateView with a loading
 * dialog, and again from onResume and pull-to-refresh without one. The JSON reply is turned into a
 * User and copied into the counters, name and avatar.
 */
package com.bradano.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.dianshang.AddressActivity;
import com.bradano.dianshang.BaseActivity;
import com.bradano.dianshang.BindPhoneActivity;
import com.bradano.dianshang.BounsActivity;
import com.bradano.dianshang.CollectActivity;
import com.bradano.dianshang.HistoryActivity;
import com.bradano.dianshang.InfomationActivity;
import com.bradano.dianshang.IntegralActivity;
import com.bradano.dianshang.IntegralListActivity;
import com.bradano.dianshang.LoginActivity;
import com.bradano.dianshang.MessageActivity;
import com.bradano.dianshang.OrderActivity;
import com.bradano.dianshang.PrintActivity;
import com.bradano.dianshang.R;
import com.bradano.dianshang.RegisterActivity;
import com.bradano.dianshang.SettingActivity;
import com.bradano.entity.User;
import com.bradano.maxwin.XListView;
import com.bradano.utils.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UserFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Host activity, set in onAttach before onCreateView uses it for preferences, inflation,
	 * dialogs and toasts.
	 */
	Activity mActivity;
	/**
	 * Both handles point at the same private "user" file, where "userid" and "token" are read and
	 * "old_name" is written.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	@ViewInject(id = R.id.user_list)
	XListView xlistView;
	@ViewInject(click = "clickEvent", id = R.id.user_top_bouns)
	View user_top_bouns;
	@ViewInject(click = "clickEvent", id = R.id.user_top_collect)
	View user_top_collect;
	@ViewInject(click = "clickEvent", id = R.id.user_top_integral)
	View user_top_integral;
	@ViewInject(click = "clickEvent", id = R.id.user_top_order)
	View user_top_order;
	@ViewInject(click = "clickEvent", id = R.id.user_order_view)
	View user_order_view;
	@ViewInject(click = "clickEvent", id = R.id.user_collect)
	View user_collect;
	@ViewInject(click = "clickEvent", id = R.id.user_history_view)
	View user_history_view;
	@ViewInject(click = "clickEvent", id = R.id.user_integral_view)
	View user_integral_view;
	@ViewInject(click = "clickEvent", id = R.id.user_address)
	View user_address;
	@ViewInject(click = "clickEvent", id = R.id.user_bind_phone_view)
	View user_bind_phone_view;
	@ViewInject(click = "clickEvent", id = R.id.user_print_view)
	View user_print_view;

	@ViewInject(click = "clickEvent", id = R.id.user_no_login_btn)
	Button user_no_login_btn;
	@ViewInject(click = "clickEvent", id = R.id.user_no_register_btn)
	Button user_no_register_btn;

	@ViewInject(click = "clickEvent", id = R.id.user_message)
	ImageView user_message;
	@ViewInject(click = "clickEvent", id = R.id.user_setting)
	ImageView user_setting;
	View headView;
	@ViewInject(click = "clickEvent", id = R.id.profile_head_photo)
	ImageView profile_head_photo;
	@ViewInject(click = "clickEvent", id = R.id.profile_head_name)
	TextView profile_head_name;
	@ViewInject(id = R.id.user_message_text)
	TextView user_message_text;
	@ViewInject(id = R.id.user_bonus)
	TextView user_bonus;
	@ViewInject(id = R.id.user_integral)
	TextView user_integral;
	@ViewInject(id = R.id.user_collect_goods)
	TextView user_collect_goods;
	@ViewInject(id = R.id.user_order_count)
	TextView user_order_count;
	@ViewInject(id = R.id.user_bind_phone)
	TextView user_bind_phone;
	@ViewInject(id = R.id.user_main_view)
	View user_main_view;
	/**
	 * Last profile parsed from the server, passed to the profile screen when the avatar is tapped;
	 * it stays null until a fetch succeeds.
	 */
	User user;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatar images are cached in memory and on disk, and are drawn with rounded corners of radius
	 * 75 pixels.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(75)).build();
	@ViewInject(id = R.id.user_no_login)
	View user_no_login;
	@ViewInject(id = R.id.user_login)
	View user_login;
	String mobile_phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only replaces the activity set in onAttach when a saved state holds an "activity" entry.
		if (savedInstanceState != null && savedInstanceState.containsKey("activity")) {
			mActivity = (Activity) savedInstanceState.getSerializable("activity");
		}
		View menuView = inflater.inflate(R.layout.user, null);
		FinalActivity.initInjectedView(this, menuView);
		preferences = mActivity.getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		editor = mActivity.getSharedPreferences("user", Activity.MODE_PRIVATE)
				.edit();
		headView = LayoutInflater.from(mActivity).inflate(R.layout.user_head,
				null);
		// Injection runs a second time on the header layout, so annotated fields whose ids live in
		// that layout are bound as well.
		FinalActivity.initInjectedView(this, headView);
		int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		// The cast requires user_main_view's parent to be a LinearLayout.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) user_main_view
				.getLayoutParams();
		// Integer division truncates before the 1.5 scale: a width of 1080 gives 172800/480 = 360,
		// then 540.5, cast to 540; a width of 500 gives 166, then 249.5, cast to 249.
		linearParams.height = (int) (width * 160 / 480 * 1.5 + 0.5);
		user_main_view.setLayoutParams(linearParams);

		// The header is added before setAdapter, and with a null adapter the list shows only this
		// header.
		xlistView.addHeaderView(headView);
		// A shared count of zero hides the message badge. Any other value is shown as text.
		if (Constants.messag_count == 0) {
			user_message_text.setVisibility(View.GONE);
		} else {
			user_message_text.setVisibility(View.VISIBLE);
			user_message_text.setText(Constants.messag_count + "");
		}
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);
		initUser(false);
		return menuView;
	}

	/**
	 * Every view injected with click = "clickEvent" lands here and is dispatched by id. Only the
	 * message entry checks the login state first; the rest open their screens directly.
	 */
	public void clickEvent(View v) {

		switch (v.getId()) {
		case R.id.user_message:
			// Without a stored user id, a toast is shown and the message screen is not opened.
			if (!preferences.getString("userid", "").equals("")) {
				startActivity(new Intent(mActivity, MessageActivity.class));
			} else {
				BaseActivity.showToast(mActivity, "请先登录");
			}
			break;
		case R.id.user_setting:
			startActivity(new Intent(mActivity, SettingActivity.class));
			break;
		case R.id.profile_head_photo:
			Intent intent = new Intent(mActivity, InfomationActivity.class);
			Bundle bundle = new Bundle();
			// The request code 0 is used, but this class does not override onActivityResult.
			bundle.putSerializable("user", user);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case R.id.user_top_bouns:
			// The "flag" extra tells the bonus screen it was opened from this page.
			startActivity(new Intent(mActivity, BounsActivity.class).putExtra("flag", "user"));
			break;
		case R.id.user_top_collect:
			startActivity(new Intent(mActivity, CollectActivity.class));
			break;
		case R.id.user_top_integral:
			startActivity(new Intent(mActivity, IntegralActivity.class));
			break;
		case R.id.user_top_order:
			startActivity(new Intent(mActivity, OrderActivity.class));
			break;
		case R.id.user_collect:
			startActivity(new Intent(mActivity, CollectActivity.class));
			break;
		case R.id.user_order_view:
			startActivity(new Intent(mActivity, OrderActivity.class));
			break;
		case R.id.user_history_view:
			startActivity(new Intent(mActivity, HistoryActivity.class));
			break;
		case R.id.user_integral_view:
			startActivity(new Intent(mActivity, IntegralListActivity.class));
			break;
		case R.id.user_address:
			startActivity(new Intent(mActivity, AddressActivity.class));
			break;
		case R.id.user_bind_phone_view:
			startActivity(new Intent(mActivity, BindPhoneActivity.class));
			break;
		case R.id.user_print_view:
			startActivity(new Intent(mActivity, PrintActivity.class));
			break;
		case R.id.user_no_login_btn:
			startActivity(new Intent(mActivity, LoginActivity.class));
			break;
		case R.id.user_no_register_btn:
			startActivity(new Intent(mActivity, RegisterActivity.class));
			break;

		default:
			break;
		}

	}

	/**
	 * Switches between the logged-in and logged-out panels, and fetches the profile only when a
	 * user id is stored. The flag is passed through and decides whether the loading dialog
	 * appears.
	 */
	private void initUser(boolean flag) {
		if (preferences.getString("userid", "").equals("")) {
			user_login.setVisibility(View.GONE);
			user_no_login.setVisibility(View.VISIBLE);
		} else {
			user_login.setVisibility(View.VISIBLE);
			user_no_login.setVisibility(View.GONE);
			getInfomation(flag);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Runs every time the fragment resumes, including right after the first onCreateView, so
		// the page refreshes quietly after returning from login, settings or other screens.
		initUser(true);
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

	}

	@Override
	public void onRefresh(int select) {
		// Pull-to-refresh reloads the profile without a dialog; the list's spinner is stopped by
		// onLoad once the request ends.
		initUser(true);
	}

	@Override
	public void onLoadMore(int select) {}

	/**
	 * Ends both the refresh and the load-more indicators and updates the shown refresh time; the
	 * select argument is not read.
	 */
	private void onLoad(int select) {
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		xlistView.setRefreshTime();
	}

	/**
	 * Sends a GET with act=default plus the stored user id and token, and gives up after 5000 ms.
	 * When flag is false a loading dialog is shown; the dialog is created and dismissed only under
	 * that same condition, so it is never touched when flag is true.
	 */
	private void getInfomation(final boolean flag) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("act", "default");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		finalHttp.get("https://shop.example/user.php", params,
				new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						if (!flag) {
							dialog = BaseActivity
									.createLoadingDialog(
											mActivity,
											mActivity
													.getString(R.string.loading));
							dialog.show();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (!flag)
							dialog.dismiss();
						onLoad(1);
						// An empty body stops here after the spinner is cleared, and leaves the
						// views as they were.
						if (t.toString().equals("")) {
							return;
						}
						try {
							// The reply is parsed as a JSON object and then mapped to User. A
							// reply that is not an object, or any other exception, falls into the
							// empty catch, leaving the screen unchanged.
							Gson gson = new GsonBuilder().setDateFormat(
									"yyyy-MM-dd hh:mm:ss").create();
							JsonObject jsonObjects = new JsonParser().parse(
									t.toString()).getAsJsonObject();
							user = gson
									.fromJson(jsonObjects.toString(),
											new TypeToken<User>() {
											}.getType());
							if (user != null) {
								// The head path from the reply is appended to the site root to
								// form the image URL.
								imageLoader.displayImage("http://shop.example/"
										+ user.getHead(), profile_head_photo,
										options);
								profile_head_name.setText(user.getUsername());
								// commit writes the username synchronously so that other screens
								// can read "old_name".
								editor.putString("old_name",
										user.getUsername()).commit();
								user_integral.setText(user.getIntegral());
								user_order_count
										.setText(user.getOrder_count());
								user_collect_goods.setText(user
										.getCollect_goods());
								user_bonus.setText(user.getBonus());
								// A missing phone number keeps whatever the bind-phone text
								// already showed.
								if (user.getMobile_phone() != null ) 
									user_bind_phone.setText(user.getMobile_phone());
							}
						} catch (Exception e) {
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// The dialog is dismissed and the spinner is stopped before the
						// network-error toast, just as on success.
						if (!flag)
							dialog.dismiss();
						onLoad(1);
						BaseActivity.showToast(mActivity,
								mActivity.getString(R.string.net_error));
					}
				});
	}
}
