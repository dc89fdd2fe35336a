/*
 * Tests the order screens against the ShopServer data: the state-filtered order list, paying and
 * deleting from it, the detail's cancel, pay and receipt actions, commenting on received goods,
 * and the shared-photos screen. Most tests start from openOrders, which follows the account tab's
 * order entry to OrderActivity; rows are read through child and server-side effects through order.
 * Activity results are passed back by hand with receiveResult, after which the list reloads and
 * the test waits for the new data.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.bradano.dianshang.wxapi.WXPayActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** My orders (OrderActivity, OrderDetailActivity), comments (CommentActivity) and my shared photos (PrintActivity). */
public class OrderActivityTest extends ShopTestCase {

	/**
	 * Captures the intent the account tab started and builds OrderActivity from it, so the list
	 * gets the same extras as in the app, then waits until the first load has set an adapter.
	 */
	private static ActivityController<OrderActivity> openOrders() {
		Intent intent = shadowOf(accountTab(R.id.user_order_view)).getNextStartedActivity();
		ActivityController<OrderActivity> orders = Robolectric.buildActivity(OrderActivity.class, intent).setup();
		waitFor(() -> list(orders.get(), R.id.order_listview).getAdapter() != null);
		return orders;
	}

	private static ListView list(Activity a, int id) {
		return a.findViewById(id);
	}

	/**
	 * populateItems adds the adapter's current rows as children, so getChildAt finds a row that
	 * matches the latest data.
	 */
	private static View child(ListView l, int i) {
		shadowOf(l).populateItems();
		return l.getChildAt(i);
	}

	/**
	 * Taps the row through the shadow and waits until the detail's order number is filled, which
	 * marks the end of its load.
	 */
	private static OrderDetailActivity openDetail(OrderActivity orders, int position) {
		shadowOf(list(orders, R.id.order_listview)).performItemClick(position);
		OrderDetailActivity detail = follow(orders, OrderDetailActivity.class);
		waitFor(() -> text(detail, R.id.order_detail_sn).length() > 0);
		return detail;
	}

	/**
	 * Linear search of the server's orders by order_id; it returns null once an order is gone,
	 * which the deletion check relies on.
	 */
	private static JsonObject order(String id) {
		for (JsonElement e : ShopServer.data().getAsJsonArray("orders"))
			if (e.getAsJsonObject().get("order_id").getAsString().equals(id))
				return e.getAsJsonObject();
		return null;
	}

	@Test
	public void listShowsOrdersByStatePaysAndDeletes() {
		OrderActivity orders = openOrders().get();
		ListView l = list(orders, R.id.order_listview);
		// The default tab holds two orders, an unpaid one first and a shipped one second.
		assertEquals(2, l.getCount());
		View r = child(l, 0);
		assertEquals("买家未付款", text(r, R.id.order_status));
		assertEquals("纯棉圆领T恤", text(r, R.id.shop_cart_notes));
		assertEquals("￥64.00", text(r, R.id.order_list_money));
		assertEquals("支付宝", text(r, R.id.order_pay_name));
		assertEquals("卖家已发货", text(child(l, 1), R.id.order_status));
		orders.findViewById(R.id.order_success).performClick();
		// Switching to the completed tab leaves one row.
		assertEquals(1, l.getCount());
		assertEquals("交易完成", text(child(l, 0), R.id.order_status));
		assertEquals("X2", text(child(l, 0), R.id.order_list_number));

		// an unpaid order opens its payment screen; the billing stand-in answers unpaid unless the
		// test pays, and then the shop is told: the list and the detail show the order paid
		orders.findViewById(R.id.order_proress).performClick();
		child(l, 0).findViewById(R.id.item_order_bottom).performClick();
		AlipayActivity pay = follow(orders, AlipayActivity.class);
		assertEquals("订单号:  2024050112345", text(pay, R.id.pay_order_sn));
		assertEquals("支付金额: ￥64.00", text(pay, R.id.pay_order_money));
		pay.findViewById(R.id.pay_button).performClick();
		waitFor(() -> "支付未完成，订单仍未付款".equals(ShadowToast.getTextOfLatestToast()));
		// The first attempt, made without payNextForTest, leaves pay_status 0 on the server for
		// order 1.
		assertEquals("0", order("1").get("pay_status").getAsString());
		PayTask.payNextForTest();
		pay.findViewById(R.id.pay_button).performClick();
		waitFor(() -> "支付成功".equals(text(pay, R.id.pay_state)));
		// After payNextForTest the same button pays, and the server's pay_status for order 1
		// becomes 2.
		assertEquals("2", order("1").get("pay_status").getAsString());
		// The list builds a new adapter when it reloads, so waiting for a different adapter object
		// shows that the reload after the payment result has finished.
		Object shown = l.getAdapter();
		// Delivers the payment screen's result code to OrderActivity as its activity result, which
		// triggers the reload.
		shadowOf(orders).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), null);
		waitFor(() -> l.getAdapter() != shown);
		assertEquals("买家已付款", text(child(l, 0), R.id.order_status));
		assertEquals("已付款    未发货", text(openDetail(orders, 0), R.id.order_detail_statues));

		// a cancelled order is deleted from its right-hand button
		orders.findViewById(R.id.order_cancle).performClick();
		assertEquals("订单已取消", text(child(l, 0), R.id.order_status));
		child(l, 0).findViewById(R.id.order_right).performClick();
		waitFor(() -> "订单已删除".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> l.getCount() == 0);
		// Order 4 is the cancelled one; it is removed from the server, not only hidden.
		assertNull(order("4"));
	}

	@Test
	public void detailCancelsAnUnpaidOrderAndConfirmsAShippedOne() {
		ActivityController<OrderActivity> back = openOrders();
		OrderActivity orders = back.get();
		OrderDetailActivity detail = openDetail(orders, 0);
		assertEquals("2024050112345", text(detail, R.id.order_detail_sn));
		assertEquals("张三", text(detail, R.id.order_detail_consignee));
		assertEquals("广东  广州  天河区", text(detail, R.id.order_detail_address));
		assertEquals("天河路100号", text(detail, R.id.order_detail_address_detail));
		assertEquals("未付款    未发货", text(detail, R.id.order_detail_statues));
		// The detail prints the amount with one decimal place, unlike the list's ￥64.00.
		assertEquals("￥64.0", text(detail, R.id.order_detail_money));
		assertEquals("申通快递", text(detail, R.id.order_detail_shipping_name));
		assertEquals("纯棉圆领T恤", text(child(list(detail, R.id.order_detail_listview), 0), R.id.item_order_detail_text));
		// pay again with another method: WeChat gets the order's number and amount
		detail.findViewById(R.id.order_detail_pay).performClick();
		PaySelectActivity select = follow(detail, PaySelectActivity.class);
		select.findViewById(R.id.pay_select_2).performClick();
		// Returns the picker's result intent to the detail, which then sends payment to WeChat.
		shadowOf(detail).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		detail.findViewById(R.id.order_detail_pay_button).performClick();
		WXPayActivity wx = follow(detail, WXPayActivity.class);
		assertEquals("订单号:  2024050112345", text(wx, R.id.pay_order_sn));
		assertEquals("支付金额: ￥64.0", text(wx, R.id.pay_order_money));

		assertEquals("取消", text(detail, R.id.right));
		detail.findViewById(R.id.right).performClick();
		// Cancelling finishes the detail, and the server's order_status for order 1 becomes 2.
		waitFor(detail::isFinishing);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertEquals("2", order("1").get("order_status").getAsString());

		// the list reloads on the detail's result: the cancelled order moved tabs
		shadowOf(orders).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
		ListView l = list(orders, R.id.order_listview);
		// Only the shipped order is left on the default tab after the reload.
		waitFor(() -> l.getCount() == 1);
		detail = openDetail(orders, 0);
		assertEquals("已付款    已发货", text(detail, R.id.order_detail_statues));
		assertEquals("确 认 收 货", text(detail, R.id.order_detail_pay_button));
		detail.findViewById(R.id.order_detail_pay_button).performClick();
		OrderDetailActivity d = detail;
		// Confirming receipt updates the status line in place and turns the right button into the
		// comment action; shipping_status of order 2 becomes 2.
		waitFor(() -> text(d, R.id.order_detail_statues).equals("已付款    收货确认"));
		assertEquals("评价", text(d, R.id.right));
		assertEquals("2", order("2").get("shipping_status").getAsString());

		// back on the list, which reloads as it resumes: the received order has moved to 已完成
		back.pause().resume();
		waitFor(() -> l.getCount() == 0);
		orders.findViewById(R.id.order_success).performClick();
		// Two completed orders now: the received order has joined the one already there.
		assertEquals(2, l.getCount());
	}

	@Test
	public void commentOnAReceivedOrdersGoods() {
		OrderActivity orders = openOrders().get();
		orders.findViewById(R.id.order_success).performClick();
		// A completed order's bottom button opens a dialog listing its goods.
		child(list(orders, R.id.order_listview), 0).findViewById(R.id.item_order_bottom).performClick();
		ListView goods = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals(2, goods.getCount());
		shadowOf(goods).performItemClick(1);
		// The second goods line was already commented on and is refused with a toast.
		assertEquals("您已评论过该商品", ShadowToast.getTextOfLatestToast());
		shadowOf(goods).performItemClick(0);
		CommentActivity comment = follow(orders, CommentActivity.class);
		assertEquals("米家智能手机 M4", text(comment, R.id.comment_goods_name));
		comment.findViewById(R.id.comment_submit).performClick();
		// An empty comment is refused before anything is sent.
		assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.comment_content)).setText("拍照清楚，续航一天");
		comment.findViewById(R.id.comment_submit).performClick();
		waitFor(comment::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// The first goods line of order 3 is now marked as commented on the server.
		assertEquals("1", order("3").getAsJsonArray("goods").get(0).getAsJsonObject().get("is_comment").getAsString());

		// the goods' page, opened from the order's detail, shows the new comment
		OrderDetailActivity detail = openDetail(orders, 0);
		// Populates the detail's goods list so the shadow click below has a row to tap.
		child(list(detail, R.id.order_detail_listview), 0);
		shadowOf(list(detail, R.id.order_detail_listview)).performItemClick(0);
		ProductDetailActivity product = follow(detail, ProductDetailActivity.class);
		waitFor(() -> text(product, R.id.product_detail_comment_content).equals("拍照清楚，续航一天"));
	}

	@Test
	public void sharedOrdersShowTheirPhotos() {
		MainActivity main = accountTab(R.id.user_print_view);
		PrintActivity print = follow(main, PrintActivity.class);
		ListView l = list(print, R.id.product_parameter_listview);
		waitFor(() -> l.getAdapter() != null);
		assertEquals(1, l.getCount());
		View r = child(l, 0);
		assertEquals("test", text(r, R.id.item_comment_name));
		assertEquals("音质不错，戴着很舒服！", text(r, R.id.item_comment_content));
		// Two photos: the second slot shows, and the third stays INVISIBLE, which keeps its space
		// in the row.
		assertEquals(View.VISIBLE, r.findViewById(R.id.item_parameter_image_2).getVisibility());
		assertEquals(View.INVISIBLE, r.findViewById(R.id.item_parameter_image_3).getVisibility());
		shadowOf(l).performItemClick(0);
		FullPhotoActivity photos = follow(print, FullPhotoActivity.class);
		// The viewer starts on the first of two pages.
		assertEquals("1/2", text(photos, R.id.topText));
		assertTrue(((ViewPager) photos.findViewById(R.id.full_photo_pager)).getAdapter().getCount() == 2);
	}
}
