/*
 * Signs a user up by phone number. A code request to the shop server returns a status and a
 * captcha word. When the status is 1 it also starts a 60-second countdown on the code button. The
 * register button then posts the phone, password, code and agreement flag. The countdown runs on a
 * worker thread that posts a message each second to a handler bound to the main thread, and that
 * handler alone decrements the shared time counter. On a successful sign-up the returned user id,
 * token and email are committed to the "user" preferences, the result code is set to 1 and the
 * screen closes.
 */
package com.bradano.dianshang;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.bradano.utils.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RegisterActivity extends BaseActivity {
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	// top文字
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(id = R.id.register_username)
	EditText register_username;
	@ViewInject(click = "clickEvent", id = R.id.register_time)
	TextView register_time;
	@ViewInject(id = R.id.register_code)
	EditText register_code;
	@ViewInject(id = R.id.register_passwrod)
	EditText register_passwrod;
	@ViewInject(click = "clickEvent", id = R.id.register_see_password)
	View register_see_password;
	@ViewInject(click = "clickEvent", id = R.id.register_btn)
	Button register_btn;
	@ViewInject(id = R.id.register_see_image)
	ImageView register_see_image;
	/**
	 * Flips on each press of the eye control. It is false when the screen opens, and the first
	 * press sets it true and applies the masked input type.
	 */
	private boolean see_password = false;// 默认
	@ViewInject(click = "clickEvent", id = R.id.register_agree_image)
	ImageView register_agree_image;
	@ViewInject(click = "clickEvent", id = R.id.register_protocol)
	TextView register_protocol;
	/**
	 * Starts ticked. agree mirrors it as 1 or 0, and that number is sent as a string in the
	 * agreement parameter.
	 */
	private boolean agree_protocol = true;
	int agree = 1;
	/**
	 * Editor for the "user" preferences, opened in onCreate and committed only after a successful
	 * registration.
	 */
	SharedPreferences.Editor editor;

	// 倒计时
	int time = 60;

	/**
	 * Runs on the main thread, so each what==0 message from the worker decrements time there. With
	 * time at 60, the 59th message shows "1s". The 60th drops it to 0, makes the button clickable
	 * again and interrupts the worker, whose loop also ends because time is no longer above 0.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("ResourceAsColor")
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				time--;
				if (time > 0) {
					// Blocks further code requests while the countdown is shown.
					register_time.setClickable(false);
					register_time.setText(time+"s");
				} else {
					register_time.setClickable(true);
					timeThread.interrupt();
				}
			}
		}
	};
	/**
	 * Set from each code response, even when its status is not 1. It is null until the first
	 * response, so registering before then fails the code check.
	 */
	String captcha_word;
	Thread timeThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		topText.setText("注册");
		right.setVisibility(View.GONE);
		//获取sharepreference编辑器
    	editor = this.getSharedPreferences("user",MODE_PRIVATE).edit();
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// 获取验证码
		case R.id.register_time:
			// A phone number is required and must pass Utils.isPhone before a code is requested;
			// the trimmed value is what gets sent.
			if(!register_username.getText().toString().equals("")){
				if(Utils.isPhone(register_username.getText().toString())){
					getCode(register_username.getText().toString().trim());
				}else{
					BaseActivity.showToast(this, "请输入正确的手机号");
				}
			}else{
				BaseActivity.showToast(this, "请输入手机号");
			}
			break;
		// 安全密码 显示与隐藏
		case R.id.register_see_password:
			// Each press swaps between plain and masked text and swaps the icon to match.
			if (see_password) {
				// 普通文本
				register_passwrod.setInputType(InputType.TYPE_CLASS_TEXT);
				register_see_image.setImageResource(R.drawable.register_click_ico_2);
				see_password = false;
			} else {
				// 隐藏密码
				register_passwrod.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				register_see_image.setImageResource(R.drawable.register_click_ico_1);
				see_password = true;
			}
			// 设置指针到最后一个字符
			Editable etable = register_passwrod.getText();
			Selection.setSelection(etable, etable.length());
			break;
		// 是否同意服务协议
		case R.id.register_agree_image:
			// Each toggle changes the tick icon, the flag and the 0/1 agreement value together.
			if (agree_protocol) {
				register_agree_image.setImageResource(R.drawable.register_click_ico_2);
				agree_protocol = false;
				agree = 0;
			} else {
				register_agree_image.setImageResource(R.drawable.register_click_ico_1);
				agree_protocol = true;
				agree = 1;
			}
			break;
		// 服务协议
		case R.id.register_protocol:
			// Opens the agreement page in the in-app web view, passing its address and title in
			// the bundle.
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://shop.example/article.php?id=1");
			bundle.putString("title", "服务协议");
			openActivity(WebViewActivity.class, bundle);
			break;
		// 注册
		case R.id.register_btn:
			if(!register_username.getText().toString().equals("")){
				if(!register_passwrod.getText().toString().equals("")){
					// The entered code is upper-cased before it is compared with captcha_word, so
					// a lowercase entry matches an uppercase word. The checks run phone, then
					// password, then code, and only the first failure is reported.
					if(register_code.getText().toString().toUpperCase().equals(captcha_word)){
						register();
					}else{
						BaseActivity.showToast(this, "验证码错误");
					}
				}else{
					BaseActivity.showToast(this, "请输入密码");
				}
			}else{
				BaseActivity.showToast(this, "请输入手机号");
			}
			break;

		}
	}
	
	//获取验证码
	private void getCode(String phone){
		// Each request gets a new client with a 5-second timeout. The loading dialog opened in
		// onStart is dismissed on both success and failure.
		FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(5 * 1000);
        AjaxParams params = new AjaxParams();
        params.put("act", "send_msg_not_user");
        params.put("phone", phone);
        finalHttp.get("http://shop.example/user.php", params, new AjaxCallBack<Object>() {
        	Dialog dialog = null;
            @Override
            public void onStart() {
                super.onStart();
                dialog = createLoadingDialog(RegisterActivity.this,
						getString(R.string.loading));
				dialog.show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                dialog.dismiss();
                System.out.println(t.toString());
                if (!t.toString().equals("")) {
    				try {
    					// status and captcha_word are both read before branching. A missing field
    					// makes getAsString fail on null, which lands in the catch and only prints
    					// the trace.
    					String status = new JsonParser().parse(t.toString()).getAsJsonObject().get("status").getAsString();
    					captcha_word = new JsonParser().parse(t.toString()).getAsJsonObject().get("captcha_word").getAsString();
    					if(status.equals("1")){
    						// The reset must come before the new worker starts so that its while
    						// condition holds; the handler then counts down from 60.
    						time = 60;
    						 // The worker sleeps one second before each message, so the first tick
    						 // shows "59s" one second after the request succeeds.
    						 timeThread = new Thread(new Runnable() {
									@Override
									public void run() {
										while (time > 0) {
											try {
												Thread.sleep(1000);
												handler.sendEmptyMessage(0);
											} catch (Exception e) {
												e
														.printStackTrace();
											}
										}
									}
								});
						timeThread.start();
						showToast(RegisterActivity.this, "验证码已发送,请耐心等侯");
    					}else{
    						BaseActivity.showToast(RegisterActivity.this, "请检查手机号是否正确");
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
                showToast(RegisterActivity.this, getString(R.string.net_error));
            }
        });
	}
	
	//注册
	private void register(){
		// Sends the phone number under the email parameter, together with the password, the raw
		// code and the agreement flag, in a POST with a 5-second timeout.
		FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(5 * 1000);
        AjaxParams params = new AjaxParams();
        params.put("act", "act_register");
        params.put("agreement",String.valueOf(agree));
        params.put("email", register_username.getText().toString());
        params.put("password", register_passwrod.getText().toString());
        params.put("code", register_code.getText().toString());
        finalHttp.post("https://shop.example/user.php", params, new AjaxCallBack<Object>() {
        	Dialog dialog = null;
            @Override
            public void onStart() {
                super.onStart();
                dialog = createLoadingDialog(RegisterActivity.this,"注册中...");
				dialog.show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                dialog.dismiss();
                if (!t.toString().equals("")) {
    				try {
    					// Status 1 means success; any other status shows the server's error text
    					// as a toast.
    					String status = new JsonParser().parse(t.toString()).getAsJsonObject().get("status").getAsString();
    					if(status.equals("1")){
    						String userid = new JsonParser().parse(t.toString()).getAsJsonObject().get("user_id").getAsString();
    						String token = new JsonParser().parse(t.toString()).getAsJsonObject().get("token").getAsString();
    						String email = new JsonParser().parse(t.toString()).getAsJsonObject().get("email").getAsString();
    						editor.putString("userid", userid);
    						editor.putString("token", token);
    						editor.putString("email", email);
    						// commit writes synchronously, so the stored session is in place
    						// before finish.
    						editor.commit();
    						showToast(RegisterActivity.this, "注册成功");
    						// Result code 1 tells the caller that registration succeeded and the
    						// user is now stored.
    						setResult(1);
    				    	finish();
    					}else{
    						String error = new JsonParser().parse(t.toString()).getAsJsonObject().get("error").getAsString();
    						showToast(RegisterActivity.this, error);
    					}
    			
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
                  }         
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A network failure only closes the dialog and shows the shared error message; the
                // entered fields stay as they were.
                dialog.dismiss();
                showToast(RegisterActivity.this, getString(R.string.net_error));
            }
        });
	}
}
