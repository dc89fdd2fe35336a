/*
 * Tests checkout against the ShopServer data: from the cart or a buy-now intent to the confirm
 * screen, through the address, shipping, payment and coupon pickers, to the placed order and its
 * payment screens. Pickers are opened with open and answered through choose or back, and totals
 * are read as one string by text, which joins the given views' texts with a bar. After confirming,
 * the newest order is read with lastOrder and compared with the totals the screen showed.
 */
package com.bradano.dianshang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.bradano.dianshang.wxapi.WXPayActivity;
import com.bradano.entity.Cart;
import com.google.gson.*;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

import shopserver.ShopServer;

public class OrderConfirmActivityTest extends ShopTestCase {

	/**
	 * Clicks the view, follows the screen it started, and idles the looper so the new screen's
	 * loads finish before it is used.
	 */
	private static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
		from.findViewById(view).performClick();
		T to = follow(from, screen);
		idle();
		return to;
	}

	/** Opens a picker from an order screen, taps its row and hands the pick back. */
	private static void choose(Activity order, int view, Class<? extends Activity> screen, int list, int row) {
		Activity picker = open(order, view, screen);
		((ListView) picker.findViewById(list)).performItemClick(null, row, row);
		back(picker, order);
	}

	/**
	 * Takes the last entry of the server's orders, which relies on a new order being appended at
	 * the end.
	 */
	private static JsonObject lastOrder() {
		JsonArray orders = ShopServer.data().getAsJsonArray("orders");
		return orders.get(orders.size() - 1).getAsJsonObject();
	}

	/** Logs in with one T-shirt (59.00, not shipped free) in the cart and checks it out from tab five. */
	private static OrderConfirmActivity checkout() {
		logIn();
		// Rewrites the first cart line to goods 3 with quantity 1, so the totals are known in
		// advance.
		ShopServer.data().getAsJsonArray("carts").get(0).getAsJsonObject().add("goods_id", new JsonPrimitive("3"));
		ShopServer.data().getAsJsonArray("carts").get(0).getAsJsonObject().add("goods_number", new JsonPrimitive("1"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CartActivity cart = open(main, R.id.toolbar_tabfive, CartActivity.class);
		cart.findViewById(R.id.shop_cart_all_select).performClick();
		return open(cart, R.id.cart_confirm, OrderConfirmActivity.class);
	}

	@Test
	public void confirmAnOrderWithAddressShippingPaymentAndCoupon() {
		OrderConfirmActivity order = checkout();
		// Worked total: 59.00 for the goods plus 5.00 shipping gives 64.00, with the default
		// address and Alipay shown before any choice is made.
		assertEquals("1件商品  |￥59.00|张三|广东  广州  天河区|支付宝|￥5.00|￥64.00", text(order, R.id.order_confirm_product_number,
				R.id.order_confirm_pay_all_3, R.id.order_address_1, R.id.order_address_2, R.id.pay_text,
				R.id.order_confirm_shipping_fee, R.id.order_confirm_pay_all_1));
		order.findViewById(R.id.order_confirm_btn).performClick();
		// Shipping has no default and must be picked before the order is accepted.
		assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());

		AddressActivity address = open(order, R.id.address_view_2, AddressActivity.class);
		((ListView) address.findViewById(R.id.address_listview)).getChildAt(1).findViewById(R.id.item_address_check).performClick();
		back(address, order);
		assertEquals("李四|北京  北京  海淀区|￥64.00", text(order, R.id.order_address_1, R.id.order_address_2, R.id.order_confirm_pay_all_1));

		choose(order, R.id.order_ship_select, ShipSelectActivity.class, R.id.ship_select_listview, 1);
		// Shipping row 1 costs 12.0, so the total becomes 59.00 plus 12.00, which is 71.00.
		assertEquals("顺丰速运|￥12.0|￥71.00", text(order, R.id.ship_text, R.id.order_confirm_shipping_fee, R.id.order_confirm_pay_all_1));
		order.findViewById(R.id.order_pay_select).performClick();
		PaySelectActivity pay = follow(order, PaySelectActivity.class);
		pay.findViewById(R.id.pay_select_2).performClick();
		back(pay, order);

		BounsActivity bouns = open(order, R.id.order_bouns_select, BounsActivity.class);
		ListView coupons = bouns.findViewById(R.id.bouns_listview);
		// Coupon row 1 needs an order of at least 200.00 and row 2 has already been used; both are
		// refused with toasts, and row 0 is taken.
		coupons.performItemClick(null, 1, 1);
		assertEquals("最低使用额度￥200.00", ShadowToast.getTextOfLatestToast());
		coupons.performItemClick(null, 2, 2);
		assertEquals("已使用", ShadowToast.getTextOfLatestToast());
		coupons.performItemClick(null, 0, 0);
		back(bouns, order);
		// Coupon row 0 takes 10.00 off: 71.00 minus 10.00 is 61.00.
		assertEquals("微信支付|-￥10.00|￥61.00", text(order, R.id.pay_text, R.id.order_bouns_text, R.id.order_confirm_pay_all_1));

		order.findViewById(R.id.order_confirm_btn).performClick();
		idle();
		JsonObject made = lastOrder();
		// The expected string joins goods id, consignee, shipping id, pay id and order amount, and
		// ends in the 61.00 the screen showed.
		assertEquals("3李四2261.00", made.getAsJsonArray("goods").get(0).getAsJsonObject().get("goods_id").getAsString()
				+ made.get("consignee").getAsString() + made.get("shipping_id").getAsString() + made.get("pay_id").getAsString()
				+ made.get("order_amount").getAsString());
		// Ordering the whole cart empties it on the server.
		assertEquals(0, ShopServer.data().getAsJsonArray("carts").size());
		assertEquals("订单号:  " + made.get("order_sn").getAsString() + "|商品数量:  1|还需支付: ￥61.00|微信支付", text(
				follow(order, OrderPayActivity.class), R.id.order_pay_sn, R.id.order_pay_number, R.id.order_pay_money, R.id.order_pay_text));
	}

	@Test
	public void partOfTheCartIsOrderedAtTheTotalShown() {
		logIn();
		// Three cart lines of quantity 1; only the first two are ticked below, so the third must
		// stay out of the order and its total.
		ShopServer.data().getAsJsonArray("carts").get(0).getAsJsonObject().add("goods_number", new JsonPrimitive("1"));
		ShopServer.data().getAsJsonArray("carts").add(JsonParser.parseString("{rec_id:'2',user_id:'1',goods_id:'4',goods_number:'1'}"));
		ShopServer.data().getAsJsonArray("carts").add(JsonParser.parseString("{rec_id:'3',user_id:'1',goods_id:'6',goods_number:'1'}"));
		CartActivity cart = open(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.toolbar_tabfive, CartActivity.class);
		ListView lines = cart.findViewById(R.id.shop_cart_listview);
		lines.getChildAt(0).findViewById(R.id.shop_cart_check).performClick();
		lines.getChildAt(1).findViewById(R.id.shop_cart_check).performClick();
		OrderConfirmActivity order = open(cart, R.id.cart_confirm, OrderConfirmActivity.class);
		choose(order, R.id.order_ship_select, ShipSelectActivity.class, R.id.ship_select_listview, 1);
		assertEquals("￥198.90", text(order, R.id.order_confirm_pay_all_1));
		order.findViewById(R.id.order_confirm_btn).performClick();
		idle();
		// The stored amount matches the screen to the cent.
		assertEquals("198.90", lastOrder().get("order_amount").getAsString());
	}

	@Test
	public void withoutAnAddressTheOrderIsRefused() {
		// Clears the saved addresses before checkout, so the screen shows its no-address view.
		ShopServer.data().add("addresses", new JsonArray());
		OrderConfirmActivity order = checkout();
		assertEquals(View.VISIBLE, order.findViewById(R.id.address_view_1).getVisibility());
		choose(order, R.id.order_ship_select, ShipSelectActivity.class, R.id.ship_select_listview, 0);
		order.findViewById(R.id.order_confirm_btn).performClick();
		assertEquals("请选择一个收货地址", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyNowOrdersOnlyTheLinesPassedIn() {
		logIn();
		ShopServer.data().getAsJsonArray("carts").add(JsonParser.parseString("{rec_id:'2',user_id:'1',goods_id:'3',goods_number:'1'}"));
		// One line for goods 3 is passed in the intent; the server cart also holds its earlier
		// line, which must survive.
		Cart[] lines = new Gson().fromJson("[{rec_id:'2',goods_id:'3',goods_price:'￥59.00',goods_number:'1',is_shipping:'0'}]", Cart[].class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyOrderConfirmActivity.class);
		BuyOrderConfirmActivity buy = Robolectric.buildActivity(BuyOrderConfirmActivity.class,
				intent.putExtra("cart", (Serializable) java.util.Arrays.asList(lines))).setup().get();
		idle();
		// Same figures as the cart path: 59.00 plus 5.00 is 64.00.
		assertEquals("1件商品  |￥59.00|张三|￥5.00|￥64.00", text(buy, R.id.order_confirm_product_number,
				R.id.order_confirm_pay_all_3, R.id.order_address_1, R.id.order_confirm_shipping_fee, R.id.order_confirm_pay_all_1));
		buy.findViewById(R.id.order_confirm_btn).performClick();
		assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
		choose(buy, R.id.order_ship_select, ShipSelectActivity.class, R.id.ship_select_listview, 1);
		choose(buy, R.id.order_bouns_select, BounsActivity.class, R.id.bouns_listview, 0);
		// 12.0 shipping and the 10.00 coupon give 59.00 plus 12.00 minus 10.00, which is 61.00.
		assertEquals("顺丰速运|￥12.0|-￥10.00|￥61.00", text(buy, R.id.ship_text, R.id.order_confirm_shipping_fee,
				R.id.order_bouns_text, R.id.order_confirm_pay_all_1));
		buy.findViewById(R.id.order_confirm_btn).performClick();
		idle();
		assertEquals("还需支付: ￥61.00|支付宝", text(follow(buy, OrderPayActivity.class), R.id.order_pay_money, R.id.order_pay_text));
		// Only rec 2, the line passed in, is removed: collecting the cart's goods ids into a JSON
		// array leaves just goods 5.
		assertEquals("[\"5\"]", ShopServer.data().getAsJsonArray("carts").asList().stream()
				.map(c -> c.getAsJsonObject().get("goods_id")).collect(JsonArray::new, JsonArray::add, JsonArray::addAll).toString());
		assertEquals("61.00", lastOrder().get("order_amount").getAsString());
	}

	@Test
	public void paymentScreensShowTheOrderAndTellTheShopOnlyWhenPaid() {
		OrderConfirmActivity order = checkout();
		choose(order, R.id.order_ship_select, ShipSelectActivity.class, R.id.ship_select_listview, 0);
		order.findViewById(R.id.order_confirm_btn).performClick();
		idle();
		OrderPayActivity pay = follow(order, OrderPayActivity.class);
		String sn = lastOrder().get("order_sn").getAsString();
		AlipayActivity ali = open(pay, R.id.order_pay_btn, AlipayActivity.class);
		assertEquals("支付宝支付|示例商城订单|订单号:  " + sn + "|支付金额: ￥64.00", text(ali, R.id.topText, R.id.pay_order_name,
				R.id.pay_order_sn, R.id.pay_order_money));
		ali.findViewById(R.id.pay_button).performClick();
		// Waits for the state to leave its initial text, then checks that the first attempt, made
		// without payNextForTest, left the order unpaid.
		waitFor(() -> !text(ali, R.id.pay_state).equals("订单待付款"));
		assertEquals("支付未完成，订单仍未付款", text(ali, R.id.pay_state));
		assertEquals("0", lastOrder().get("pay_status").getAsString());

		// Rebuilds the payment screen from its own intent to start a fresh attempt with a
		// different method.
		pay = Robolectric.buildActivity(OrderPayActivity.class, pay.getIntent()).setup().get();
		pay.findViewById(R.id.order_pay_select).performClick();
		PaySelectActivity select = follow(pay, PaySelectActivity.class);
		select.findViewById(R.id.pay_select_2).performClick();
		back(select, pay);
		WXPayActivity wx = open(pay, R.id.order_pay_btn, WXPayActivity.class);
		assertEquals("微信支付|订单号:  " + sn + "|支付金额: ￥64.00", text(wx, R.id.topText, R.id.pay_order_sn, R.id.pay_order_money));
		wx.findViewById(R.id.pay_button).performClick();
		idle();
		assertEquals("支付未完成，订单仍未付款", text(wx, R.id.pay_state));
		// Only after payNextForTest does the next WeChat attempt succeed, setting pay_status 2 on
		// the server.
		WXAPIFactory.payNextForTest();
		wx.findViewById(R.id.pay_button).performClick();
		waitFor(() -> text(wx, R.id.pay_state).equals("支付成功"));
		assertEquals("2", lastOrder().get("pay_status").getAsString());
		// The app has a receiver registered for the WeChat refresh action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
				new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")));
	}
}
