/*
 * Covers points: the history screen with its totals and income filter, and redeeming a points
 * goods after choosing shipping, address and payment in sub-screens. It also covers a refusal for
 * too few points and a points goods that failed to load. pick() follows a chooser, acts in it and
 * returns its result through back. redeemReady chains three such choices and then waits for the
 * postage text. Server state is afterwards read from ShopServer.data() to check the user's points
 * and the newest order.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import shopserver.ShopServer;

public class IntegralActivityTest extends ShopTestCase {

	@Test
	public void historyShowsPointsAndFiltersIncome() {
		IntegralActivity points = follow(accountTab(R.id.user_top_integral), IntegralActivity.class);
		ListView list = points.findViewById(R.id.integral_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("当前积分：1200", ((TextView) points.findViewById(R.id.integral_feng1)).getText().toString());
		assertEquals("总积分：1500", ((TextView) points.findViewById(R.id.integral_feng2)).getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("积分兑换 定制保温杯", text(row(list, 0), R.id.item_integral_name));
		assertEquals("-300分", text(row(list, 0), R.id.item_integral_feng));

		// The filter installs a new adapter rather than changing rows, so the wait compares
		// identity with the old one.
		Object all = list.getAdapter();
		points.findViewById(R.id.integeral_input).performClick();
		waitFor(() -> list.getAdapter() != all);
		// The income filter keeps 2 of the 3 entries, the first being +500.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("+500分", text(row(list, 0), R.id.item_integral_feng));
	}

	/** Follows the chooser the screen opened, taps in it and hands its result back. */
	private static <T extends Activity> void pick(Activity from, Class<T> screen, Consumer<T> tap) {
		T chooser = follow(from, screen);
		tap.accept(chooser);
		back(chooser, from);
	}

	/** From the points shop, opens goods i and chooses shipping 1, the first address and Alipay. */
	private static IntegralDetailActivity redeemReady(int i) {
		IntegralListActivity shop = follow(accountTab(R.id.user_integral_view), IntegralListActivity.class);
		ListView list = shop.findViewById(R.id.integral_listview);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(row(list, i), i, i);
		IntegralDetailActivity detail = follow(shop, IntegralDetailActivity.class);
		// The goods name fills in asynchronously, so no choice is made before the goods has
		// loaded.
		waitFor(() -> !text(detail, R.id.product_detail_name).isEmpty());
		detail.findViewById(R.id.order_ship_select).performClick();
		pick(detail, ShipSelectActivity.class, s -> {
			ListView l = s.findViewById(R.id.ship_select_listview);
			// The first shipping row is the one later shown as 申通快递.
			l.performItemClick(row(l, 0), 0, 0);
		});
		detail.findViewById(R.id.address_view_1).performClick();
		pick(detail, AddressActivity.class, a -> {
			ListView l = a.findViewById(R.id.address_listview);
			waitFor(() -> l.getAdapter() != null);
			((CheckBox) row(l, 0).findViewById(R.id.item_address_check)).setChecked(true);
		});
		detail.findViewById(R.id.order_pay_select).performClick();
		pick(detail, PaySelectActivity.class, p -> p.findViewById(R.id.pay_select_1).performClick());
		TextView postage = detail.findViewById(R.id.integral_detail_postage);
		// Waiting for the postage text ensures the fee has been answered before the caller presses
		// exchange.
		waitFor(() -> postage.getText().length() > 0);
		return detail;
	}

	@Test
	public void redeemingSpendsPointsAndAsksForTheShippingFee() {
		IntegralDetailActivity detail = redeemReady(0);
		View screen = detail.getWindow().getDecorView();
		assertEquals("定制保温杯", text(screen, R.id.product_detail_name));
		assertEquals("积分 ：500", text(screen, R.id.product_detail_price));
		assertEquals("库存：20", text(screen, R.id.product_detail_market_price));
		assertEquals("张三", text(screen, R.id.order_address_1));
		assertEquals("广东  广州  天河区", text(screen, R.id.order_address_2));
		assertEquals("申通快递", text(screen, R.id.ship_text));
		// This ￥5.00 postage is what AlipayActivity later receives as pay_money 5.00.
		assertEquals("运费 ￥5.00", text(screen, R.id.integral_detail_postage));

		detail.findViewById(R.id.product_detail_detail).performClick();
		WebViewActivity page = follow(detail, WebViewActivity.class);
		assertEquals("图文详情", text(page, R.id.topText));
		assertEquals("http://shop.example/goods.php?act=goodsinfo&id=101",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		// Exchanging finishes the screen, shows a toast and starts AlipayActivity to pay the
		// shipping fee.
		detail.findViewById(R.id.exchange).performClick();
		waitFor(detail::isFinishing);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(AlipayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("5.00", pay.getStringExtra("pay_money"));
		JsonObject user = ShopServer.data().getAsJsonArray("users").get(0).getAsJsonObject();
		// 1200 points minus the 500 the goods costs leaves 700.
		assertEquals("700", user.get("pay_points").getAsString());
		JsonArray orders = ShopServer.data().getAsJsonArray("orders");
		JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
		// The order_id extra must name the newest order, which records the 500 points spent.
		assertEquals(pay.getStringExtra("order_id"), order.get("order_sn").getAsString());
		assertEquals("500", order.get("integral").getAsString());
	}

	@Test
	public void tooFewPointsAreRefusedWithTheServersError() {
		// Goods 1 costs 3000 points, more than the user's 1200.
		IntegralDetailActivity detail = redeemReady(1);
		assertEquals("积分 ：3000", text(detail, R.id.product_detail_price));
		detail.findViewById(R.id.exchange).performClick();
		waitFor(detail::isFinishing);
		assertEquals("您的积分不足，无法兑换该商品", ShadowToast.getTextOfLatestToast());
		// The refused exchange leaves the user's points at 1200.
		assertEquals("1200", ShopServer.data().getAsJsonArray("users").get(0).getAsJsonObject()
				.get("pay_points").getAsString());
	}

	@Test
	public void aPointsGoodsThatFailedToLoadOpensNoDetails() {
		IntegralDetailActivity d = failedToLoad(IntegralDetailActivity.class, "101");
		// With no goods loaded, the detail button starts no page.
		d.findViewById(R.id.product_detail_detail).performClick();
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}
