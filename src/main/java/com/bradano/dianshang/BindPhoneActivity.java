/*
 * Drives a phone-number screen that either binds a phone to the logged-in account or, when opened
 * with the title 找回密码, resets the password. getCode requests a code. When the reply has status 1
 * it keeps the server's captcha_word, reveals the code area and starts a ticker thread that posts
 * one message per second to handler for a 60-second resend countdown. The submit button compares
 * the typed code with captcha_word. It then calls bind, or opens the password dialog from show,
 * which calls changePassword. Each request sends the user id and token from preferences and shows
 * a loading dialog until it completes.
 */
package com.bradano.dianshang;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.bradano.utils.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/*
 * 绑定手机号
 * */
public class BindPhoneActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;

	@ViewInject(id = R.id.bind_phone)
	EditText bind_phone;
	@ViewInject(id = R.id.bind_code)
	EditText bind_code;

	@ViewInject(click = "clickEvent", id = R.id.bind_get_code)
	Button bind_get_code;
	@ViewInject(click = "clickEvent", id = R.id.bind_button)
	Button bind_button;

	@ViewInject(id = R.id.bind_view)
	View bind_view;
	@ViewInject(id = R.id.phone_number)
	TextView phone_number;
	@ViewInject(id = R.id.bind_second)
	TextView bind_second;
	/**
	 * Ticker started by getCode after a successful send; handler interrupts it when the countdown
	 * reaches zero.
	 */
	Thread timeThread;
	/**
	 * Seconds left before another code may be requested; reset to 60 on each successful send and
	 * decremented only on the main thread by handler.
	 */
	int time = 60;
	/**
	 * Code returned by the send_msg request; it stays null until one succeeds, so any submit
	 * before that reports a wrong code.
	 */
	String captcha_word;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Each what==0 message is one tick: the first arrives a second after the send and
			// shows 重新获取59s; on the 60th tick time reaches 0, the label is hidden and the button
			// becomes clickable again.
			if (msg.what == 0) {
				time--;
				if (time > 0) {
					bind_get_code.setClickable(false);
					bind_second.setText("重新获取" + time + "s");
				} else {
					bind_second.setVisibility(View.INVISIBLE);
					bind_get_code.setClickable(true);
					// The ticker loop also stops by itself once it sees time at 0; the interrupt
					// cuts short a pending sleep, whose exception is caught inside the loop.
					timeThread.interrupt();// 终止线程
				}
			}
		};
	};

	/**
	 * Password fields of the reset dialog, looked up again each time show builds it.
	 */
	EditText new_password_1;
	EditText new_password_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone);
		topText.setText("手机绑定");
		// A flag extra switches the mode: its text becomes the title, and clickEvent later
		// compares that title with 找回密码 to choose reset over bind.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String flag = bundle.getString("flag");
			topText.setText(flag);
			bind_phone.setHint("请输入账号绑定的手机号");
		}
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bind_get_code:
			// The phone is checked for blank first, then by Utils.isPhone, before any request is
			// sent.
			if (bind_phone.getText().toString().trim().equals("")) {
				showToast(this, "请输入手机号");
			} else {
				if (Utils.isPhone(bind_phone.getText().toString().trim())) {
					getCode(bind_phone.getText().toString().trim());
				} else {
					showToast(this, "请输入正确的手机号");
				}
			}
			break;
		case R.id.bind_button:
			if (bind_phone.getText().toString().trim().equals("")) {
				showToast(this, "请输入手机号");
			} else {
				// Only the typed code is trimmed and upper-cased; captcha_word is compared exactly
				// as received.
				if (bind_code.getText().toString().trim().toUpperCase()
						.equals(captcha_word)) {
					if (topText.getText().equals("找回密码")) {
						show();
					} else {
						bind(bind_phone.getText().toString().trim());
					}
				} else {
					showToast(this, "验证码错误");
				}
			}
			break;
		}
	}

	private void getCode(String phone) {
		FinalHttp fh = new FinalHttp();
		// 50 * 100 is 5000, the timeout given to FinalHttp; every request in this class uses the
		// same value.
		fh.configTimeout(50 * 100);
		AjaxParams params = new AjaxParams();
		params.put("act", "send_msg");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		params.put("phone", phone);
		fh.get("https://shop.example/user.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;

			@Override
			public void onStart() { // 开始http请求的时候回调
				super.onStart();
				dialog = createLoadingDialog(BindPhoneActivity.this,
						getString(R.string.loading));
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				// An empty body is ignored without any message.
				if (!t.toString().equals("")) {
					try {
						// status and captcha_word must both be present, or the exception is
						// caught, a stack trace is printed and no countdown starts; captcha_word
						// is stored even when status is not 1.
						String status = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("status").getAsString();
						captcha_word = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("captcha_word")
								.getAsString();
						if (status.equals("1")) {
							bind_view.setVisibility(View.VISIBLE);
							bind_second.setVisibility(View.VISIBLE);
							phone_number.setText(bind_phone.getText()
									.toString().trim());
							// Resetting time here lets a later send restart the countdown from 60
							// after an earlier one finished.
							time = 60;
							timeThread = new Thread(new Runnable() {
								public void run() {
									// The loop reads time, which is written on the main thread,
									// and keeps sending one tick per second while it is positive.
									while (time > 0) {
										try {
											Thread.sleep(1000);
											handler.sendEmptyMessage(0);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
							timeThread.start();
							showToast(BindPhoneActivity.this, "验证码已发送,请耐心等侯");
						} else {
							showToast(BindPhoneActivity.this, "请检查手机号是否正确");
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
				showToast(BindPhoneActivity.this, getString(R.string.net_error));
			}
		});
	}

	private void bind(String phone) {
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(50 * 100);
		AjaxParams params = new AjaxParams();
		params.put("act", "bind_phone");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		params.put("phone", phone);
		// The typed code is sent along with the phone so the server can check it too.
		params.put("code", bind_code.getText().toString().trim());
		fh.get("https://shop.example/user.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;

			@Override
			public void onStart() { // 开始http请求的时候回调
				super.onStart();
				dialog = createLoadingDialog(BindPhoneActivity.this,
						getString(R.string.loading));
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				if (!t.toString().equals("")) {
					try {
						String status = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("status").getAsString();
						String error = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("error").getAsString();
						// Status 1 closes the screen; either way the server's error field is used
						// as the toast text, so it also carries success messages.
						if (status.equals("1")) {
							finish();
						}
						showToast(BindPhoneActivity.this, error);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(BindPhoneActivity.this, getString(R.string.net_error));
			}
		});
	}

	private void show() {
		// The dialog uses the loading_dialog style, and the board_change_password layout is set on
		// its window only after show.
		final Dialog dlg = new Dialog(this, R.style.loading_dialog);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.board_change_password);
		new_password_1 = (EditText) window.findViewById(R.id.new_password_1);
		new_password_2 = (EditText) window.findViewById(R.id.new_password_2);

		TextView ok = (TextView) window.findViewById(R.id.new_password_chech);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before the checks, so any validation toast appears with
				// the dialog already closed.
				dlg.cancel();
				if (new_password_1.getText().toString().trim().equals("")) {
					showToast(BindPhoneActivity.this, "请输入新密码");
				} else {
					if (new_password_2.getText().toString().trim().equals("")) {
						showToast(BindPhoneActivity.this, "请再次输入新密码");
					} else {
						// Both entries are compared after trimming; only a match calls
						// changePassword.
						if (new_password_1.getText().toString().trim()
								.equals(new_password_2.getText().toString()
										.trim())) {
							changePassword(new_password_1.getText().toString()
									.trim());
						} else {
							showToast(BindPhoneActivity.this, "两次密码不一致!");
						}
					}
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

	/**
	 * Sends the new password as both new_password and confirm_password, together with the phone
	 * and code still in the main form; this request uses POST, while the others in this class use
	 * GET.
	 */
	private void changePassword(String new_password) {
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(50 * 100);
		AjaxParams params = new AjaxParams();
		params.put("act", "edit_password_by_find");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		params.put("phone", bind_phone.getText().toString().trim());
		params.put("new_password", new_password);
		params.put("confirm_password", new_password);
		params.put("code", bind_code.getText().toString().trim());
		fh.post("https://shop.example/user.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;

			@Override
			public void onStart() { // 开始http请求的时候回调
				super.onStart();
				dialog = createLoadingDialog(BindPhoneActivity.this,
						getString(R.string.loading));
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				if (!t.toString().equals("")) {
					try {
						String status = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("status").getAsString();
						String error = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("error").getAsString();
						// Handled the same way as bind: status 1 closes the screen and the error
						// field is always shown.
						if (status.equals("1")) {
							finish();
						}
						showToast(BindPhoneActivity.this, error);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(BindPhoneActivity.this, getString(R.string.net_error));
			}
		});
	}
}
