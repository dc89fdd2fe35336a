/*
 * Checks the splash screen. It shows the start image and compares the app version with the
 * server's config. It then either moves on to MainActivity after a delay or offers a download
 * dialog, and it toasts the network error when the server is down. The delay is passed with
 * ShadowLooper.idleMainLooper rather than waited out in real time.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

public class StartActivityTest extends ShopTestCase {

	@Test
	public void splashShowsImageThenOpensMainWhenVersionMatches() {
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		ImageView image = splash.findViewById(R.id.index_image);
		waitFor(() -> image.getDrawable() != null);
		// A short settle lets the version reply arrive. No dialog means the versions match.
		settle(500);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Three seconds of looper time run the splash delay, which then starts MainActivity.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherVersionOffersTheDownloadOrLater() {
		ShopServer.data().getAsJsonObject("config").addProperty("version", "2.0");
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView version = dialog.getWindow().findViewById(R.id.version);
		assertEquals("有新的版本 V2.0建议Wifi下载", version.getText().toString());
		// While the dialog is open, the delay starts nothing.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());

		dialog.getWindow().findViewById(R.id.exit_confirm).performClick();
		Intent download = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// Confirming starts a VIEW intent on the apk address.
		assertEquals("http://shop-host.example/DianShang.apk", download.getDataString());

		StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
		// A second splash raises its own dialog. Waiting for one that is not the first keeps the
		// test from reading the old dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		// Cancelling moves straight on to MainActivity.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.exit_cancle).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noServerShowsNetError() {
		// With the server stopped, the version request fails.
		ShopServer.stop();
		Robolectric.buildActivity(StartActivity.class).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
	}
}
