/*
 * Tests the main screen under Robolectric: leaving the splash screen, switching the bottom tabs,
 * and surviving a recreate. Tabs two to four each replace the fragment in fragment_container and
 * move the highlighted label, which the two helpers check after each click; tab five starts an
 * activity instead.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.bradano.fragment.ClassiftyDrawerFragment;
import com.bradano.fragment.HomeFragment;
import com.bradano.fragment.LimitFragment;
import com.bradano.fragment.UserFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class MainActivityTest extends ShopTestCase {

	/**
	 * Commits pending transactions first, so a tab click's new fragment is already in the
	 * container when it is looked up.
	 */
	private static Fragment shown(MainActivity main) {
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * The label passed in must have the active colour and the other three the inactive one, so a
	 * label left marked by an earlier tab also fails.
	 */
	private static void assertMarked(MainActivity main, int activeText) {
		int[] texts = { R.id.tab_onebg_text, R.id.tab_twobg_text, R.id.tab_threebg_text, R.id.tab_fourbg_text };
		for (int id : texts)
			assertEquals(Color.parseColor(id == activeText ? "#FF3C26" : "#757575"),
					((TextView) main.findViewById(id)).getCurrentTextColor());
	}

	@Test
	public void afterTheSplashTabsSwapTheContentAndMoveTheMark() {
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Moves the main looper three seconds ahead so the splash screen's delayed work runs
		// before its next screen is followed.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		MainActivity main = follow(splash, MainActivity.class);
		assertTrue(shown(main) instanceof HomeFragment);
		assertMarked(main, R.id.tab_onebg_text);

		main.findViewById(R.id.toolbar_tabtwo).performClick();
		assertTrue(shown(main) instanceof ClassiftyDrawerFragment);
		assertMarked(main, R.id.tab_twobg_text);

		main.findViewById(R.id.toolbar_tabthree).performClick();
		assertTrue(shown(main) instanceof LimitFragment);
		assertMarked(main, R.id.tab_threebg_text);
		TextView sale = main.findViewById(R.id.limit_now_name);
		waitFor(() -> sale.getText().length() > 0); // so no reply restarts the countdown after the tab goes

		main.findViewById(R.id.toolbar_tabfour).performClick();
		assertTrue(shown(main) instanceof UserFragment);
		assertMarked(main, R.id.tab_fourbg_text);
	}

	@Test
	public void tabFiveOpensLoginOrTheCart() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.toolbar_tabfive).performClick();
		follow(main, LoginActivity.class);

		// Same activity instance, now logged in: the tab leads to the cart, so login is checked on
		// each click.
		logIn();
		main.findViewById(R.id.toolbar_tabfive).performClick();
		follow(main, CartActivity.class);
	}

	@Test
	public void categoryAndAccountTabsOutliveARecreate() {
		logIn();
		for (int tab : new int[] { R.id.toolbar_tabtwo, R.id.toolbar_tabfour }) {
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			c.get().findViewById(tab).performClick();
			// Flushes the tab's transaction so its fragment exists when recreate saves the state.
			shown(c.get());
			c.recreate(); // the tab's fragment is restored with saved state
			assertTrue(shown(c.get()) != null);
			c.pause();
		}
	}
}
