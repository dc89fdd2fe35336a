/*
 * Tests the promotions tab: the current flash-sale goods with prices, stock and countdown, and the
 * category grid with its LimitActivity list. It also covers buying now with and without a login,
 * and the grid when a category banner image fails. promotions() builds MainActivity, opens the
 * third tab and waits until the flash-sale name is filled. It returns the controller so each test
 * can pause the activity at its end and stop the running countdown.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class LimitFragmentTest extends ShopTestCase {

	private static ActivityController<MainActivity> promotions() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.toolbar_tabthree).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		TextView name = main.findViewById(R.id.limit_now_name);
		waitFor(() -> name.getText().length() > 0);
		return c;
	}

	@Test
	public void promotionsShowCategoriesAndTheFlashSale() {
		ActivityController<MainActivity> c = promotions();
		MainActivity main = c.get();
		View tab = main.getWindow().getDecorView();
		assertEquals("数码限时抢购", text(tab, R.id.limit_top_content));
		assertEquals("无线蓝牙耳机", text(tab, R.id.limit_now_name));
		assertEquals("79.00", text(tab, R.id.limit_now_promote_price));
		assertEquals("原价99.00", text(tab, R.id.limit_now_shop_price));
		assertEquals("剩余38件", text(tab, R.id.limit_now_goods_number));
		assertEquals("立即抢购", text(tab, R.id.limit_buy_button_text));
		ProgressBar bar = main.findViewById(R.id.progressBar1);
		// The bar runs from 0 to 50, and its progress of 38 matches the 38 items left.
		assertEquals(50, bar.getMax());
		assertEquals(38, bar.getProgress());
		// The countdown can tick between loading and this check, so the last digit may be either
		// of two values.
		assertTrue(text(tab, R.id.limit_time_1).matches("4  [78]"));
		assertEquals("五常东北大米 5kg", text(tab, R.id.limit_now_name_2));
		assertEquals("剩余50件", text(tab, R.id.limit_now_goods_number_2));

		GridView grid = main.findViewById(R.id.limit_grid);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("数码", text(tab, R.id.limit_top_text));
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("食品", text(grid.getAdapter().getView(1, null, grid), R.id.item_limit_title));

		// Grid position 1 is 食品. Its LimitActivity lists one goods at ￥39.90, whose row opens
		// product 5.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		LimitActivity food = follow(main, LimitActivity.class);
		assertEquals("食品", text(food, R.id.topText));
		ListView list = food.findViewById(R.id.limit_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("￥39.90", text(row(list, 0), R.id.item_limit_price));
		list.performItemClick(row(list, 0), 0, 0);
		ProductDetailActivity product = follow(food, ProductDetailActivity.class);
		assertEquals("5", product.getIntent().getStringExtra("key"));

		// The top category banner opens LimitActivity titled with the first category, 数码.
		main.findViewById(R.id.limit_category_top).performClick();
		assertEquals("数码", follow(main, LimitActivity.class).getIntent().getStringExtra("title"));
		c.pause(); // ends the countdown
	}

	@Test
	public void buyingNowAddsToTheCartOrAsksForLogin() {
		ActivityController<MainActivity> c = promotions();
		MainActivity main = c.get();
		// Without a login, buying now starts LoginActivity instead of adding to the cart.
		main.findViewById(R.id.item_limit_buy).performClick();
		follow(main, LoginActivity.class);

		logIn(); // back from the login screen to the same tab
		main.findViewById(R.id.item_limit_buy).performClick();
		// Adding to the cart answers asynchronously, so the toast marks success. The newest cart
		// line must then be one of goods 2.
		waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonArray carts = ShopServer.data().getAsJsonArray("carts");
		JsonObject line = carts.get(carts.size() - 1).getAsJsonObject();
		assertEquals("2", line.get("goods_id").getAsString());
		assertEquals("1", line.get("goods_number").getAsString());
		// Pausing stops the countdown so it keeps running into no later test.
		c.pause();
	}

	@Test
	public void categoriesShowWhenTheBannerImageFails() {
		// Pointing the first category's promotion image at a missing file makes its banner fail to
		// load, but the grid must still show both categories.
		ShopServer.data().getAsJsonArray("categories").get(0).getAsJsonObject().addProperty("images_promote", "img/none.png");
		ActivityController<MainActivity> c = promotions();
		GridView grid = c.get().findViewById(R.id.limit_grid);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		c.pause();
	}
}
