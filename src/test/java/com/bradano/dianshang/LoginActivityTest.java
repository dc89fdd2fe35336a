/*
 * Drives the account flows against ShopServer. Login stores the user id, token and email in
 * preferences. Registration and phone binding check SMS codes read back from the server, and
 * password recovery sets a new password that a later login accepts. user() finds a server user by
 * id. backOnTab pauses and resumes MainActivity so the tab asks again, then waits for the expected
 * text. Tests that start a code countdown zero its counter and end its thread before finishing.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/** Login, register, phone binding and password recovery, reached from the account tab. */
public class LoginActivityTest extends ShopTestCase {

	private static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static JsonObject user(String id) {
		for (JsonElement e : ShopServer.data().getAsJsonArray("users"))
			if (e.getAsJsonObject().get("user_id").getAsString().equals(id))
				return e.getAsJsonObject();
		// No user with that id gives null, so callers that use the result rely on the id existing.
		return null;
	}

	/** The user comes back from a screen to the tab, which asks the server again. */
	private static void backOnTab(ActivityController<MainActivity> c, int id, String shown) {
		// Pausing and then resuming is what makes the account tab reload from the server.
		c.pause().resume();
		waitFor(() -> text(c.get(), id).equals(shown));
	}

	@Test
	public void loginStoresTheUserAndTheTabShowsIt() {
		ActivityController<MainActivity> c = accountTab();
		c.get().findViewById(R.id.user_no_login_btn).performClick();
		LoginActivity login = follow(c.get(), LoginActivity.class);
		View v = login.getWindow().getDecorView();
		type(v, R.id.login_username, "test");
		type(v, R.id.login_passwrod, "123456");
		assertEquals("登录成功", toastAfter(v, R.id.login));
		assertTrue(login.isFinishing());
		// A successful login writes user id 1, the token and the email into the user preferences.
		assertEquals("1", prefs().getString("userid", ""));
		assertEquals("tok-test-1", prefs().getString("token", ""));
		assertEquals("test@shop.example", prefs().getString("email", ""));
		backOnTab(c, R.id.profile_head_name, "test");
	}

	@Test
	public void loginRefusesEmptyFieldsAShortAndAWrongPassword() {
		// Started directly, the screen checks in order: empty name, empty password, a password
		// shorter than six characters, then a wrong password.
		View v = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
		assertEquals("请输入用户名", toastAfter(v, R.id.login));
		type(v, R.id.login_username, "test");
		assertEquals("请输入密码", toastAfter(v, R.id.login));
		type(v, R.id.login_passwrod, "12345");
		assertEquals("请输入6位数字或字母密码", toastAfter(v, R.id.login));
		type(v, R.id.login_passwrod, "654321");
		assertEquals("用户名或密码错误", toastAfter(v, R.id.login));
		// No refused attempt stores a user id.
		assertEquals("", prefs().getString("userid", ""));
	}

	@Test
	public void registerChecksPhoneAndCodeThenMakesTheUserAndLogsIn() throws InterruptedException {
		ActivityController<MainActivity> c = accountTab();
		c.get().findViewById(R.id.user_no_register_btn).performClick();
		RegisterActivity reg = follow(c.get(), RegisterActivity.class);
		View v = reg.getWindow().getDecorView();
		v.findViewById(R.id.register_protocol).performClick();
		assertEquals("服务协议", text(follow(reg, WebViewActivity.class), R.id.topText));

		// A seven-digit number fails the phone check before any code is sent.
		type(v, R.id.register_username, "1390013");
		assertEquals("请输入正确的手机号", toastAfter(v, R.id.register_time));
		type(v, R.id.register_username, "13900139000");
		type(v, R.id.register_passwrod, "abc123");
		// Registering before any code was sent is refused as a wrong code.
		assertEquals("验证码错误", toastAfter(v, R.id.register_btn));
		assertEquals("验证码已发送,请耐心等侯", toastAfter(v, R.id.register_time));
		// Reading 59s shows the countdown's first tick has happened.
		waitFor(() -> text(v, R.id.register_time).equals("59s"));
		String code = ShopServer.smsCode("13900139000");
		// Chooses a wrong code that cannot equal the real one, whatever the server sent.
		type(v, R.id.register_code, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", toastAfter(v, R.id.register_btn));
		type(v, R.id.register_code, code);
		assertEquals("注册成功", toastAfter(v, R.id.register_btn));
		assertTrue(reg.isFinishing());
		// The new user is found by the id stored at login, and its server record must hold the
		// phone and password entered.
		JsonObject u = user(prefs().getString("userid", ""));
		assertEquals("13900139000", u.get("mobile_phone").getAsString());
		assertEquals("abc123", u.get("password").getAsString());
		assertEquals(u.get("token").getAsString(), prefs().getString("token", ""));
		backOnTab(c, R.id.profile_head_name, "13900139000");
		// time is zeroed first, as the last tick would leave it, before the thread is stopped.
		reg.time = 0;
		endCountdown(reg.timeThread);
	}

	@Test
	public void bindPhoneCountsDownChecksTheCodeAndStoresThePhone() throws InterruptedException {
		logIn();
		ActivityController<MainActivity> c = accountTab();
		c.get().findViewById(R.id.user_bind_phone_view).performClick();
		BindPhoneActivity bind = follow(c.get(), BindPhoneActivity.class);
		View v = bind.getWindow().getDecorView();
		assertEquals("手机绑定", text(v, R.id.topText));
		type(v, R.id.bind_phone, "13700137000");
		assertEquals("验证码已发送,请耐心等侯", toastAfter(v, R.id.bind_get_code));
		// After sending, the entered number is repeated in phone_number.
		assertEquals("13700137000", text(v, R.id.phone_number));
		waitFor(() -> text(v, R.id.bind_second).equals("重新获取59s"));
		// With no code entered, binding is refused.
		assertEquals("验证码错误", toastAfter(v, R.id.bind_button));
		type(v, R.id.bind_code, ShopServer.smsCode("13700137000"));
		assertEquals("手机绑定成功", toastAfter(v, R.id.bind_button));
		assertTrue(bind.isFinishing());
		assertEquals("13700137000", user("1").get("mobile_phone").getAsString());
		backOnTab(c, R.id.user_bind_phone, "13700137000");
		bind.time = 0;
		endCountdown(bind.timeThread);
	}

	@Test
	public void findPasswordSetsANewOneThatLoginTakes() throws InterruptedException {
		ActivityController<MainActivity> c = accountTab();
		c.get().findViewById(R.id.user_no_login_btn).performClick();
		LoginActivity login = follow(c.get(), LoginActivity.class);
		login.findViewById(R.id.login_forget).performClick();
		// Recovery reuses BindPhoneActivity, distinguished by its 找回密码 title.
		BindPhoneActivity find = follow(login, BindPhoneActivity.class);
		View v = find.getWindow().getDecorView();
		assertEquals("找回密码", text(v, R.id.topText));
		type(v, R.id.bind_phone, "13800138000");
		assertEquals("验证码已发送,请耐心等侯", toastAfter(v, R.id.bind_get_code));
		type(v, R.id.bind_code, ShopServer.smsCode("13800138000"));
		// A correct code opens a dialog where the new password is entered twice.
		v.findViewById(R.id.bind_button).performClick();
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		type(d, R.id.new_password_1, "newpass");
		type(d, R.id.new_password_2, "newpass");
		assertEquals("密码修改成功，请重新登录", toastAfter(d, R.id.new_password_chech));
		assertTrue(find.isFinishing());

		View lv = login.getWindow().getDecorView();
		type(lv, R.id.login_username, "test");
		type(lv, R.id.login_passwrod, "123456");
		// The old password no longer logs in; only the new one does.
		assertEquals("用户名或密码错误", toastAfter(lv, R.id.login));
		type(lv, R.id.login_passwrod, "newpass");
		assertEquals("登录成功", toastAfter(lv, R.id.login));
		find.time = 0;
		endCountdown(find.timeThread);
	}

	/** Ends a code countdown as its last tick would, so its thread posts nothing into later tests. */
	private static void endCountdown(Thread countdown) throws InterruptedException {
		countdown.interrupt();
		// The join waits at most 5000 ms, so a thread that does not end fails the assertion
		// instead of hanging the test.
		countdown.join(5000);
		assertFalse(countdown.isAlive());
	}
}
