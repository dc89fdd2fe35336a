package com.bradano.dianshang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
