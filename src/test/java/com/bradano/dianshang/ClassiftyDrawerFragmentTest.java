/*
 * Checks the category tab's three linked lists against the server's category tree, and also a
 * directly started CategoryDetailActivity. Each drawer test builds MainActivity, clicks the second
 * toolbar tab and runs pending fragment transactions so the lists exist before they are looked up.
 * A first-level click fills the second and third lists, and a second-level click narrows the
 * third. A third-level click starts ProductListActivity with that category's code, whose goods
 * list is then read.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

public class ClassiftyDrawerFragmentTest extends ShopTestCase {

	/**
	 * Reads the text of view id inside the row at position, by combining the base class's row and
	 * text helpers.
	 */
	private static String row(ListView list, int position, int id) {
		return text(row(list, position), id);
	}

	@Test
	public void threeLevelsFillAndALevelThreeRowOpensItsGoods() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.toolbar_tabtwo).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		ListView one = main.findViewById(R.id.category_drawer_one_listview);
		ListView two = main.findViewById(R.id.category_drawer_two_listview);
		ListView three = main.findViewById(R.id.category_drawer_three_listview);
		// The first list has no adapter until the categories arrive, so every later lookup waits
		// for it first.
		waitFor(() -> one.getAdapter() != null);
		assertEquals(3, one.getAdapter().getCount());
		assertEquals("服装", row(one, 1, R.id.category_drawer_one_list_item_title));
		assertEquals("T恤 牛仔裤", row(one, 1, R.id.category_drawer_one_list_item_content));

		// Position 0 of the first list is 数码. The third list already holds the children of the
		// first second-level row, so 耳机音箱 can be read before any second-level click.
		one.performItemClick(null, 0, 0);
		assertEquals("数码", text(main, R.id.category_drawer_title));
		assertEquals(2, two.getAdapter().getCount());
		assertEquals("电脑办公", row(two, 1, R.id.category_drawer_two_list_item_title));
		assertEquals("耳机音箱", row(three, 1, R.id.category_drawer_three_list_item_title));

		// Second-level row 1, 电脑办公, has a single child, so the third list shrinks to that one row.
		two.performItemClick(null, 1, 1);
		assertEquals(1, three.getAdapter().getCount());
		assertEquals("键盘鼠标", row(three, 0, R.id.category_drawer_three_list_item_title));
		// Going back to second-level row 0 restores its children, so third-level row 1 is 耳机音箱
		// again and its click carries code 11.
		two.performItemClick(null, 0, 0);
		three.performItemClick(null, 1, 1);
		ProductListActivity goods = follow(main, ProductListActivity.class);
		assertEquals("11", goods.getIntent().getStringExtra("code"));
		ListView list = goods.findViewById(R.id.product_listview);
		// The goods list is wrapped in a HeaderViewListAdapter, so the wait also needs the wrapped
		// adapter. Row 1, past the header, is the category's one goods.
		waitFor(() -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
		assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals("无线蓝牙耳机", row(list, 1, R.id.goods_name));
	}

	/** CategoryDetailActivity, which nothing in the app opens, started directly with a category. */
	@Test
	public void categoryDetailListsChildrenAndOpensTheirGoodsOrSearch() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class);
		CategoryDetailActivity detail = Robolectric.buildActivity(CategoryDetailActivity.class,
				intent.putExtra("title", "手机通讯").putExtra("id", "4")).setup().get();
		ListView list = detail.findViewById(R.id.category_next_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("手机通讯 智能手机 耳机音箱", text(detail, R.id.topText) + " " + list.getAdapter().getItem(0) + " "
				+ list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		assertEquals("11", follow(detail, ProductListActivity.class).getIntent().getStringExtra("code"));
		// The right-hand view starts SearchActivity; only the class of the next started intent is
		// checked.
		detail.findViewById(R.id.right).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSecondLevelWithoutChildrenEmptiesTheThirdList() {
		// 电脑办公 (under 数码) without children
		ShopServer.data().getAsJsonArray("categories").get(0).getAsJsonObject().getAsJsonArray("children").get(1)
				.getAsJsonObject().add("children", new JsonArray());
		// The server data is changed before the activity is built, so the first load already sees
		// the empty children array.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.toolbar_tabtwo).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		ListView one = main.findViewById(R.id.category_drawer_one_listview);
		ListView three = main.findViewById(R.id.category_drawer_three_listview);
		waitFor(() -> one.getAdapter() != null);
		one.performItemClick(null, 0, 0);
		// Before the second-level click, the third list still shows the two children of row 0.
		assertEquals(2, three.getAdapter().getCount());
		((ListView) main.findViewById(R.id.category_drawer_two_listview)).performItemClick(null, 1, 1);
		// An empty level may leave the third list with no adapter or with an empty one, so both
		// count as zero.
		assertEquals(0, three.getAdapter() == null ? 0 : three.getAdapter().getCount());
	}
}
