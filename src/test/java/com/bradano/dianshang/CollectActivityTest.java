/*
 * Opens favourites from the account tab and checks the one saved goods row. Tapping the row starts
 * product details with that goods id as key, and the row's delete view removes it from both the
 * list and the server's collects array.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class CollectActivityTest extends ShopTestCase {

	@Test
	public void favouritesListOpenAndDelete() {
		CollectActivity collect = follow(accountTab(R.id.user_collect), CollectActivity.class);
		ListView list = collect.findViewById(R.id.collect_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("无线蓝牙耳机", ((TextView) row.findViewById(R.id.goods_name)).getText().toString());
		assertEquals("￥99.00", ((TextView) row.findViewById(R.id.goods_price)).getText().toString());

		list.performItemClick(row, 0, 0);
		// The key 2 passed on is the id of the favourite goods.
		assertEquals("2", follow(collect, ProductDetailActivity.class).getIntent().getStringExtra("key"));

		row.findViewById(R.id.collect_right).performClick();
		// Deleting answers asynchronously, so the list is re-read until it empties before the
		// toast and the server data are checked.
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ShopServer.data().getAsJsonArray("collects").size());
	}
}
