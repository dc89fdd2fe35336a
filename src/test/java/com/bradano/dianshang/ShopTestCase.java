package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** Base of the app's tests: the server stand-in up with fresh data, and waits for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	@Before
	public void startServer() {
		ShopServer.start();
		ShopServer.reset();
	}

	/** Stores the server's test user as LoginActivity does after a good login. */
	public static void logIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("userid", "1").putString("token", "tok-test-1").commit();
	}

	/** Starts the screen that the given one has just asked for, with the intent it sent. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, as replies come in on worker threads. */
	public static void waitFor(BooleanSupplier condition) {
		assertTrue("timed out", runUntil(condition, 10000));
	}

	/** Runs the main looper for a while, for replies that change nothing a test can wait on. */
	public static void settle(long millis) {
		runUntil(() -> false, millis);
	}

	private static boolean runUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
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
