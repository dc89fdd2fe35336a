/*
 * Logs a user in by username and password and stores the returned session values for other
 * screens. onCreate pre-fills the username from the "old_name" preference and opens an editor on
 * the private "user" preferences file. clickEvent validates both fields before login() posts them.
 * A reply with status "1" saves user_id, token and email through that editor and closes the
 * screen, while other statuses show the server's error text. Registration is opened for a result,
 * and a result code of 1 closes this screen too.
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 
 * 登录
 *
 */
public class LoginActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent" ,id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent",id = R.id.right)
	TextView right;
	
	@ViewInject(id = R.id.login_username)
	EditText login_username;
	@ViewInject(id = R.id.login_passwrod)
	EditText login_passwrod;
	
	@ViewInject(click = "clickEvent" ,id = R.id.login)
	Button login;
	@ViewInject(click = "clickEvent" ,id = R.id.login_register_btn)
	Button login_register_btn;
	@ViewInject(click = "clickEvent" ,id = R.id.login_forget)
	TextView login_forget;
	
	/**
	 * The editor for the "user" preferences file is set in onCreate and used by the login callback
	 * to save the session.
	 */
	SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		topText.setText("登录");
		right.setVisibility(View.GONE);
	
		// The field is only filled when a previous name was stored.
		if(!preferences.getString("old_name", "").equals(""))
		{
			login_username.setText(preferences.getString("old_name", ""));
		}
		editor = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
	}
	
	public void clickEvent(View v)
	{
		switch (v.getId()) {
		case R.id.login_register_btn:
			// Request code 0; onActivityResult checks only the result code.
			openActivityForResult(RegisterActivity.class, 0, null);
			break;
		case R.id.login:
			if(!login_username.getText().toString().equals(""))
			{
				if(!login_passwrod.getText().toString().equals(""))
				{
					// Only the length is checked here: "12345" (5 characters) is rejected and
					// "123456" passes, whatever characters they contain.
					if(login_passwrod.getText().toString().length() >5)
					{
						login();
					}else {
						showToast(LoginActivity.this, "请输入6位数字或字母密码");
					}
					
				}else {
					showToast(LoginActivity.this, "请输入密码");
				}
			}else {
				showToast(LoginActivity.this, "请输入用户名");
			}
			break;
		case R.id.login_forget:
		{
			Bundle bundle = new Bundle();
			bundle.putString("flag", "找回密码");
			openActivity(BindPhoneActivity.class, bundle);
		}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RegisterActivity returning result code 1 ends this screen as well; any other code, such
		// as a cancelled result of 0, keeps the login form open.
		if(1 == resultCode)
		{
			finish();
		}
	}
	
	private void login() {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5*1000);
		AjaxParams params = new AjaxParams();
		params.put("act", "act_login");
		// Both values are trimmed before sending, while the length check above counts the
		// untrimmed text; for example, " 12345" passes that check and "12345" is sent.
		params.put("username", login_username.getText().toString().trim());
		params.put("password", login_passwrod.getText().toString().trim());
		finalHttp.post("https://mall-api.example/user.php", params, new AjaxCallBack<Object>() {

			Dialog dialog=null;
			
			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(LoginActivity.this, "登录中...");
				dialog.show();
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				if(!t.toString().equals(""))
				{
					try {
						// The body is parsed again for every field read. A missing status, or any
						// missing success field, throws and is dropped by the catch with the
						// dialog already dismissed.
						String status =new JsonParser().parse(t.toString()).getAsJsonObject().get("status").getAsString();
						
							if(status.equals("1"))
							{
								String userid = new JsonParser().parse(t.toString()).getAsJsonObject().get("user_id").getAsString();
								String token = new JsonParser().parse(t.toString()).getAsJsonObject().get("token").getAsString();
								String email = new JsonParser().parse(t.toString()).getAsJsonObject().get("email").getAsString();
								
								editor.putString("userid", userid);
								editor.putString("token", token);
								editor.putString("email", email);
								// commit writes the three values synchronously before finish
								// closes the screen.
								editor.commit();
								
								showToast(LoginActivity.this, "登录成功");
								finish();
							}else {
								// Any status other than "1" expects an "error" string in the reply
								// to show to the user.
								String error = new JsonParser().parse(t.toString()).getAsJsonObject().get("error").getAsString();
								showToast(LoginActivity.this, error);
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
				showToast(LoginActivity.this, getString(R.string.net_error));
			}
		});
	}

}
