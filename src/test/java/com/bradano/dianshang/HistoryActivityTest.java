/*
 * Checks browsing history. Two goods opened from the digital product list are stored locally
 * through FinalDb, then HistoryActivity lists them, reopens one by key, and is cleared.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.bradano.entity.Goods;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryActivityTest extends ShopTestCase {

	@Test
	public void listsTheGoodsSeenOpensOneAndEmpties() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProductListActivity goods = ProductListActivityTest.digital(main);
		ListView list = goods.findViewById(R.id.product_listview);
		// Opening these two goods, in this order, is what fills the history read below.
		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 1, 1);

		// The fourth tab is selected and its transaction run so that user_history_view exists
		// before it is clicked.
		main.findViewById(R.id.toolbar_tabfour).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		main.findViewById(R.id.user_history_view).performClick();
		HistoryActivity history = follow(main, HistoryActivity.class);
		ListView seen = history.findViewById(R.id.history_listview);
		assertEquals(2, seen.getAdapter().getCount());
		assertEquals("无线蓝牙耳机", text(seen.getAdapter().getView(0, null, seen), R.id.goods_name));
		assertEquals("米家智能手机 M4", text(seen.getAdapter().getView(1, null, seen), R.id.goods_name));
		seen.performItemClick(null, 1, 1);
		// History row 1 is 米家智能手机 M4, and its click passes that goods' id 1 as key.
		assertEquals("1", shadowOf(history).getNextStartedActivity().getStringExtra("key"));

		// Clearing is checked in the local FinalDb table itself, and the empty view must replace
		// the list.
		history.findViewById(R.id.right).performClick();
		assertEquals(0, FinalDb.create(history).findAll(Goods.class).size());
		assertEquals(View.VISIBLE, history.findViewById(R.id.history_empty).getVisibility());
		assertEquals(View.GONE, seen.getVisibility());
	}
}
