/*
 * Drives the goods list screen through Robolectric against the ShopServer data that ShopTestCase
 * resets before each test. digital opens the list from the home screen, names reads the rows back,
 * and loaded first waits out the loading dialog that a sort or filter raises. The tests cover
 * price and click sorting, the grid toggle, storing tapped goods locally, paging with load-more
 * until the server has nothing left, the brand popup and attribute filters, and a grid row whose
 * last goods stands alone. Tests that need more goods or another brand edit ShopServer.data()
 * before the screen is built, so the first request already sees the change.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bradano.entity.Goods;
import com.bradano.fragment.MenuFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

public class ProductListActivityTest extends ShopTestCase {

	/** Opens the goods of the home page's first category row (数码). */
	static ProductListActivity digital(MainActivity main) {
		ListView home = main.findViewById(R.id.home_listview);
		waitFor(() -> home.getAdapter() != null);
		// Position 2 of the home adapter is the first category row. Its click only records a
		// started intent, which follow then turns into a real activity.
		home.getAdapter().getView(2, null, home).findViewById(R.id.item_home_main).performClick();
		ProductListActivity list = follow(main, ProductListActivity.class);
		// The goods arrive on a worker thread, so the looper runs until at least one row shows.
		waitFor(() -> !names(list).isEmpty());
		return list;
	}

	private static ListView list(ProductListActivity a) {
		return a.findViewById(R.id.product_listview);
	}

	/** The goods names shown, in list mode. */
	static List<String> names(ProductListActivity a) {
		List<String> l = new ArrayList<>();
		ListAdapter adapter = list(a).getAdapter();
		// Until the first reply sets the wrapped adapter there is nothing to read, so an empty
		// list comes back. The loop skips the first and last positions, the header and the footer
		// that the wrapper adds, and reads only the goods rows between them.
		if (adapter != null && ((HeaderViewListAdapter) adapter).getWrappedAdapter() != null)
			for (int i = 1; i < adapter.getCount() - 1; i++)
				l.add(text(adapter.getView(i, null, list(a)), R.id.goods_name));
		return l;
	}

	/** The names shown once the screen's loading dialog has closed. */
	static List<String> loaded(ProductListActivity a) {
		// The dialog's closing means the new reply has replaced the rows, so reading any earlier
		// would see the old order.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return names(a);
	}

	@Test
	public void sortsShowsAGridAndSavesATappedGoodsOnce() {
		// setup() runs create, start and resume, so the home screen has sent its requests before
		// digital waits on them.
		ProductListActivity a = digital(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals(List.of("无线蓝牙耳机", "米家智能手机 M4"), names(a));
		// The first tap on the price order puts the cheaper goods first, which here keeps the
		// default order. The second tap at 70 reverses it.
		a.findViewById(R.id.product_order_price).performClick();
		assertEquals(List.of("无线蓝牙耳机", "米家智能手机 M4"), loaded(a));
		// Position 1 is the first goods, because position 0 is the header.
		assertEquals("￥79.00", text(list(a).getAdapter().getView(1, null, list(a)), R.id.goods_price));
		a.findViewById(R.id.product_order_price).performClick();
		assertEquals(List.of("米家智能手机 M4", "无线蓝牙耳机"), loaded(a));
		a.findViewById(R.id.product_order_click).performClick();
		assertEquals(List.of("无线蓝牙耳机", "米家智能手机 M4"), loaded(a));

		// In grid mode each row holds two goods. The second cell of row 1 is the phone, with 320
		// clicks and key 1.
		a.findViewById(R.id.product_grid_button).performClick();
		View row = list(a).getAdapter().getView(1, null, list(a));
		assertEquals("点击量:320", text(row, R.id.item_goods_click_2));
		row.findViewById(R.id.good_item_two).performClick();
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("key"));

		a.findViewById(R.id.product_list_button).performClick();
		for (int i = 0; i < 2; i++) {
			// Position 1 is the first goods row under the header, and tapping it twice starts the
			// detail screen with key 2 both times.
			list(a).performItemClick(null, 1, 1);
			Intent detail = shadowOf(a).getNextStartedActivity();
			assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals("2", detail.getStringExtra("key"));
		}
		// The phone tapped in the grid and the earphones tapped twice here leave two saved rows,
		// with the earphones last, so a repeated tap stores no second copy.
		List<Goods> saved = FinalDb.create(a).findAll(Goods.class);
		assertEquals(2, saved.size());
		assertEquals("无线蓝牙耳机", saved.get(1).getGoods_name());
	}

	@Test
	public void loadMoreAppendsPagesUntilNoneIsLeft() {
		JsonArray goods = ShopServer.data().getAsJsonArray("goods");
		// There are 58 copies of goods 0 with new ids from 100 up. Together with the category's
		// two goods they make 60, which is exactly two pages of 30, so a third request comes back
		// empty.
		for (int i = 0; i < 58; i++) {
			JsonObject copy = goods.get(0).getAsJsonObject().deepCopy();
			copy.addProperty("goods_id", String.valueOf(100 + i));
			goods.add(copy);
		}
		ProductListActivity a = digital(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals(30, names(a).size());
		View more = a.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		// a page that fails ends the loading state and is asked for again
		ShopServer.stop();
		// Stopping the server makes this request fail with the net error toast, and the footer
		// hint returns to its idle text.
		more.performClick();
		waitFor(() -> a.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("查看更多", text(more, R.id.xlistview_footer_hint));
		ShopServer.start();
		more.performClick();
		// The retry fetches page two. The list reaches 60 rows, and the last one carries the
		// phone's name.
		waitFor(() -> names(a).size() == 60);
		assertEquals("米家智能手机 M4", names(a).get(59));
		// a full page let it ask once more: nothing left
		more.performClick();
		waitFor(() -> "暂无商品".equals(ShadowToast.getTextOfLatestToast()));
		// Once the server has no more goods the footer is hidden, so no further page can be asked
		// for.
		assertEquals(View.GONE, more.getVisibility());
		// Position 60 is the last of the 60 rows under the header. Its key of 1 shows that
		// appended pages keep each goods' own id.
		list(a).performItemClick(null, 60, 60);
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("key"));
	}

	@Test
	public void filterGroupAndBrandPopupNarrowTheList() {
		// Giving goods 1 brand 2 splits the category's two goods across two brands, which is why
		// the wait needs brands to reach size 2.
		ShopServer.data().getAsJsonArray("goods").get(1).getAsJsonObject().addProperty("brand_id", "2");
		ProductListActivity a = digital(Robolectric.buildActivity(MainActivity.class).setup().get());
		ListView groups = a.findViewById(R.id.product_right_listview);
		// MenuFragment keeps brands and the popup menu in static fields, which the test reads
		// directly.
		waitFor(() -> groups.getAdapter() != null && MenuFragment.brands.size() == 2);

		a.findViewById(R.id.product_list_all).performClick();
		assertTrue(MenuFragment.menu.isShowing());
		ListView brands = MenuFragment.menu.getContentView().findViewById(R.id.popup_brand_listview);
		assertEquals("棉作坊", brands.getAdapter().getItem(2));
		// Picking that brand leaves one goods. Popup item 0 at 136 drops the brand filter, and
		// both goods come back.
		brands.performItemClick(null, 2, 2);
		assertEquals(List.of("无线蓝牙耳机"), loaded(a));
		a.findViewById(R.id.product_list_all).performClick();
		brands.performItemClick(null, 0, 0);
		assertEquals(List.of("无线蓝牙耳机", "米家智能手机 M4"), loaded(a));

		// The right button opens the filter panel, whose rows are attribute groups. Tapping the
		// first group starts GoodsSelectActivity for its values.
		a.findViewById(R.id.right).performClick();
		assertEquals("颜色", text(groups.getAdapter().getView(0, null, groups), R.id.select_name));
		groups.performItemClick(null, 0, 0);
		GoodsSelectActivity select = follow(a, GoodsSelectActivity.class);
		assertEquals("颜色", ((android.widget.TextView) select.findViewById(R.id.topText)).getText().toString());
		ListView values = select.findViewById(R.id.goods_select_listview);
		// Value position 2 is picked and then confirmed with the select screen's right button,
		// which finishes the screen with a result.
		values.performItemClick(null, 2, 2);
		select.findViewById(R.id.right).performClick();
		assertTrue(select.isFinishing());
		// The finished screen's result is handed to the list screen by hand, as ShopTestCase.back
		// does, so the group row can show the chosen value.
		shadowOf(a).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("黑色", text(groups.getAdapter().getView(0, null, groups), R.id.select_attr));
		a.findViewById(R.id.product_menu_check).performClick();
		// Applying the filter with that value leaves only the phone.
		assertEquals(List.of("米家智能手机 M4"), loaded(a));
	}

	@Test
	public void anOddLastGridRowHidesItsSecondCell() {
		// One extra copy gives the category three goods, so the grid's second row holds only one.
		JsonArray goods = ShopServer.data().getAsJsonArray("goods");
		JsonObject copy = goods.get(0).getAsJsonObject().deepCopy();
		copy.addProperty("goods_id", "100");
		goods.add(copy);
		ProductListActivity a = digital(Robolectric.buildActivity(MainActivity.class).setup().get());
		a.findViewById(R.id.product_grid_button).performClick();
		ListAdapter grid = list(a).getAdapter();
		// Row 1 is built fresh and shows both cells. It is then passed back as the convertView for
		// row 2, which checks that a recycled row hides its second cell again.
		View recycled = grid.getView(1, null, list(a));
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.good_item_two).getVisibility());
		assertEquals(View.INVISIBLE, grid.getView(2, recycled, list(a)).findViewById(R.id.good_item_two).getVisibility());
	}
}
