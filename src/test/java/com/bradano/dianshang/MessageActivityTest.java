/*
 * Tests the message inbox against the ShopServer data: the home badge count, the list and detail
 * screens, deleting rows, and the login gate. Deletions are checked both on screen and in
 * ShopServer.data(), and the home badge is read again after MainActivity resumes.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import shopserver.ShopServer;

public class MessageActivityTest extends ShopTestCase {

	@Test
	public void messagesListReadDeleteAndTheBadgeFollows() {
		logIn();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		TextView badge = main.findViewById(R.id.home_message_text);
		// The count arrives after setup, so the test waits for the badge to become visible before
		// reading it.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());

		main.findViewById(R.id.home_message).performClick();
		MessageActivity messages = follow(main, MessageActivity.class);
		ListView list = messages.findViewById(R.id.message_listview);
		waitFor(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("会员升级", text(row, R.id.message_title));
		// The expected time is formatted from the same millisecond value in the default time zone,
		// so the check holds in any zone.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1714991460000L));
		assertEquals(time, text(row, R.id.message_time));

		list.performItemClick(row, 0, 0);
		View detail = follow(messages, MessageDetailActivity.class).getWindow().getDecorView();
		assertEquals("会员升级", text(detail, R.id.message_detail_title));
		assertEquals("恭喜您升级为银卡会员！", text(detail, R.id.message_detail_content));
		assertEquals(time, text(detail, R.id.message_detail_time));

		// Deleting the first row leaves one message, whose msg_id on the server is 1.
		row.findViewById(R.id.message_right).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("消息已删除", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ShopServer.data().getAsJsonArray("messages").get(0).getAsJsonObject().get("msg_id").getAsString());
		// A fresh row view is built, since the earlier one reflects the list before the first
		// deletion.
		list.getAdapter().getView(0, null, list).findViewById(R.id.message_right).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, ShopServer.data().getAsJsonArray("messages").size());

		// Resuming the home screen reads the count again; with no messages left the badge is
		// hidden.
		home.pause().resume();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void messagesNeedLoginAndOpenFromTabFour() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_message).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		logIn();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView homeBadge = main.findViewById(R.id.home_message_text);
		// Waits for the badge so the count is loaded before switching to tab four, whose account
		// fragment shows the same count once its transaction runs and the looper settles.
		waitFor(() -> homeBadge.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.toolbar_tabfour).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		settle(100);
		assertEquals("2", text(main, R.id.user_message_text));
		main.findViewById(R.id.user_message).performClick();
		follow(main, MessageActivity.class);
	}
}
