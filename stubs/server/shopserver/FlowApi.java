// Part of the stand-in for the shop's server (stubs/server): the cart and checkout (flow.php),
// orders (made, listed, shown, cancelled, deleted, paid through respond.php, received through
// receive.php) and the points-exchange shop (app_get_exchange.php).
package shopserver;

import static shopserver.ShopServer.*;

import com.google.gson.*;
import java.util.*;

final class FlowApi {
	private FlowApi() {
	}

	static Object flow(Req r) {
		String step = r.get("step");
		if ("add_to_cart".equals(step))
			return addToCart(r.get("goods"));
		JsonObject u = auth(r);
		if (u == null)
			return fail("请先登录");
		switch (step) {
		case "cart":
			return cart(u, "", null);
		case "delete": {
			JsonObject c = line(u, r.get("rec_id"));
			if (c == null)
				return fail("购物车中没有这件商品");
			remove("carts", c);
			return cart(u, "删除成功", "1");
		}
		case "update_cart":
			return updateCart(u, r.get("rec_id"), r.get("goods_number"));
		case "checkout":
			return checkout(u, r);
		case "select_shipping":
			return selectShipping(u, r);
		case "done":
		case "donenow":
			return done(u, r);
		default:
			return fail("未知操作 " + step);
		}
	}

	// ---- cart ----

	static JsonObject line(JsonObject u, String recId) {
		JsonObject c = find("carts", "rec_id", recId);
		return c != null && s(c, "user_id").equals(s(u, "user_id")) ? c : null;
	}

	static List<String> spec(JsonObject c) {
		return GoodsApi.ids(s(c, "goods_attr_id"));
	}

	static double unitPrice(JsonObject c) {
		JsonObject g = GoodsApi.goods(s(c, "goods_id"));
		return GoodsApi.price(g) + GoodsApi.specPrice(g, spec(c));
	}

	static JsonObject cartRow(JsonObject c) {
		JsonObject g = GoodsApi.goods(s(c, "goods_id"));
		int count = n(s(c, "goods_number"));
		double price = unitPrice(c), market = d(g, "market_price") + GoodsApi.specPrice(g, spec(c));
		return obj("rec_id", s(c, "rec_id"), "goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_thumb",
				s(g, "goods_thumb"), "goods_attr", GoodsApi.specText(g, spec(c)), "goods_attr_id", s(c, "goods_attr_id"),
				"goods_number", String.valueOf(count), "goods_price", "￥" + money(price), "market_price", "￥" + money(market),
				"subtotal", "￥" + money(price * count), "is_shipping", s(g, "is_shipping"), "parent_id", "0");
	}

	static JsonObject totals(List<JsonObject> lines, double shippingFee) {
		double amount = 0, market = 0;
		int count = 0;
		for (JsonObject c : lines) {
			JsonObject g = GoodsApi.goods(s(c, "goods_id"));
			int k = n(s(c, "goods_number"));
			amount += unitPrice(c) * k;
			market += (d(g, "market_price") + GoodsApi.specPrice(g, spec(c))) * k;
			count += k;
		}
		return obj("goods_amount", money(amount), "market_price", money(market), "saving", "￥" + money(market - amount),
				"real_goods_count", String.valueOf(count), "shipping_fee", money(shippingFee), "shipping_fee_formated",
				"￥" + money(shippingFee), "amount", money(amount + shippingFee));
	}

	static double amount(List<JsonObject> lines) {
		return d(totals(lines, 0), "goods_amount");
	}

	static boolean allFree(List<JsonObject> lines) {
		return !lines.isEmpty() && lines.stream().allMatch(c -> "1".equals(s(GoodsApi.goods(s(c, "goods_id")), "is_shipping")));
	}

	/** The cart reply: goods_list and total (plus status/error when msg is set). */
	static JsonObject cart(JsonObject u, String msg, String status) {
		List<JsonObject> lines = rows("carts", "user_id", s(u, "user_id"));
		JsonArray a = new JsonArray();
		lines.forEach(c -> a.add(cartRow(c)));
		JsonObject o = obj("goods_list", a, "total", totals(lines, 0));
		if (status != null) {
			o.addProperty("status", status);
			o.addProperty("error", msg);
		}
		return o;
	}

	/** An add_to_cart failure: the screens look for "error" in the body and show "message". */
	static JsonObject cartError(String msg) {
		return obj("error", "1", "message", msg);
	}

	static String checkCount(JsonObject g, String spec, int count) {
		if (count < 1)
			return "商品数量不正确";
		if (count > GoodsApi.stock(g, spec))
			return "对不起，该商品库存不足";
		int limit = n(s(g, "min_buynum"));
		if (limit > 0 && count > limit)
			return "该商品每人限购" + limit + "件";
		return null;
	}

	/** step=add_to_cart, goods={user_id, goods_id, number, spec ("id,id"), quick, parent}. */
	static Object addToCart(String json) {
		JsonObject p;
		try {
			p = JsonParser.parseString(json).getAsJsonObject();
		} catch (Exception e) {
			return cartError("参数错误");
		}
		JsonObject u = find("users", "user_id", s(p, "user_id"));
		if (u == null)
			return cartError("请先登录");
		JsonObject g = GoodsApi.goods(s(p, "goods_id"));
		if (g == null)
			return cartError("商品不存在");
		List<String> spec = GoodsApi.ids(s(p, "spec"));
		String bad = GoodsApi.checkSpec(g, spec);
		if (bad != null)
			return cartError(bad);
		String key = String.join(",", spec);
		JsonObject line = null;
		for (JsonObject c : rows("carts", "user_id", s(u, "user_id")))
			if (s(c, "goods_id").equals(s(g, "goods_id")) && GoodsApi.specKey(spec(c)).equals(GoodsApi.specKey(spec)))
				line = c;
		int count = (line == null ? 0 : n(s(line, "goods_number"))) + (s(p, "number").isEmpty() ? 1 : n(s(p, "number")));
		String error = checkCount(g, key, count);
		if (error != null)
			return cartError(error);
		if (line == null)
			table("carts").add(obj("rec_id", nextId("carts", "rec_id"), "user_id", s(u, "user_id"), "goods_id", s(g, "goods_id"),
					"goods_attr_id", key, "goods_number", String.valueOf(count)));
		else
			line.addProperty("goods_number", String.valueOf(count));
		return cart(u, "", null);
	}

	static Object updateCart(JsonObject u, String recId, String number) {
		JsonObject c = line(u, recId);
		if (c == null)
			return fail("购物车中没有这件商品");
		String error = checkCount(GoodsApi.goods(s(c, "goods_id")), s(c, "goods_attr_id"), n(number));
		if (error != null)
			return fail(error);
		c.addProperty("goods_number", String.valueOf(n(number)));
		return cart(u, "修改成功", "1");
	}

	// ---- checkout and orders ----

	/** The lines a call is about: rec_id list (buy now), else goods_lists goods ids, else the whole cart. */
	static List<JsonObject> lines(JsonObject u, Req r) {
		List<String> recs = GoodsApi.ids(r.get("rec_id")), goods = GoodsApi.ids(r.get("goods_lists"));
		return rows("carts", c -> s(c, "user_id").equals(s(u, "user_id"))
				&& (!recs.isEmpty() ? recs.contains(s(c, "rec_id")) : goods.isEmpty() || goods.contains(s(c, "goods_id"))));
	}

	/** The checkout's consignee: province/city/district carry names there, as the screen shows them. */
	static JsonObject consignee(JsonObject a) {
		if (a == null)
			return null;
		JsonObject o = UserApi.address(a);
		for (String k : new String[] { "province", "city", "district" }) {
			o.addProperty(k + "_id", s(a, k));
			o.addProperty(k, regionName(s(a, k)));
		}
		return o;
	}

	static Object checkout(JsonObject u, Req r) {
		List<JsonObject> lines = lines(u, r);
		JsonObject a = r.get("address_id").isEmpty() ? UserApi.defaultAddress(u) : UserApi.ownAddress(u, r.get("address_id"));
		double amount = amount(lines);
		// no shipping chosen yet: the fee is estimated with the shop's default (first) method
		JsonObject ship = r.get("shipping_id").isEmpty() ? table("shipping").get(0).getAsJsonObject() : shipping(r.get("shipping_id"));
		JsonArray goods = new JsonArray();
		lines.forEach(c -> goods.add(cartRow(c)));
		JsonObject o = obj("consignee", consignee(a), "payment_list", paymentList(), "shipping_list",
				shippingList(amount, allFree(lines)), "goods_list", goods, "total",
				totals(lines, ship == null ? 0 : shippingFee(ship, amount, allFree(lines))));
		o.addProperty("status", lines.isEmpty() ? "0" : "1");
		o.addProperty("error", lines.isEmpty() ? "您的购物车中没有商品" : "");
		return o;
	}

	static Object selectShipping(JsonObject u, Req r) {
		JsonObject ship = shipping(r.get("shipping_id"));
		if (ship == null)
			return fail("请选择配送方式");
		if (!r.get("address_id").isEmpty() && UserApi.ownAddress(u, r.get("address_id")) == null)
			return fail("收货地址不存在");
		List<JsonObject> lines = lines(u, r);
		double fee = shippingFee(ship, amount(lines), allFree(lines));
		JsonObject t = totals(lines, fee);
		return ok("", "shipping_fee", money(fee), "shipping_fee_formated", "￥" + money(fee), "total", t);
	}

	/** A coupon the order may use: owned (or, by serial, unclaimed), unused, in date, over its minimum. */
	static Object[] bonus(JsonObject u, Req r, double amount) {
		JsonObject b = null;
		if (!r.get("bonus").isEmpty()) {
			b = find("bonus", "bonus_id", r.get("bonus"));
			if (b != null && !s(b, "user_id").equals(s(u, "user_id")))
				b = null;
		} else if (!r.get("bonus_sn").isEmpty()) {
			b = find("bonus", "bonus_sn", r.get("bonus_sn"));
			if (b != null && !s(b, "user_id").isEmpty() && !s(b, "user_id").equals(s(u, "user_id")))
				b = null;
		} else
			return new Object[] { null, null };
		if (b == null)
			return new Object[] { null, "红包不存在" };
		String st = UserApi.bonusStatus(b);
		if (!"未使用".equals(st))
			return new Object[] { null, "红包" + st };
		JsonObject t = find("bonus_types", "type_id", s(b, "bonus_type_id"));
		if (amount < d(t, "min_goods_amount"))
			return new Object[] { null, "订单金额未达到红包最低使用金额" + s(t, "min_goods_amount") };
		return new Object[] { b, null };
	}

	static String newSn() {
		String day = time(now()).substring(0, 10).replace("-", "");
		String sn;
		do
			sn = day + randomDigits(5);
		while (find("orders", "order_sn", sn) != null);
		return sn;
	}

	/** step=done (cart lines by goods_lists) and step=donenow (lines by rec_id): makes the order. */
	static Object done(JsonObject u, Req r) {
		List<JsonObject> lines = lines(u, r);
		if (lines.isEmpty())
			return fail("您的购物车中没有商品");
		JsonObject a = UserApi.ownAddress(u, r.get("address_id")), ship = shipping(r.get("shipping_id")),
				pay = payment(r.get("pay_id"));
		if (a == null)
			return fail("请选择一个收货地址");
		if (ship == null)
			return fail("请选择配送方式");
		if (pay == null)
			return fail("请选择支付方式");
		for (JsonObject c : lines) {
			JsonObject g = GoodsApi.goods(s(c, "goods_id"));
			if (n(s(c, "goods_number")) > GoodsApi.stock(g, s(c, "goods_attr_id")))
				return fail("商品“" + s(g, "goods_name") + "”库存不足");
		}
		// the fee is the one the confirmation screen was given: OrderConfirmActivity's checkout and
		// select_shipping name no goods, so for step=done it is priced on the whole cart
		List<JsonObject> priced = r.has("rec_id") ? lines : rows("carts", "user_id", s(u, "user_id"));
		double amount = amount(lines), fee = shippingFee(ship, amount(priced), allFree(priced));
		Object[] bonus = bonus(u, r, amount);
		if (bonus[1] != null)
			return fail((String) bonus[1]);
		JsonObject b = (JsonObject) bonus[0];
		double off = b == null ? 0 : Math.min(d(find("bonus_types", "type_id", s(b, "bonus_type_id")), "type_money"), amount + fee);
		JsonArray goods = new JsonArray();
		int count = 0;
		for (JsonObject c : lines) {
			JsonObject g = GoodsApi.goods(s(c, "goods_id"));
			goods.add(obj("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_attr",
					GoodsApi.specText(g, spec(c)), "goods_attr_id", s(c, "goods_attr_id"), "goods_number", s(c, "goods_number"),
					"goods_price", money(unitPrice(c)), "is_comment", "0"));
			GoodsApi.takeStock(g, s(c, "goods_attr_id"), n(s(c, "goods_number")));
			count += n(s(c, "goods_number"));
			remove("carts", c);
		}
		double total = amount + fee - off;
		JsonObject o = newOrder(u, a, ship, pay, goods, amount, fee, off, 0, total);
		if (b != null)
			b.addProperty("order_id", s(o, "order_id"));
		return ok("订单提交成功", "order", obj("order_id", s(o, "order_id"), "order_sn", s(o, "order_sn"), "pay_id",
				s(pay, "pay_id"), "pay_name", s(pay, "pay_name"), "goods_amount", money(amount), "shipping_fee", money(fee), "bonus",
				money(off), "order_amount", money(total)), "total", obj("real_goods_count", String.valueOf(count), "goods_amount",
						money(amount), "shipping_fee", money(fee), "bonus", money(off), "amount", money(total)));
	}

	static JsonObject newOrder(JsonObject u, JsonObject a, JsonObject ship, JsonObject pay, JsonArray goods, double amount,
			double fee, double bonus, int integral, double total) {
		JsonObject o = obj("order_id", nextId("orders", "order_id"), "order_sn", newSn(), "user_id", s(u, "user_id"),
				"order_status", "0", "pay_status", total <= 0 ? "2" : "0", "shipping_status", "0", "consignee", s(a, "consignee"),
				"province", s(a, "province"), "city", s(a, "city"), "district", s(a, "district"), "address", s(a, "address"), "tel",
				s(a, "tel"), "pay_id", s(pay, "pay_id"), "shipping_id", s(ship, "shipping_id"), "goods_amount", money(amount),
				"shipping_fee", money(fee), "bonus", money(bonus), "integral", String.valueOf(integral), "order_amount",
				money(total), "add_time", String.valueOf(now()), "goods", goods);
		table("orders").add(o);
		return o;
	}

	static JsonObject ownOrder(JsonObject u, String id) {
		JsonObject o = find("orders", "order_id", id);
		return o != null && s(o, "user_id").equals(s(u, "user_id")) ? o : null;
	}

	/** The list's one status text, as OrderActivity and OrderAdapter compare it. */
	static String listStatus(JsonObject o) {
		if ("2".equals(s(o, "order_status")))
			return "订单已取消";
		if (!"2".equals(s(o, "pay_status")))
			return "买家未付款";
		return new String[] { "买家已付款", "卖家已发货", "交易完成" }[n(s(o, "shipping_status"))];
	}

	static JsonArray orderGoods(JsonObject o) {
		JsonArray a = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("goods")) {
			JsonObject line = e.getAsJsonObject();
			a.add(obj("goods_id", s(line, "goods_id"), "goods_name", s(line, "goods_name"), "goods_thumb",
					s(GoodsApi.anyGoods(s(line, "goods_id")), "goods_thumb"), "goods_number", s(line, "goods_number"),
					"is_comment", s(line, "is_comment")));
		}
		return a;
	}

	static Object orderList(JsonObject u) {
		List<JsonObject> l = rows("orders", "user_id", s(u, "user_id"));
		l.sort(Comparator.comparingDouble((JsonObject o) -> d(o, "add_time")).reversed());
		JsonArray a = new JsonArray();
		for (JsonObject o : l)
			a.add(obj("order_id", s(o, "order_id"), "order_sn", s(o, "order_sn"), "order_time", time((long) d(o, "add_time")),
					"order_status", listStatus(o), "pay_name", s(payment(s(o, "pay_id")), "pay_name"), "total_fee",
					s(o, "order_amount"), "order_goods", orderGoods(o)));
		return obj("order_list", a);
	}

	static Object orderDetail(JsonObject u, String id) {
		JsonObject o = ownOrder(u, id);
		if (o == null)
			return fail("订单不存在");
		JsonObject detail = obj("order_sn", s(o, "order_sn"), "formated_add_time",
				time((long) d(o, "add_time")), "consignee", s(o, "consignee"), "province_name", regionName(s(o, "province")),
				"city_name", regionName(s(o, "city")), "district_name", regionName(s(o, "district")), "address", s(o, "address"),
				"mobile", s(o, "tel"), "pay_name", s(payment(s(o, "pay_id")), "pay_name"),
				"shipping_name", s(shipping(s(o, "shipping_id")), "shipping_name"), "bonus", s(o, "bonus"), "integral", s(o, "integral"), "total_fee",
				s(o, "order_amount"), "order_status", new String[] { "未确认", "已确认", "已取消" }[n(s(o, "order_status"))],
				"pay_status", "2".equals(s(o, "pay_status")) ? "已付款" : "未付款", "shipping_status",
				new String[] { "未发货", "已发货", "收货确认" }[n(s(o, "shipping_status"))]);
		return obj("order_detail", detail, "goods_list", orderGoods(o));
	}

	/** Cancels an unpaid, unshipped order: stock, coupon and exchange points come back. */
	static Object cancelOrder(JsonObject u, String id) {
		JsonObject o = ownOrder(u, id);
		if (o == null)
			return fail("订单不存在");
		if ("2".equals(s(o, "order_status")))
			return fail("该订单已经取消");
		if ("2".equals(s(o, "pay_status")) || !"0".equals(s(o, "shipping_status")))
			return fail("该订单已付款或已发货，不能取消");
		o.addProperty("order_status", "2");
		for (JsonElement e : o.getAsJsonArray("goods")) {
			JsonObject line = e.getAsJsonObject(), g = GoodsApi.anyGoods(s(line, "goods_id"));
			if (g != null)
				GoodsApi.takeStock(g, s(line, "goods_attr_id"), -n(s(line, "goods_number")));
		}
		rows("bonus", "order_id", s(o, "order_id")).forEach(b -> b.addProperty("order_id", ""));
		if (n(s(o, "integral")) > 0)
			addPoints(u, n(s(o, "integral")), 0, "取消订单 " + s(o, "order_sn") + " 退回的积分");
		return ok("订单已取消");
	}

	static Object deleteOrder(JsonObject u, String id) {
		JsonObject o = ownOrder(u, id);
		if (o == null)
			return fail("订单不存在");
		if (!"2".equals(s(o, "order_status")))
			return fail("只能删除已取消的订单");
		remove("orders", o);
		return ok("订单已删除");
	}

	/** receive.php id, consignee: confirms receipt of a shipped order and gives its points. */
	static Object receive(Req r) {
		JsonObject o = find("orders", "order_id", r.get("id"));
		if (o == null || !s(o, "consignee").equals(r.get("consignee")))
			return fail("订单不存在或收货人不符");
		if (!"1".equals(s(o, "shipping_status")))
			return fail("该订单当前不能确认收货");
		o.addProperty("shipping_status", "2");
		int points = (int) d(o, "goods_amount");
		if (points > 0)
			addPoints(find("users", "user_id", s(o, "user_id")), points, points, "订单 " + s(o, "order_sn") + " 赠送的积分");
		return ok("确认收货成功");
	}

	/**
	 * respond.php order_sn (or Alipay's out_trade_no): the payment gateway's notice that an order
	 * is paid (AlipayActivity names it as notify_url). The payment stand-ins or a test may call it.
	 */
	static Object respond(Req r) {
		JsonObject o = find("orders", "order_sn", r.get(r.has("out_trade_no") ? "out_trade_no" : "order_sn"));
		if (o == null)
			return fail("订单不存在");
		if ("2".equals(s(o, "order_status")))
			return fail("订单已取消");
		if ("2".equals(s(o, "pay_status")))
			return fail("订单已支付");
		o.addProperty("pay_status", "2");
		o.addProperty("order_status", "1");
		return ok("支付成功");
	}

	// ---- points exchange ----

	static Object exchange(Req r) {
		String act = r.get("act");
		if (act.isEmpty()) {
			JsonObject goods = new JsonObject();
			for (JsonObject g : rows("exchange_goods", x -> true))
				goods.add(s(g, "goods_id"), obj("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_thumb",
						s(g, "goods_thumb"), "exchange_integral", s(g, "exchange_integral"), "order_count", s(g, "order_count"),
						"goods_number", s(g, "goods_number")));
			return obj("goods", goods);
		}
		JsonObject ship = shipping(r.get("shipping_id"));
		switch (act) {
		case "view": {
			JsonObject g = find("exchange_goods", "goods_id", r.get("id"));
			if (g == null)
				return fail("商品不存在");
			return obj("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_thumb", s(g, "goods_thumb"),
					"exchange_integral", s(g, "exchange_integral"), "goods_number", s(g, "goods_number"), "order_count",
					s(g, "order_count"), "gallery", GoodsApi.gallery(g), "attr_list", g.get("attr_list").deepCopy(),
					"shipping_list", shippingList(0, false), "payment_list", paymentList());
		}
		case "select_shipping":
			if (auth(r) == null)
				return fail("请先登录");
			return ship == null ? fail("请选择配送方式") : ok("", "shipping_fee", money(shippingFee(ship, 0, false)));
		case "buy":
			return buy(r, ship);
		default:
			return fail("未知操作 " + act);
		}
	}

	/** act=buy: spends the points, makes an exchange order whose amount is the shipping fee. */
	static Object buy(Req r, JsonObject ship) {
		JsonObject u = find("users", "user_id", r.get("user_id"));
		if (u == null)
			return fail("请先登录");
		JsonObject g = find("exchange_goods", "goods_id", r.get("goods_id"));
		if (g == null)
			return fail("商品不存在");
		int cost = n(s(g, "exchange_integral"));
		if (n(s(g, "goods_number")) < 1)
			return fail("该商品已兑换完");
		if (n(s(u, "pay_points")) < cost)
			return fail("您的积分不足，无法兑换该商品");
		JsonObject a = UserApi.ownAddress(u, r.get("address_id")), pay = payment(r.get("pay_id"));
		if (a == null)
			return fail("请选择配送地址");
		if (ship == null)
			return fail("请选择配送方式");
		if (pay == null)
			return fail("请选择支付方式");
		double fee = shippingFee(ship, 0, false);
		JsonArray goods = new JsonArray();
		goods.add(obj("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_attr", "", "goods_attr_id", "",
				"goods_number", "1", "goods_price", "0.00", "is_comment", "1"));
		g.addProperty("goods_number", String.valueOf(n(s(g, "goods_number")) - 1));
		g.addProperty("order_count", String.valueOf(n(s(g, "order_count")) + 1));
		addPoints(u, -cost, 0, "积分兑换 " + s(g, "goods_name"));
		JsonObject o = newOrder(u, a, ship, pay, goods, 0, fee, 0, cost, fee);
		return ok("兑换成功", "order", obj("order_id", s(o, "order_id"), "order_sn", s(o, "order_sn"), "order_amount",
				money(fee), "pay_name", s(pay, "pay_name")));
	}

}
