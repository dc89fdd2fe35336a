// Part of the stand-in for the shop's server (stubs/server): the catalogue calls. Home page,
// regions, the category tree and listings, goods details and stock, search and suggestions,
// filters, promotions, special pages, buyers' comments and article pages.
package shopserver;

import static shopserver.ShopServer.*;

import com.google.gson.*;
import java.time.LocalDate;
import java.util.*;

/**
 * Reads the catalogue tables through ShopServer's find and rows helpers and shapes them into the
 * catalogue replies, and also gives FlowApi its pricing and stock helpers. A goods costs
 * promote_price only while is_promote is "1" and now lies within the promotion dates, and each
 * chosen spec value adds its own price. Stock is held in goods_number, or, when the goods has a
 * stock object, per spec under the value ids sorted as strings and joined by "|", so "12,3" and
 * "3|12" both read the key "12|3"; takeStock with a negative count puts stock back. Categories
 * form a tree searched recursively from the "categories" table. Listings filter by a set of
 * categories, a brand and dot-separated filter value ids ("0" is skipped); each id is turned into
 * its attribute name and label, so any goods with a matching label passes. The results are then
 * sorted and cut to one page. Each goods detail request adds one to that goods' click_count.
 */
final class GoodsApi {
	private GoodsApi() {
	}

	// ---- goods helpers shared with FlowApi ----

	static JsonObject goods(String id) {
		return find("goods", "goods_id", id);
	}

	/** A goods of the shop or of the points-exchange shop. */
	static JsonObject anyGoods(String id) {
		JsonObject g = goods(id);
		return g != null ? g : find("exchange_goods", "goods_id", id);
	}

	/** A promotion counts while is_promote is "1" and now lies between its start and end. */
	static boolean promoted(JsonObject g) {
		long t = now();
		return "1".equals(s(g, "is_promote")) && d(g, "promote_start_date") <= t && t <= d(g, "promote_end_date");
	}

	static double price(JsonObject g) {
		return promoted(g) ? d(g, "promote_price") : d(g, "shop_price");
	}

	static List<JsonObject> attrs(JsonObject g) {
		List<JsonObject> l = new ArrayList<>();
		if (g.has("attrs"))
			g.getAsJsonArray("attrs").forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	/** The attribute and value with this value id, or null. */
	static JsonObject[] value(JsonObject g, String id) {
		for (JsonObject a : attrs(g))
			for (JsonElement v : a.getAsJsonArray("values"))
				if (s(v.getAsJsonObject(), "id").equals(id))
					return new JsonObject[] { a, v.getAsJsonObject() };
		return null;
	}

	/** The stock key: value ids sorted as strings and joined with "|", as the app builds it. */
	static String specKey(Collection<String> ids) {
		return String.join("|", new TreeSet<>(ids));
	}

	static List<String> ids(String spec) {
		List<String> l = new ArrayList<>();
		for (String id : spec.split("[,|]"))
			if (!id.trim().isEmpty())
				l.add(id.trim());
		return l;
	}

	/** Stock of one spec (value ids), or of the whole goods when the spec is empty. */
	static int stock(JsonObject g, String spec) {
		JsonObject st = g.getAsJsonObject("stock");
		if (st == null)
			return n(s(g, "goods_number"));
		if (spec.isEmpty()) {
			int sum = 0;
			for (Map.Entry<String, JsonElement> e : st.entrySet())
				sum += e.getValue().getAsInt();
			return sum;
		}
		JsonElement e = st.get(specKey(ids(spec)));
		return e == null ? 0 : e.getAsInt();
	}

	static void takeStock(JsonObject g, String spec, int count) {
		JsonObject st = g.getAsJsonObject("stock");
		if (st != null && !spec.isEmpty()) {
			String k = specKey(ids(spec));
			st.addProperty(k, (st.has(k) ? st.get(k).getAsInt() : 0) - count);
		} else
			g.addProperty("goods_number", String.valueOf(n(s(g, "goods_number")) - count));
		g.addProperty("order_count", String.valueOf(n(s(g, "order_count")) + count));
	}

	/** Checks a spec against the goods: one value of each attribute. Returns an error text or null. */
	static String checkSpec(JsonObject g, List<String> spec) {
		List<JsonObject> attrs = attrs(g);
		if (attrs.isEmpty())
			return null;
		Set<String> seen = new LinkedHashSet<>();
		for (String id : spec) {
			JsonObject[] av = value(g, id);
			if (av == null)
				return "商品属性不存在";
			seen.add(s(av[0], "attr_id"));
		}
		return seen.size() == attrs.size() && spec.size() == attrs.size() ? null : "请选择商品属性";
	}

	static double specPrice(JsonObject g, List<String> spec) {
		double p = 0;
		for (String id : spec) {
			JsonObject[] av = value(g, id);
			if (av != null)
				p += d(av[1], "price");
		}
		return p;
	}

	static String specText(JsonObject g, List<String> spec) {
		List<String> l = new ArrayList<>();
		for (String id : spec) {
			JsonObject[] av = value(g, id);
			if (av != null)
				l.add(s(av[0], "name") + ":" + s(av[1], "label"));
		}
		return String.join(" ", l);
	}

	/** A goods row for lists: prices formatted "￥x.xx" in lists, plain numbers otherwise. */
	static JsonObject item(JsonObject g, boolean formatted) {
		boolean pr = promoted(g);
		String cur = formatted ? "￥" : "";
		return obj("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_thumb", s(g, "goods_thumb"), "thumb",
				s(g, "goods_thumb"), "shop_price", cur + money(d(g, "shop_price")), "market_price",
				cur + money(d(g, "market_price")), "promote_price", pr ? cur + money(d(g, "promote_price")) : "", "is_promote",
				pr ? "1" : "0", "is_shipping", s(g, "is_shipping"), "is_favor", "0", "click_count", s(g, "click_count"),
				"order_count", s(g, "order_count"), "goods_number", String.valueOf(stock(g, "")), "brand_id", s(g, "brand_id"),
				"cat_id", s(g, "cat_id"));
	}

	static JsonObject keyed(List<JsonObject> goods) {
		JsonObject o = new JsonObject();
		for (JsonObject g : goods)
			o.add(s(g, "goods_id"), item(g, true));
		return o;
	}

	static JsonArray gallery(JsonObject g) {
		JsonArray a = new JsonArray();
		for (JsonElement e : g.getAsJsonArray("gallery"))
			a.add(obj("img_url", e.getAsString()));
		return a;
	}

	// ---- categories ----

	static List<JsonObject> children(JsonObject c) {
		List<JsonObject> l = new ArrayList<>();
		JsonArray a = c == null ? table("categories") : c.getAsJsonArray("children");
		if (a != null)
			a.forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	static JsonObject category(String id, JsonObject under) {
		for (JsonObject c : children(under)) {
			if (s(c, "id").equals(id))
				return c;
			JsonObject f = category(id, c);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The category and all below it. */
	static Set<String> catIds(String id) {
		Set<String> ids = new LinkedHashSet<>();
		JsonObject c = category(id, null);
		if (c != null)
			collect(c, ids);
		return ids;
	}

	private static void collect(JsonObject c, Set<String> ids) {
		ids.add(s(c, "id"));
		for (JsonObject k : children(c))
			collect(k, ids);
	}

	private static JsonObject node(JsonObject c) {
		JsonObject kids = new JsonObject();
		for (JsonObject k : children(c))
			kids.add(s(k, "id"), node(k));
		return obj("id", s(c, "id"), "name", s(c, "name"), "cat_img", s(c, "cat_img"), "second_str", s(c, "second_str"),
				"cat_id", kids);
	}

	/** category_list.php act=get_cat: the whole tree, or the children of cat_id, keyed by id. */
	static Object categoryTree(Req r) {
		JsonObject out = new JsonObject();
		if (r.has("cat_id")) {
			JsonObject c = category(r.get("cat_id"), null);
			if (c != null)
				for (JsonObject k : children(c))
					out.add(s(k, "id"), node(k));
		} else
			for (JsonObject c : children(null))
				out.add(s(c, "id"), node(c));
		return out;
	}

	static Object areas() {
		return obj("area", table("areas").deepCopy());
	}

	/** index.php: banners, one row per top category, the best goods and the service phone. */
	static Object home() {
		JsonArray cats = new JsonArray();
		for (JsonObject c : children(null))
			cats.add(obj("cat_id", s(c, "id"), "cat_name", s(c, "name"), "cat_imgs", s(c, "cat_imgs"), "small_img",
					s(c, "small_img"), "images_adv", s(c, "images_adv"), "advertise", s(c, "advertise"), "promote_keywords",
					c.get("promote_keywords").deepCopy(), "advertise_promote", s(c, "advertise_promote"), "images_promote",
					s(c, "images_promote")));
		JsonArray best = new JsonArray();
		for (JsonObject g : rows("goods", "is_best", "1"))
			best.add(item(g, false));
		return obj("banner", table("banners").deepCopy(), "category", cats, "best_goods", best, "service_phone",
				s(conf(), "service_phone"));
	}

	// ---- listings ----

	/** Goods matching a set of categories (null = all), a brand and filter value ids. */
	static List<JsonObject> select(Set<String> cats, String brand, String filter) {
		Map<String, Set<String>> wanted = new LinkedHashMap<>();
		for (String id : filter.split("\\."))
			if (!id.trim().isEmpty() && !"0".equals(id.trim()))
				for (JsonObject g : rows("goods", x -> true)) {
					JsonObject[] av = value(g, id.trim());
					if (av != null) {
						wanted.computeIfAbsent(s(av[0], "name"), k -> new LinkedHashSet<>()).add(s(av[1], "label"));
						break;
					}
				}
		return rows("goods", g -> (cats == null || cats.contains(s(g, "cat_id")))
				&& (brand.isEmpty() || brand.equals(s(g, "brand_id"))) && hasValues(g, wanted));
	}

	private static boolean hasValues(JsonObject g, Map<String, Set<String>> wanted) {
		for (Map.Entry<String, Set<String>> w : wanted.entrySet()) {
			boolean any = false;
			for (JsonObject a : attrs(g))
				if (s(a, "name").equals(w.getKey()))
					for (JsonElement v : a.getAsJsonArray("values"))
						any |= w.getValue().contains(s(v.getAsJsonObject(), "label"));
			if (!any)
				return false;
		}
		return true;
	}

	static void sort(List<JsonObject> l, String sort, String order) {
		Comparator<JsonObject> c;
		if ("shop_price".equals(sort))
			c = Comparator.comparingDouble(GoodsApi::price);
		else if ("click_count".equals(sort) || "order_count".equals(sort))
			c = Comparator.comparingDouble(g -> d(g, sort));
		else
			c = Comparator.comparingDouble(g -> d(g, "goods_id"));
		l.sort("desc".equalsIgnoreCase(order) ? c.reversed() : c);
	}

	/** category.php: goods of a category and its sub-categories, filtered, sorted, one page. */
	static Object category(Req r) {
		Set<String> cats = catIds(r.get("id"));
		List<JsonObject> l = cats.isEmpty() ? new ArrayList<>() : select(cats, r.get("brand"), r.get("filter_attr"));
		sort(l, r.get("sort"), r.get("order").isEmpty() ? "desc" : r.get("order")); // no order: newest first
		int size = conf().get("page_size").getAsInt(), page = Math.max(1, n(r.get("page")));
		l = l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size));
		return l.isEmpty() ? new JsonArray() : keyed(l);
	}

	/** search.php: by keywords (all words must match), or by category with intro=promotion|best. */
	static Object search(Req r) {
		String[] words = r.get("keywords").toLowerCase().split("\\s+");
		Set<String> cats = r.get("category").isEmpty() ? null : catIds(r.get("category"));
		String intro = r.get("intro");
		List<JsonObject> l = rows("goods", g -> {
			String text = (s(g, "goods_name") + " " + s(g, "keywords") + " " + brandName(s(g, "brand_id"))).toLowerCase();
			for (String w : words)
				if (!text.contains(w))
					return false;
			return (cats == null || cats.contains(s(g, "cat_id"))) && (!"promotion".equals(intro) || promoted(g))
					&& (!"best".equals(intro) || "1".equals(s(g, "is_best")));
		});
		sort(l, r.get("sort"), r.get("order"));
		return l.isEmpty() ? JsonNull.INSTANCE : keyed(l);
	}

	static String brandName(String id) {
		return s(find("brands", "brand_id", id), "brand_name");
	}

	/** search_ajax.php: names of the goods whose name or keywords contain the keyword. */
	static Object suggest(Req r) {
		String k = r.get("keyword").toLowerCase();
		Set<String> out = new LinkedHashSet<>();
		if (!k.isEmpty()) {
			for (JsonObject g : rows("goods", x -> true))
				if ((s(g, "goods_name") + " " + s(g, "keywords")).toLowerCase().contains(k))
					out.add(s(g, "goods_name"));
		}
		JsonArray a = new JsonArray();
		out.stream().limit(10).forEach(a::add);
		return a;
	}

	/** goods_list_filter.php: the brands and attribute values found among a category's goods. */
	static Object filters(Req r) {
		Set<String> cats = catIds(r.get("id"));
		List<JsonObject> l = cats.isEmpty() ? new ArrayList<>() : select(cats, "", "");
		JsonArray brands = new JsonArray();
		Set<String> seen = new LinkedHashSet<>();
		Map<String, Map<String, String>> values = new LinkedHashMap<>();
		for (JsonObject g : l) {
			if (seen.add(s(g, "brand_id")) && find("brands", "brand_id", s(g, "brand_id")) != null)
				brands.add(find("brands", "brand_id", s(g, "brand_id")).deepCopy());
			for (JsonObject a : attrs(g))
				for (JsonElement v : a.getAsJsonArray("values"))
					values.computeIfAbsent(s(a, "name"), k -> new LinkedHashMap<>()).putIfAbsent(s(v.getAsJsonObject(), "label"),
							s(v.getAsJsonObject(), "id"));
		}
		JsonArray groups = new JsonArray();
		for (Map.Entry<String, Map<String, String>> e : values.entrySet()) {
			JsonArray vals = new JsonArray();
			vals.add(obj("attr_id", "0", "attr_value", "全部", "selected", "1"));
			e.getValue().forEach((label, id) -> vals.add(obj("attr_id", id, "attr_value", label, "selected", "0")));
			groups.add(obj("filter_attr_name", e.getKey(), "attr_list", vals));
		}
		return obj("brand_list", brands, "all_attr_list", groups);
	}

	// ---- goods.php ----

	static Object goods(Req r) {
		String act = r.get("act");
		JsonObject g = goods(r.get("id"));
		if ("goodsinfo".equals(act)) {
			JsonObject x = anyGoods(r.get("id"));
			return x == null ? null : Raw.html(s(x, "goods_name"), s(x, "goods_desc"));
		}
		if (g == null)
			return fail("商品不存在");
		if ("stock".equals(act))
			return new JsonPrimitive(String.valueOf(stock(g, r.get("goods_attr"))));
		g.addProperty("click_count", String.valueOf(n(s(g, "click_count")) + 1));
		return product(g);
	}

	/** The full goods record the detail screen reads. */
	static JsonObject product(JsonObject g) {
		boolean pr = promoted(g);
		JsonObject attrs = new JsonObject();
		for (JsonObject a : attrs(g))
			attrs.add(s(a, "attr_id"), obj("name", s(a, "name"), "values", a.get("values").deepCopy()));
		JsonArray promos = new JsonArray();
		for (JsonObject o : rows("goods", o -> promoted(o) && o != g))
			promos.add(item(o, true));
		JsonObject feedback = new JsonObject();
		List<JsonObject> cs = rows("comments", "goods_id", s(g, "goods_id"));
		cs.sort(Comparator.comparingDouble(c -> d(c, "msg_time")));
		for (JsonObject c : cs)
			feedback.add(s(c, "comment_id"), comment(c));
		return obj("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_thumb",
				s(g, "goods_thumb"), "shop_price", money(d(g, "shop_price")), "market_price",
				money(d(g, "market_price")), "promote_price", money(d(g, "promote_price")), "is_promote", pr ? "1" : "0",
				"promote_end_date",
				String.valueOf((long) d(g, "promote_end_date")), "now_time", String.valueOf(now()), "goods_number",
				String.valueOf(stock(g, "")),
				"min_buynum", s(g, "min_buynum"),
				"attr_list", g.get("attr_list").deepCopy(), "gallery", gallery(g), "attrs", attrs, "promotion_goods", promos,
				"shipping", s(conf(), "shipping_area"), "shippings_info", s(conf(), "shipping_info"), "feedback", feedback);
	}

	static JsonObject comment(JsonObject c) {
		JsonObject u = find("users", "user_id", s(c, "user_id"));
		return obj("user_name", s(u, "user_name"), "head",
				s(u, "head"), "msg_content", s(c, "msg_content"), "msg_time", s(c, "msg_time"), "star",
				(int) d(c, "star"), "thumb_img", s(c, "thumb_img"), "thumb_img2", s(c, "thumb_img2"), "thumb_img3",
				s(c, "thumb_img3"), "thumb_img4", s(c, "thumb_img4"));
	}

	/** share_order.php: act=goods a goods' comments by page; act=user my photo comments; act=add_comment. */
	static Object shareOrder(Req r) {
		if ("add_comment".equals(r.get("act")))
			return UserApi.comment(r);
		if ("user".equals(r.get("act"))) {
			JsonObject u = auth(r);
			if (u == null)
				return fail("请先登录");
			List<JsonObject> l = rows("comments", c -> s(c, "user_id").equals(s(u, "user_id")) && !s(c, "thumb_img").isEmpty());
			l.sort(Comparator.comparingDouble((JsonObject c) -> d(c, "msg_time")).reversed());
			JsonArray a = new JsonArray();
			l.forEach(c -> a.add(comment(c)));
			return obj("feedback", a);
		}
		List<JsonObject> l = rows("comments", "goods_id", r.get("goods_id"));
		l.sort(Comparator.comparingDouble((JsonObject c) -> d(c, "msg_time")).reversed());
		int size = conf().get("comment_page_size").getAsInt(), page = Math.max(1, n(r.get("page")));
		JsonArray a = new JsonArray();
		l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size)).forEach(c -> a.add(comment(c)));
		return obj("feedback", a, "pager", obj("size", String.valueOf(size)));
	}

	// ---- promotions, special pages, articles ----

	/** promote.php: the promotion rows of the top categories and the running or coming flash sales. */
	static Object promote() {
		JsonArray cats = new JsonArray();
		for (JsonObject c : children(null))
			if (!s(c, "advertise_promote").isEmpty())
				cats.add(obj("cat_id", s(c, "id"), "cat_name", s(c, "name"), "advertise_promote", s(c, "advertise_promote"),
						"images_promote", s(c, "images_promote")));
		long t = now();
		List<JsonObject> l = rows("goods", g -> "1".equals(s(g, "is_promote")) && d(g, "promote_end_date") >= t);
		l.sort(Comparator.comparingDouble(g -> d(g, "promote_end_date")));
		JsonArray flash = new JsonArray();
		for (JsonObject g : l) // goods_number here is the sale's allotment: stock left plus sold
			flash.add(obj("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_thumb", s(g, "goods_thumb"),
					"shop_price", money(d(g, "shop_price")), "promote_price", money(d(g, "promote_price")), "goods_number",
					String.valueOf(stock(g, "") + n(s(g, "order_count"))), "order_count", s(g, "order_count"), "now_time",
					String.valueOf(t), "promote_start_date", String.valueOf((long) d(g, "promote_start_date")),
					"promote_end_date", String.valueOf((long) d(g, "promote_end_date"))));
		LocalDate day = today();
		String week = "星期" + "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1);
		return obj("category", cats, "promotion_goods", flash, "day_time", String.valueOf(day.getDayOfMonth()), "week_time", week);
	}

	static Object adv(Req r) {
		JsonObject a = find("adv_classes", "id", r.get("adv_class"));
		return a == null ? fail("专题不存在") : obj("cat_name", s(a, "cat_name"), "banner", a.get("banner").deepCopy());
	}

	static Object article(Req r) {
		JsonObject a = find("articles", "article_id", r.get("id"));
		return a == null ? null : Raw.html(s(a, "title"), s(a, "content"));
	}
}
