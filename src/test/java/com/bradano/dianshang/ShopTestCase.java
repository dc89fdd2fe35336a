package com.bradano.dianshang;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** Base of the app's tests: the server stand-in up with fresh data, and waits for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	@Before
	public void startServer() {
		// Each test gets a running server and fresh data, even if the previous test stopped it or
		// changed its data.
		ShopServer.start();
		ShopServer.reset();
	}

	/** Lets replies still on their way reach this test's screens, not the next test's setup. */
	@After
	public void letRepliesLand() {
		// Waits for 200 ms with no request, up to 10 s. A timeout is ignored here rather than
		// failing the test.
		runUntil(() -> ShopServer.quietFor(200), 10000);
	}

	/** The user id, token and passwords go to the shop over HTTPS only. */
	@After
	public void noCredentialsInPlainHttp() {
		// "[]" is the empty list, meaning no credential went over plain HTTP.
		assertEquals("[]", ShopServer.PLAIN_CREDENTIALS.toString());
	}

	/** Stores the server's test user as LoginActivity does after a good login. */
	public static void logIn() {
		// The id and token must match the server's test user, or its replies treat the user as
		// logged out.
		prefs().edit().putString("userid", "1").putString("token", "tok-test-1").commit();
	}

	/** The app's "user" preferences, where it keeps the login and the service phone. */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/** The main screen set up with tab four (the account tab) tapped and shown. */
	public static ActivityController<MainActivity> accountTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.toolbar_tabfour).performClick();
		c.get().getSupportFragmentManager().executePendingTransactions();
		return c;
	}

	/** Logged in, the account tab shown, then the view with this id on it tapped. */
	public static MainActivity accountTab(int view) {
		logIn();
		MainActivity main = accountTab().get();
		// The tab's replies change nothing a test can wait on, so it just runs the looper 100 ms.
		settle(100);
		main.findViewById(view).performClick();
		return main;
	}

	/** Home → the n-th of the best goods (goods 1, 2, 5, 6) → its page, loaded. */
	public static ProductDetailActivity fromHome(int n) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The grid is null until home loads. A count above n makes sure position n exists.
		waitFor(() -> main.findViewById(R.id.home_grid) != null && ((GridView) main.findViewById(R.id.home_grid)).getCount() > n);
		((GridView) main.findViewById(R.id.home_grid)).performItemClick(null, n, n);
		ProductDetailActivity d = follow(main, ProductDetailActivity.class);
		// A filled shipping area marks the goods page as loaded.
		waitFor(() -> !text(d, R.id.product_shipping_area).isEmpty());
		return d;
	}

	/** Logged in, the goods page with this key opened while the server is down, its load failed. */
	public static <T extends Activity> T failedToLoad(Class<T> screen, String key) {
		logIn();
		// The server is stopped before the screen is built, so its first request fails.
		ShopServer.stop();
		T a = Robolectric.buildActivity(screen, new Intent().putExtra("key", key)).setup().get();
		waitFor(() -> a.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	/** The texts of the TextViews with these ids under the given view, joined by "|". */
	public static String text(View v, int... ids) {
		// substring(1) drops the leading "|": texts "x" and "y" give "x|y". With no ids, s stays
		// "" and substring(1) throws.
		String s = "";
		for (int id : ids)
			s += "|" + ((TextView) v.findViewById(id)).getText();
		return s.substring(1);
	}

	/** The texts of the TextViews with these ids on the given screen, joined by "|". */
	public static String text(Activity a, int... ids) {
		return text(a.getWindow().getDecorView(), ids);
	}

	/** The screen has finished; its result is handed back to the one that opened it. */
	public static void back(Activity from, Activity to) {
		idle();
		assertTrue(from.isFinishing());
		// Robolectric does not deliver activity results itself, so the result is handed back here.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	/** The view the list's adapter makes for position i. */
	public static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Clicks the view and returns the toast that follows, waiting for the server's reply if any. */
	public static String toastAfter(View view) {
		// Clears any earlier toast, so the wait below only ends on one caused by this click.
		ShadowToast.reset();
		view.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view with this id under the given one and returns the toast that follows. */
	public static String toastAfter(View screen, int id) {
		return toastAfter(screen.findViewById(id));
	}

	/** Waits until no dialog is showing, then runs the main looper 300 ms on. */
	public static void idle() {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		ShadowLooper.idleMainLooper(300, MILLISECONDS);
	}

	/** Starts the screen that the given one has just asked for, with the intent it sent. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Taking the intent removes it, so each started screen can be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, as replies come in on worker threads. */
	public static void waitFor(BooleanSupplier condition) {
		// Fails the test after 10 s without the condition.
		assertTrue("timed out", runUntil(condition, 10000));
	}

	/** Runs the main looper for a while, for replies that change nothing a test can wait on. */
	public static void settle(long millis) {
		// The condition never holds, so it runs the full time; the false it returns is ignored.
		runUntil(() -> false, millis);
	}

	private static boolean runUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// The condition is checked first, so one that already holds returns without running
			// the looper.
			if (System.currentTimeMillis() > end)
				return false;
			// Runs what replies have posted to the main thread. The sleep gives worker threads
			// time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return true;
	}
}
