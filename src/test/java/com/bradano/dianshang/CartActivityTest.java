package com.bradano.dianshang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.view.*;
import android.widget.*;

import com.bradano.entity.Cart;
import com.bradano.widget.SwipeListView;
import com.google.gson.*;

import java.util.List;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

import shopserver.ShopServer;

public class CartActivityTest extends ShopTestCase {

	private static JsonElement line(String recId) {
		for (JsonElement e : ShopServer.data().getAsJsonArray("carts"))
			if (e.getAsJsonObject().get("rec_id").getAsString().equals(recId))
				return e.getAsJsonObject().get("goods_number");
		return null;
	}

	@Test
	public void cartShowsChangesDeletesAndChecksOut() {
		logIn();
		ShopServer.data().getAsJsonArray("carts").add(JsonParser.parseString("{rec_id:'2',user_id:'1',goods_id:'6',goods_number:'1'}"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.toolbar_tabfive).performClick();
		CartActivity cart = follow(main, CartActivity.class);
		idle();
		SwipeListView list = cart.findViewById(R.id.shop_cart_listview);
		assertEquals("五常东北大米 5kg|￥39.90|2", text(list.getChildAt(0), R.id.shop_cart_notes, R.id.shop_cart_price, R.id.shop_cart_number));
		assertEquals("￥207.80|数量3件|共节省￥70.00", text(cart, R.id.shop_cart_all_money, R.id.shop_cart_check_number, R.id.shop_cart_check_save));
		cart.findViewById(R.id.cart_confirm).performClick();
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

		list.getChildAt(0).findViewById(R.id.shop_cart_number).performClick();
		View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		dialog.findViewById(R.id.number_dialog_plus).performClick();
		dialog.findViewById(R.id.number_dialog_confirm).performClick();
		idle();
		assertEquals("3", line("1").getAsString());
		assertEquals("3|￥247.70|数量4件", text(cart, R.id.shop_cart_number, R.id.shop_cart_all_money, R.id.shop_cart_check_number));

		list.getChildAt(1).findViewById(R.id.shop_cart_check).performClick();
		cart.findViewById(R.id.cart_confirm).performClick();
		List<Cart> picked = (List<Cart>) follow(cart, OrderConfirmActivity.class).getIntent().getSerializableExtra("cart");
		assertEquals("6 1", picked.get(0).getGoods_id() + " " + picked.size());
		idle();

		View row = list.getChildAt(1);
		long t = android.os.SystemClock.uptimeMillis();
		for (int[] m : new int[][] { { 0, 300 }, { 2, 280 }, { 2, 100 }, { 1, 20 } })
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], m[1], row.getTop() + 20, 0));
		idle();
		row.findViewById(R.id.cart_right).performClick();
		idle();
		assertNull(line("2"));
		assertEquals("删除成功|1|￥119.70", ShadowToast.getTextOfLatestToast() + "|" + list.getChildCount() + "|"
				+ text(cart, R.id.shop_cart_all_money));

		cart.findViewById(R.id.shop_cart_all_select).performClick();
		idle();
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.shop_cart_check)).isChecked());
		cart.findViewById(R.id.cart_confirm).performClick();
		picked = (List<Cart>) follow(cart, OrderConfirmActivity.class).getIntent().getSerializableExtra("cart");
		assertEquals("5 3", picked.get(0).getGoods_id() + " " + picked.get(0).getGoods_number());
	}
}
