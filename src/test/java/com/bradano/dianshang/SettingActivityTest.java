/*
 * loadedAccountTab starts the main screen and waits until the home tab's reply has stored the
 * service phone in the user prefs. It then switches to the account tab, and settings opens
 * SettingActivity from that tab's settings button. The first test checks the help and about pages,
 * the call and rate intents, cache cleaning and both answers of the version check. The second
 * checks that logout removes only the login from the prefs, and the third that feedback needs text
 * and reaches the server's feedback list.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.ShopServer;

/** Settings and the feedback screen it opens, from the account tab. */
public class SettingActivityTest extends ShopTestCase {

	/** The app from its start (the home tab stores the service phone), on the account tab. */
	private static ActivityController<MainActivity> loadedAccountTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Settings shows the service phone, so the phone must be stored before the screen opens.
		waitFor(() -> !prefs().getString("service_phone", "").isEmpty());
		c.get().findViewById(R.id.toolbar_tabfour).performClick();
		// Runs the tab's fragment transaction now, so that its views can be found.
		c.get().getSupportFragmentManager().executePendingTransactions();
		return c;
	}

	private static SettingActivity settings(MainActivity main) {
		main.findViewById(R.id.user_setting).performClick();
		return follow(main, SettingActivity.class);
	}

	/**
	 * Returns the intent the click started, or null if it started none.
	 */
	private static Intent sent(SettingActivity s, int id) {
		s.findViewById(id).performClick();
		return shadowOf(s).getNextStartedActivity();
	}

	@Test
	public void settingsOpenPagesCheckTheVersionCallAndRate() {
		SettingActivity s = settings(loadedAccountTab().get());
		// The phone is shown in brackets, and the logout button stays hidden while no one is
		// logged in.
		assertEquals("(400-800-1234)", ((TextView) s.findViewById(R.id.service_phone_phone)).getText().toString());
		assertEquals(View.GONE, s.findViewById(R.id.setting_login_btn).getVisibility());

		s.findViewById(R.id.setting_use_help).performClick();
		WebViewActivity help = follow(s, WebViewActivity.class);
		assertEquals("使用帮助", ((TextView) help.findViewById(R.id.topText)).getText().toString());
		assertEquals("http://shop-host.example/article.php?id=169", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
		s.findViewById(R.id.setting_about_us).performClick();
		WebViewActivity about = follow(s, WebViewActivity.class);
		assertEquals("http://shop-host.example/article.php?id=11", shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());

		Intent call = sent(s, R.id.setting_phone);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent's number is the shown phone without its dashes.
		assertEquals("tel:4008001234", call.getDataString());
		Intent rate = sent(s, R.id.setting_comment_view);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("http://apk.hiapk.com/appinfo/com.bradano.dianshang/1", rate.getDataString());

		// toastAfter clears earlier toasts first, so each answer belongs to its own click.
		assertEquals("清除缓存成功", toastAfter(s.findViewById(R.id.setting_clean_image)));
		assertEquals("当前已是最新版 V1.0", toastAfter(s.findViewById(R.id.update_view)));
		// With the server's version raised, the same check opens a dialog instead of a toast, and
		// the dialog's confirm button starts the download.
		ShopServer.data().getAsJsonObject("config").addProperty("version", "2.0");
		s.findViewById(R.id.update_view).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新的版本 V2.0", ((TextView) dialog.getWindow().findViewById(R.id.version)).getText().toString());
		dialog.getWindow().findViewById(R.id.exit_confirm).performClick();
		assertEquals("http://shop-host.example/DianShang.apk", shadowOf(s).getNextStartedActivity().getDataString());
	}

	@Test
	public void logoutClearsTheUserButKeepsNameAndLocation() {
		logIn();
		// These two extra keys are planted to check that logout leaves them.
		prefs().edit().putString("old_name", "test").putBoolean("location", true).commit();
		ActivityController<MainActivity> c = loadedAccountTab();
		SettingActivity s = settings(c.get());
		assertEquals(View.VISIBLE, s.findViewById(R.id.setting_login_btn).getVisibility());
		s.findViewById(R.id.setting_login_btn).performClick();
		// Logout finishes settings at once and empties userid and token.
		assertTrue(s.isFinishing());
		assertEquals("", prefs().getString("userid", ""));
		assertEquals("", prefs().getString("token", ""));
		assertEquals("test", prefs().getString("old_name", ""));
		assertTrue(prefs().getBoolean("location", false));
		// After a pause and resume, the account tab shows its logged-out view.
		c.pause().resume();
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.user_no_login).getVisibility());
	}

	@Test
	public void feedbackIsStoredAndAnEmptyOneRefused() {
		logIn();
		prefs().edit().putString("email", "test@shop.example").commit();
		SettingActivity s = settings(loadedAccountTab().get());
		s.findViewById(R.id.setting_suggestion).performClick();
		SuggetActivity f = follow(s, SuggetActivity.class);
		// Sending with no text gives a toast, and the screen stays open.
		assertEquals("请填写您宝贵的建议", toastAfter(f.findViewById(R.id.suggestion_btn)));
		// The fourth star sets the rating, which the server stores as msg_title 4.
		f.findViewById(R.id.sugget_star_4).performClick();
		((EditText) f.findViewById(R.id.suggest_content)).setText("希望多上架些水果");
		assertEquals("感谢您的宝贵意见", toastAfter(f.findViewById(R.id.suggestion_btn)));
		assertTrue(f.isFinishing());
		JsonObject m = ShopServer.data().getAsJsonArray("feedback").get(0).getAsJsonObject();
		assertEquals("希望多上架些水果", m.get("msg_content").getAsString());
		assertEquals("4", m.get("msg_title").getAsString());
		// The email from the prefs is sent as user_name.
		assertEquals("test@shop.example", m.get("user_name").getAsString());
	}
}
