// Part of the stand-in for the shop's server (stubs/server): the member calls of user.php
// (login, register, SMS codes, phone binding, profile, points, rank, coupons, favourites, orders,
// addresses), messages (msg.php), feedback (message.php) and new comments.
package shopserver;

import static shopserver.ShopServer.*;

import com.google.gson.*;
import java.time.LocalDate;
import java.util.*;

final class UserApi {
	private UserApi() {
	}

	static final String PHONE = "1\\d{10}";

	static Object user(Req r) {
		String act = r.get("act");
		switch (act) {
		case "act_login":
			return login(r);
		case "act_register":
			return register(r);
		case "send_msg_not_user":
		case "send_msg":
			return sendCode(r, act);
		case "edit_password_by_find":
			return findPassword(r);
		default:
		}
		JsonObject u = auth(r);
		if (u == null)
			return fail("请先登录");
		switch (act) {
		case "default":
			return profile(u);
		case "user_rank":
			return rank(u);
		case "point":
			return points(u, r.get("plus"));
		case "bind_phone":
			return bindPhone(u, r);
		case "bonus":
			return bonusList(u);
		case "act_add_bonus":
			return addBonus(u, r.get("bonus_sn"));
		case "act_remove_bonus":
			return removeBonus(u, r.get("bonus_id"));
		case "collect":
			return collect(u, r.get("goods_id"));
		case "collection_list":
			return collections(u);
		case "delete_collection":
			return deleteCollection(u, r.get("collection_id"));
		case "order_list":
			return FlowApi.orderList(u);
		case "order_detail":
			return FlowApi.orderDetail(u, r.get("order_id"));
		case "cancel_order":
			return FlowApi.cancelOrder(u, r.get("order_id"));
		case "delete_order":
			return FlowApi.deleteOrder(u, r.get("order_id"));
		case "address_list":
			return addressList(u);
		case "act_edit_address":
			return editAddress(u, r);
		case "drop_consignee":
			return dropAddress(u, r.get("id"));
		default:
			return fail("未知操作 " + act);
		}
	}

	// ---- account ----

	static JsonObject byName(String name) {
		for (JsonObject u : rows("users", x -> true))
			if (!name.isEmpty() && (name.equals(s(u, "user_name")) || name.equals(s(u, "mobile_phone")) || name.equals(s(u, "email"))))
				return u;
		return null;
	}

	static String token(JsonObject u) {
		if (s(u, "token").isEmpty())
			u.addProperty("token", "tok-" + s(u, "user_id") + "-" + randomDigits(12));
		return s(u, "token");
	}

	static Object login(Req r) {
		JsonObject u = byName(r.get("username"));
		if (u == null || !s(u, "password").equals(r.get("password")))
			return fail("用户名或密码错误");
		return ok("登录成功", "user_id", s(u, "user_id"), "token", token(u), "email", s(u, "email"));
	}

	/** Checks the code the call sends against the SMS code sent to the phone, and uses it up. */
	static String useCode(Req r, String phone) {
		String code = SMS.get(phone);
		if (code == null)
			return "请先获取短信验证码";
		if (!code.equalsIgnoreCase(r.get("code")))
			return "验证码错误";
		SMS.remove(phone);
		return null;
	}

	static Object register(Req r) {
		String name = r.get("email"), password = r.get("password");
		if (!"1".equals(r.get("agreement")))
			return fail("请先阅读并同意《服务协议》");
		if (name.isEmpty())
			return fail("请输入手机号");
		if (password.length() < 6)
			return fail("密码不能少于6位");
		if (byName(name) != null)
			return fail("该用户名已被注册");
		boolean phone = name.matches(PHONE);
		if (phone) {
			String e = useCode(r, name);
			if (e != null)
				return fail(e);
		}
		JsonObject u = obj("user_id", nextId("users", "user_id"), "user_name", name, "password", password, "email", name,
				"mobile_phone", phone ? name : "", "head", "img/head.png", "pay_points", "0", "rank_points", "0", "token", "");
		table("users").add(u);
		return ok("注册成功", "user_id", s(u, "user_id"), "token", token(u), "email", s(u, "email"));
	}

	/** send_msg_not_user (register: the phone must be new) and send_msg (bind when logged in; else find password). */
	static Object sendCode(Req r, String act) {
		String phone = r.get("phone");
		JsonObject owner = null;
		for (JsonObject u : rows("users", x -> true))
			if (phone.equals(s(u, "mobile_phone")) || phone.equals(s(u, "user_name")))
				owner = u;
		String error = null;
		if (!phone.matches(PHONE))
			error = "手机号格式不正确";
		else if ("send_msg_not_user".equals(act) && owner != null)
			error = "该手机号已注册";
		else if ("send_msg".equals(act) && !r.get("user_id").isEmpty()) {
			JsonObject me = auth(r);
			if (me == null)
				error = "请先登录";
			else if (owner != null && owner != me)
				error = "该手机号已被其他账号绑定";
		} else if ("send_msg".equals(act) && owner == null)
			error = "该手机号未绑定任何账号";
		if (error != null)
			return obj("status", "0", "error", error, "captcha_word", "");
		String code = randomDigits(6);
		SMS.put(phone, code);
		return ok("验证码已发送", "captcha_word", code);
	}

	static Object bindPhone(JsonObject u, Req r) {
		String phone = r.get("phone");
		if (!phone.matches(PHONE))
			return fail("手机号格式不正确");
		for (JsonObject o : rows("users", x -> x != u))
			if (phone.equals(s(o, "mobile_phone")))
				return fail("该手机号已被其他账号绑定");
		String e = useCode(r, phone);
		if (e != null)
			return fail(e);
		u.addProperty("mobile_phone", phone);
		return ok("手机绑定成功");
	}

	static Object findPassword(Req r) {
		String phone = r.get("phone"), pw = r.get("new_password");
		JsonObject u = find("users", "mobile_phone", phone);
		if (u == null)
			return fail("该手机号未绑定任何账号");
		if (pw.length() < 6)
			return fail("密码不能少于6位");
		if (!pw.equals(r.get("confirm_password")))
			return fail("两次密码不一致");
		String e = useCode(r, phone);
		if (e != null)
			return fail(e);
		u.addProperty("password", pw);
		return ok("密码修改成功，请重新登录");
	}

	static Object profile(JsonObject u) {
		String id = s(u, "user_id"), phone = s(u, "mobile_phone");
		int orders = rows("orders", "user_id", id).size(), collects = rows("collects", "user_id", id).size();
		int bonus = (int) rows("bonus", "user_id", id).stream().filter(b -> "未使用".equals(bonusStatus(b))).count();
		return obj("username", s(u, "user_name"), "head", s(u, "head"), "integral", s(u, "pay_points"), "order_count",
				String.valueOf(orders), "collect_goods", String.valueOf(collects), "bonus", String.valueOf(bonus),
				"mobile_phone", phone.isEmpty() ? null : phone);
	}

	/** {rank name, points still needed, next rank name} from rank_points. */
	static String[] rankOf(JsonObject u) {
		int pts = n(s(u, "rank_points"));
		JsonArray ranks = table("ranks");
		String[] out = { "", "0", "" };
		for (int i = 0; i < ranks.size(); i++) {
			JsonObject k = ranks.get(i).getAsJsonObject();
			if (pts >= (int) d(k, "min_points")) {
				out[0] = s(k, "rank_name");
				JsonObject next = i + 1 < ranks.size() ? ranks.get(i + 1).getAsJsonObject() : null;
				out[1] = next == null ? "0" : String.valueOf((int) d(next, "min_points") - pts);
				out[2] = next == null ? "" : s(next, "rank_name");
			}
		}
		return out;
	}

	static Object rank(JsonObject u) {
		String[] k = rankOf(u);
		return obj("rank_name", k[0], "next_rank", k[1], "next_rank_name", k[2]);
	}

	/** act=point, plus: "0" all, "1" income, "2" expense; newest first. */
	static Object points(JsonObject u, String plus) {
		List<JsonObject> l = rows("account_log", x -> s(x, "user_id").equals(s(u, "user_id"))
				&& ("1".equals(plus) ? d(x, "pay_points") > 0 : !"2".equals(plus) || d(x, "pay_points") < 0));
		JsonArray a = new JsonArray();
		for (int i = l.size() - 1; i >= 0; i--)
			a.add(obj("change_desc", s(l.get(i), "change_desc"), "change_time", s(l.get(i), "change_time"), "pay_points",
					s(l.get(i), "pay_points"), "rank_points", s(l.get(i), "rank_points")));
		return obj("account", a, "points", obj("rank_points", s(u, "rank_points"), "pay_points", s(u, "pay_points")));
	}

	// ---- coupons (bonus cards) ----

	static String bonusStatus(JsonObject b) {
		JsonObject t = find("bonus_types", "type_id", s(b, "bonus_type_id"));
		if (!s(b, "order_id").isEmpty())
			return "已使用";
		if (LocalDate.parse(s(t, "use_enddate")).isBefore(today()))
			return "已过期";
		if (LocalDate.parse(s(t, "use_startdate")).isAfter(today()))
			return "未开始";
		return "未使用";
	}

	static JsonObject bonusRow(JsonObject b) {
		JsonObject t = find("bonus_types", "type_id", s(b, "bonus_type_id"));
		return obj("bonus_id", s(b, "bonus_id"), "bonus_sn", s(b, "bonus_sn"), "type_id", s(t, "type_id"), "type_name",
				s(t, "type_name"), "type_money", s(t, "type_money"), "min_goods_amount", s(t, "min_goods_amount"),
				"use_startdate", s(t, "use_startdate"), "use_enddate", s(t, "use_enddate"), "status", bonusStatus(b));
	}

	static Object bonusList(JsonObject u) {
		JsonArray a = new JsonArray();
		rows("bonus", "user_id", s(u, "user_id")).forEach(b -> a.add(bonusRow(b)));
		return a;
	}

	static Object addBonus(JsonObject u, String sn) {
		JsonObject b = find("bonus", "bonus_sn", sn);
		if (b == null)
			return fail("红包序列号不存在");
		if (s(b, "user_id").equals(s(u, "user_id")))
			return fail("您已经添加过该红包");
		if (!s(b, "user_id").isEmpty())
			return fail("该红包已被其他用户使用");
		if ("已过期".equals(bonusStatus(b)))
			return fail("该红包已过期");
		b.addProperty("user_id", s(u, "user_id"));
		return ok("红包添加成功");
	}

	/** Its reply differs: "error" is the code ("0" = done) and "message" the text. */
	static Object removeBonus(JsonObject u, String id) {
		JsonObject b = find("bonus", "bonus_id", id);
		if (b == null || !s(b, "user_id").equals(s(u, "user_id")))
			return obj("error", "1", "message", "红包不存在");
		remove("bonus", b);
		return obj("error", "0", "message", "红包删除成功");
	}

	// ---- favourites ----

	/** Its reply carries the text in "message" (and "error"). */
	static Object collect(JsonObject u, String goodsId) {
		String error = GoodsApi.goods(goodsId) == null ? "商品不存在" : null;
		for (JsonObject c : rows("collects", "user_id", s(u, "user_id")))
			if (s(c, "goods_id").equals(goodsId))
				error = "该商品已经存在于您的收藏夹中";
		if (error == null)
			table("collects").add(obj("rec_id", nextId("collects", "rec_id"), "user_id", s(u, "user_id"), "goods_id", goodsId));
		String msg = error == null ? "收藏成功" : error;
		return obj("status", error == null ? "1" : "0", "message", msg, "error", msg);
	}

	static Object collections(JsonObject u) {
		JsonObject goods = new JsonObject();
		for (JsonObject c : rows("collects", "user_id", s(u, "user_id"))) {
			JsonObject g = GoodsApi.goods(s(c, "goods_id"));
			if (g == null)
				continue;
			JsonObject row = GoodsApi.item(g, true);
			row.addProperty("rec_id", s(c, "rec_id"));
			goods.add(s(c, "rec_id"), row);
		}
		return obj("goods", goods);
	}

	static Object deleteCollection(JsonObject u, String recId) {
		JsonObject c = find("collects", "rec_id", recId);
		if (c == null || !s(c, "user_id").equals(s(u, "user_id")))
			return fail("收藏不存在");
		remove("collects", c);
		return ok("已取消收藏");
	}

	// ---- addresses ----

	static JsonObject address(JsonObject a) {
		return obj("address_id", s(a, "address_id"), "consignee", s(a, "consignee"), "country", s(a, "country"), "province",
				s(a, "province"), "city", s(a, "city"), "district", s(a, "district"), "province_name",
				regionName(s(a, "province")), "city_name", regionName(s(a, "city")), "district_name", regionName(s(a, "district")),
				"address", s(a, "address"), "tel", s(a, "tel"), "mobile", s(a, "tel"), "email", s(a, "email"), "is_default",
				s(a, "is_default"));
	}

	static JsonObject ownAddress(JsonObject u, String id) {
		JsonObject a = find("addresses", "address_id", id);
		return a != null && s(a, "user_id").equals(s(u, "user_id")) ? a : null;
	}

	static JsonObject defaultAddress(JsonObject u) {
		List<JsonObject> l = rows("addresses", "user_id", s(u, "user_id"));
		for (JsonObject a : l)
			if ("1".equals(s(a, "is_default")))
				return a;
		return l.isEmpty() ? null : l.get(0);
	}

	static Object addressList(JsonObject u) {
		JsonArray a = new JsonArray();
		rows("addresses", "user_id", s(u, "user_id")).forEach(x -> a.add(address(x)));
		return ok("", "address_list", a);
	}

	static Object editAddress(JsonObject u, Req r) {
		String p = r.get("province"), c = r.get("city"), dist = r.get("district");
		if (r.get("consignee").isEmpty())
			return fail("请填写收货人姓名");
		if (rows("areas", x -> s(x, "province_id").equals(p) && s(x, "city_id").equals(c) && s(x, "area_id").equals(dist)).isEmpty())
			return fail("请选择正确的省市区");
		if (r.get("address").isEmpty())
			return fail("请填写详细地址");
		if (!r.get("tel").matches("\\d[\\d-]{6,}"))
			return fail("请填写正确的联系电话");
		JsonObject a;
		boolean update = !r.get("address_id").isEmpty();
		if (update) {
			a = ownAddress(u, r.get("address_id"));
			if (a == null)
				return fail("收货地址不存在");
		} else {
			a = obj("address_id", nextId("addresses", "address_id"), "user_id", s(u, "user_id"), "is_default", "0");
			table("addresses").add(a);
		}
		for (String k : new String[] { "consignee", "province", "city", "district", "address", "tel", "email" })
			a.addProperty(k, r.get(k));
		a.addProperty("country", r.get("country").isEmpty() ? "1" : r.get("country"));
		List<JsonObject> mine = rows("addresses", "user_id", s(u, "user_id"));
		if ("1".equals(r.get("is_default")) || mine.size() == 1)
			mine.forEach(x -> x.addProperty("is_default", x == a ? "1" : "0"));
		else
			a.addProperty("is_default", "0");
		if (mine.stream().noneMatch(x -> "1".equals(s(x, "is_default"))))
			mine.get(0).addProperty("is_default", "1");
		return ok(update ? "收货地址修改成功" : "收货地址添加成功", "address_id", s(a, "address_id"));
	}

	static Object dropAddress(JsonObject u, String id) {
		JsonObject a = ownAddress(u, id);
		if (a == null)
			return fail("收货地址不存在");
		remove("addresses", a);
		JsonObject d = defaultAddress(u);
		if (d != null)
			d.addProperty("is_default", "1");
		return ok("收货地址删除成功");
	}

	// ---- msg.php, message.php, comment.php ----

	static Object messages(Req r) {
		JsonObject u = auth(r);
		if (u == null)
			return fail("请先登录");
		if ("del".equals(r.get("act"))) {
			JsonObject m = find("messages", "msg_id", r.get("msg_id"));
			if (m == null || !s(m, "user_id").equals(s(u, "user_id")))
				return fail("消息不存在");
			remove("messages", m);
			return ok("消息已删除");
		}
		List<JsonObject> l = new ArrayList<>(rows("messages", "user_id", s(u, "user_id")));
		l.sort(Comparator.comparing((JsonObject m) -> s(m, "msg_time")).reversed());
		JsonArray a = new JsonArray();
		l.forEach(m -> a.add(obj("msg_id", s(m, "msg_id"), "msg_title", s(m, "msg_title"), "msg_content", s(m, "msg_content"),
				"msg_time", s(m, "msg_time"))));
		return a;
	}

	/** message.php act=act_add_message: the feedback screen's suggestion, kept in "feedback". */
	static Object feedback(Req r) {
		if (!"act_add_message".equals(r.get("act")))
			return fail("未知操作");
		if (r.get("msg_content").isEmpty())
			return fail("请填写您宝贵的建议");
		table("feedback").add(obj("msg_id", nextId("feedback", "msg_id"), "user_name",
				r.get("user_name").isEmpty() ? "匿名用户" : r.get("user_name"), "msg_title", r.get("msg_title"), "msg_content",
				r.get("msg_content"), "msg_time", time(now())));
		return ok("感谢您的宝贵意见");
	}

	/** share_order.php act=add_comment: user_id, token, order_id, goods_id, msg_content, star (1-5), thumb_img..4 paths. */
	static Object comment(Req r) {
		JsonObject u = auth(r);
		if (u == null)
			return fail("请先登录");
		JsonObject o = find("orders", "order_id", r.get("order_id"));
		if (o == null || !s(o, "user_id").equals(s(u, "user_id")))
			return fail("订单不存在");
		if (!"2".equals(s(o, "shipping_status")))
			return fail("确认收货后才能评价");
		JsonObject line = null;
		for (JsonElement e : o.getAsJsonArray("goods"))
			if (s(e.getAsJsonObject(), "goods_id").equals(r.get("goods_id")))
				line = e.getAsJsonObject();
		if (line == null)
			return fail("该订单中没有这件商品");
		if (!"0".equals(s(line, "is_comment")))
			return fail("您已评论过该商品");
		String text = r.get("msg_content");
		if (text.isEmpty())
			return fail("请填写评价内容");
		int star = n(r.get("star"));
		JsonObject c = obj("comment_id", nextId("comments", "comment_id"), "goods_id", r.get("goods_id"), "user_id",
				s(u, "user_id"), "order_id", s(o, "order_id"), "msg_content", text, "star", Math.max(1, Math.min(5, star == 0 ? 5 : star)),
				"msg_time", String.valueOf(now()));
		for (String k : new String[] { "thumb_img", "thumb_img2", "thumb_img3", "thumb_img4" })
			c.addProperty(k, r.get(k));
		table("comments").add(c);
		line.addProperty("is_comment", "1");
		return ok("评价成功");
	}
}
