/*
 * Drives MainActivity's account tab through helpers inherited from ShopTestCase and checks what it
 * shows against fixed expected values. The first test checks the logged-out layout, logs in, pulls
 * the list and then clicks each row to compare the screen it starts. The second logs in before the
 * tab is built and follows the avatar into InfomationActivity, whose fields must repeat the tab's
 * figures.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

/** The account tab (UserFragment) and the profile it opens from the avatar. */
public class UserFragmentTest extends ShopTestCase {

	/** A finger drags the list down from its top and lets go. */
	private static void pull(View list) {
		// Every event shares the one timestamp t, and x stays at 100. The finger goes down at
		// y=10, then moves in twelve 50-pixel steps (60, 110 … 610) and lifts at 610, a 600-pixel
		// drag.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 610; y += 50)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
	}

	@Test
	public void tabShowsTheServerUserAfterAPullAndEachRowOpensItsScreen() {
		MainActivity main = accountTab().get();
		View tab = main.getWindow().getDecorView();
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_no_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.user_login).getVisibility());

		logIn();
		// The pull comes only after logIn, so the user checked below has to come from the refresh
		// this gesture triggers.
		pull(main.findViewById(R.id.user_list));
		waitFor(() -> text(tab, R.id.profile_head_name).equals("test"));
		assertEquals(View.GONE, main.findViewById(R.id.user_no_login).getVisibility());
		assertEquals("1200", text(tab, R.id.user_integral));
		assertEquals("4", text(tab, R.id.user_order_count));
		assertEquals("1", text(tab, R.id.user_collect_goods));
		assertEquals("2", text(tab, R.id.user_bonus));
		assertEquals("13800138000", text(tab, R.id.user_bind_phone));
		ImageView head = main.findViewById(R.id.profile_head_photo);
		waitFor(() -> head.getDrawable() != null);

		// rows and screens are parallel arrays, so rows[i] must open screens[i] and both need the
		// same order and length. CollectActivity and OrderActivity each appear twice, once for a
		// top entry and once for a list row.
		int[] rows = { R.id.user_message, R.id.user_setting, R.id.user_top_bouns, R.id.user_top_collect,
				R.id.user_top_integral, R.id.user_top_order, R.id.user_collect, R.id.user_order_view,
				R.id.user_history_view, R.id.user_integral_view, R.id.user_address, R.id.user_bind_phone_view,
				R.id.user_print_view, R.id.profile_head_photo };
		Class<?>[] screens = { MessageActivity.class, SettingActivity.class, BounsActivity.class, CollectActivity.class,
				IntegralActivity.class, OrderActivity.class, CollectActivity.class, OrderActivity.class,
				HistoryActivity.class, IntegralListActivity.class, AddressActivity.class, BindPhoneActivity.class,
				PrintActivity.class, InfomationActivity.class };
		for (int i = 0; i < rows.length; i++) {
			// getNextStartedActivity consumes the recorded intent, so each click is checked
			// against its own start. A row that starts nothing gives null here, and the test then
			// fails with an exception rather than an assertion.
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void avatarOpensTheProfileOfTheUserShown() {
		// Here logIn runs before the tab is built and no pull is made, so the tab has to show the
		// user without a refresh gesture.
		logIn();
		MainActivity main = accountTab().get();
		waitFor(() -> text(main, R.id.profile_head_name).equals("test"));
		main.findViewById(R.id.profile_head_photo).performClick();
		View v = follow(main, InfomationActivity.class).getWindow().getDecorView();
		assertEquals("test", text(v, R.id.info_name));
		assertEquals("13800138000", text(v, R.id.info_phone));
		assertEquals("1200", text(v, R.id.info_integral));
		assertEquals("4", text(v, R.id.info_order_count));
		assertEquals("1", text(v, R.id.info_collect));
		assertEquals("2", text(v, R.id.info_bonus));
		waitFor(() -> ((ImageView) v.findViewById(R.id.info_head)).getDrawable() != null);
	}
}
