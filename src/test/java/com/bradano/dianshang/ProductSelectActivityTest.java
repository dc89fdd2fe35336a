/*
 * Checks the spec sheet that a goods page opens for choosing attributes and a quantity before
 * adding to the cart or buying. pick finds an attribute's row by its title and taps a value in
 * that row's grid. type writes the quantity into the SpellEditText's inner EditText. cartLine
 * reads user 1's cart line for a goods back from ShopServer.data(). The tests cover price and
 * stock following the chosen values, a quantity capped by stock or by a purchase limit, the login
 * that a cart or buy tap needs first, and a screen built straight from an intent for goods with no
 * attributes.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.widget.SpellEditText;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class ProductSelectActivityTest extends ShopTestCase {

	/** Home → the n-th of the best goods (goods 1, 2, 5, 6) → its page → tap the view with this id. */
	private static ProductDetailActivity tapOnGoods(int n, int id) {
		ProductDetailActivity d = fromHome(n);
		d.findViewById(id).performClick();
		return d;
	}

	/** Picks a value in the spec sheet, as a tap in the value grid of that attribute's row. */
	private static void pick(ProductSelectActivity s, String attr, int value) {
		ListView list = s.findViewById(R.id.product_select_list);
		// Each row view is built fresh from the adapter, and the value is tapped on every row
		// whose title matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.item_product_select_title)).getText().toString().equals(attr))
				((GridView) row.findViewById(R.id.item_product_select_grid)).performItemClick(null, value, value);
		}
	}

	/**
	 * Writes the quantity into child 1 of the SpellEditText, its EditText, as typing would.
	 */
	private static void type(ProductSelectActivity s, String number) {
		((EditText) ((SpellEditText) s.findViewById(R.id.product_select_spell)).getChildAt(1)).setText(number);
	}

	private static JsonObject cartLine(String goodsId) {
		// Returns null when user 1 has no line for that goods.
		for (JsonElement e : ShopServer.data().getAsJsonArray("carts"))
			if (e.getAsJsonObject().get("user_id").getAsString().equals("1") && e.getAsJsonObject().get("goods_id").getAsString().equals(goodsId))
				return e.getAsJsonObject();
		return null;
	}

	@Test
	public void specsSetPriceAndStock() {
		ProductDetailActivity d = tapOnGoods(0, R.id.product_detail_attrs_view);
		ProductSelectActivity s = follow(d, ProductSelectActivity.class);
		// Before any pick, the price and stock shown are the goods' own.
		assertEquals("￥1999.00", text(s, R.id.product_select_price));
		assertEquals("库存：23 件", text(s, R.id.product_select_repertory));

		pick(s, "内存", 1);
		assertEquals("￥2199.00", text(s, R.id.product_select_price));
		// The stock for the chosen combination comes from a request, so it is waited for, while
		// the price changes at once.
		waitFor(() -> text(s, R.id.product_select_repertory).equals("库存：5 件"));
		type(s, "3");
		// The price is the unit price times the quantity: 2199.00 × 3 = 6597.00.
		assertEquals("￥6597.00", text(s, R.id.product_select_price));
		type(s, "6");
		// A quantity of 6 exceeds the stock of 5, so a toast warns and the number is set back to
		// 5.
		assertEquals("已超出购买数量", ShadowToast.getTextOfLatestToast());
		assertEquals(5, ((SpellEditText) s.findViewById(R.id.product_select_spell)).getNum());

		// 黑色 + 16G is sold out: both buttons are disabled
		pick(s, "颜色", 1);
		pick(s, "内存", 0);
		waitFor(() -> text(s, R.id.product_select_repertory).equals("库存：0 件"));
		assertTrue(!s.findViewById(R.id.add_to_cart).isEnabled() && !s.findViewById(R.id.buy_now).isEnabled());
	}

	@Test
	public void addToCartStoresTheLineAndTheBadge() {
		// Without a login, the add to cart tap opens the login screen instead of the spec sheet.
		ProductDetailActivity d = tapOnGoods(0, R.id.add_to_cart);
		follow(d, LoginActivity.class);

		// logIn writes the user id and token, so the same tap now opens the spec sheet.
		logIn();
		d.findViewById(R.id.add_to_cart).performClick();
		ProductSelectActivity s = follow(d, ProductSelectActivity.class);
		pick(s, "内存", 1);
		waitFor(() -> text(s, R.id.product_select_repertory).equals("库存：5 件"));
		type(s, "2");
		s.findViewById(R.id.add_to_cart).performClick();
		// Adding sends a request, and the sheet finishes once it succeeds.
		waitFor(s::isFinishing);
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
		JsonObject line = cartLine("1");
		assertEquals("1,4", line.get("goods_attr_id").getAsString());
		assertEquals("2", line.get("goods_number").getAsString());
		// cart_num in the user prefs ends at 2 after adding 2 of this goods.
		assertEquals(2, s.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("cart_num", 0));
	}

	@Test
	public void buyNowWithoutSpecsOrdersJustThisGoods() {
		ProductDetailActivity d = tapOnGoods(1, R.id.buy_now);
		follow(d, LoginActivity.class);

		logIn();
		d.findViewById(R.id.buy_now).performClick();
		ProductSelectActivity s = follow(d, ProductSelectActivity.class);
		// Goods 2 has no attributes and a limit of 2, which is shown before the price. Typing 3 is
		// refused with the same toast.
		assertEquals("限购2件   ￥79.00", text(s, R.id.product_select_price));
		type(s, "3");
		assertEquals("已超出购买数量", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.buy_now).performClick();
		waitFor(s::isFinishing);
		// Buy now stores a cart line too. The order screen then lists just that line, for goods 2
		// and a total of one unit's price.
		assertEquals("1", cartLine("2").get("goods_number").getAsString());
		OrderConfirmActivity o = follow(s, OrderConfirmActivity.class);
		ListView lines = o.findViewById(R.id.order_listview);
		assertEquals(1, lines.getAdapter().getCount());
		assertEquals("2", ((com.bradano.entity.Cart) lines.getAdapter().getItem(0)).getGoods_id());
		assertEquals("￥79.00", text(o, R.id.order_confirm_pay_all_3));
	}

	@Test
	public void goodsWithoutAttributesOrALimitTakeAQuantity() {
		// The intent gives no attributes and an empty min_buynum, so the screen is built from the
		// intent alone with no purchase limit.
		Intent goods = new Intent().putExtra("goodsid", "5").putExtra("shop_price", "49.90").putExtra("goods_number", "100")
				.putExtra("min_buynum", "");
		ProductSelectActivity s = Robolectric.buildActivity(ProductSelectActivity.class, goods).setup().get();
		type(s, "2");
		// The number label follows the typed quantity.
		assertEquals("数量：2", text(s, R.id.product_select_number));
	}
}
