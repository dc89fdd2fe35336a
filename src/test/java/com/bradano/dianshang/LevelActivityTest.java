/*
 * Starts LevelActivity after logging in and waits for the server's answer, then checks the rank
 * rows: silver reached, gold not yet, and the points still needed.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Member level: no screen starts it, so it is started directly. */
public class LevelActivityTest extends ShopTestCase {

	@Test
	public void showsTheRankFromTheServer() {
		logIn();
		LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
		waitFor(() -> text(level, R.id.level_text_2).equals("银卡会员"));
		assertEquals("已达到", text(level, R.id.level_text_1));
		assertEquals("未达到", text(level, R.id.level_text_3));
		assertEquals("再累积  3500  积分即可升级金卡会员", text(level, R.id.level_text_2_1));
	}
}
