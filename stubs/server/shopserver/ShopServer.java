// Part of the stand-in for the shop's server (stubs/server): the HTTP and HTTPS listeners on
// 127.0.0.1:80/443, the one dispatcher for every path, and the shop data (shop.json) kept in
// memory as a JSON tree, with the small helpers the Api classes share.
package shopserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import javax.net.ssl.*;

public final class ShopServer {
	static final Path DIR = Paths.get(System.getProperty("shop.server.dir", "stubs/server"));
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final SecureRandom RANDOM = new SecureRandom();
	/** SMS codes sent, by phone number; register, bind and find-password check them. */
	static final Map<String, String> SMS = new HashMap<>();
	/** Requests that sent a user id, token or password over plain HTTP, as "path act"; tests expect none. */
	public static final List<String> PLAIN_CREDENTIALS = Collections.synchronizedList(new ArrayList<>());
	/** Requests being answered, and when the last one came or went (see quietFor). */
	private static final AtomicInteger BUSY = new AtomicInteger();
	private static volatile long lastRequest;
	static JsonObject db;
	private static HttpServer http;
	private static HttpsServer https;

	private ShopServer() {
	}

	/** Starts both listeners once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (http != null)
			return;
		if (db == null)
			load();
		try {
			// The address the hosts file gives the shop's names (127.0.0.1 in stubs/server/hosts).
			InetAddress address = InetAddress.getByName("shop.example");
			InetSocketAddress plain = new InetSocketAddress(address, 80);
			InetSocketAddress secure = new InetSocketAddress(address, 443);
			HttpServer h = HttpServer.create(plain, 50);
			HttpsServer s = HttpsServer.create(secure, 50);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(DIR.resolve("shop.p12"))) {
				ks.load(in, "shopstub".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "shopstub".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			h.createContext("/", ShopServer::handle);
			s.createContext("/", ShopServer::handle);
			h.start();
			s.start();
			http = h;
			https = s;
		} catch (Exception e) {
			throw new IllegalStateException("shop server stand-in could not start on 127.0.0.1:80/443", e);
		}
	}

	/** Stops both listeners (their threads would otherwise keep a plain JVM alive). */
	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
			https = null;
		}
	}

	/** Reloads the shop from shop.json and forgets the SMS codes and plain requests, so each test starts clean. */
	public static synchronized void reset() {
		load();
		SMS.clear();
		PLAIN_CREDENTIALS.clear();
	}

	/** The live data tree (for tests that look at what the app changed). */
	public static synchronized JsonObject data() {
		if (db == null)
			load();
		return db;
	}

	/** True when no request is being answered and none came or went in the last millis. */
	public static boolean quietFor(long millis) {
		return BUSY.get() == 0 && System.currentTimeMillis() - lastRequest >= millis;
	}

	/** The last SMS code sent to a phone, or null. */
	public static synchronized String smsCode(String phone) {
		return SMS.get(phone);
	}

	private static void load() {
		try {
			String text = new String(Files.readAllBytes(DIR.resolve("shop.json")), StandardCharsets.UTF_8);
			db = JsonParser.parseString(text).getAsJsonObject();
			relativeTimes(db, now());
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + DIR.resolve("shop.json").toAbsolutePath(), e);
		}
	}

	/** Turns "+48h", "-2h", "+3d" into epoch seconds counted from load time. */
	private static void relativeTimes(JsonElement e, long base) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
				JsonElement v = m.getValue();
				if (v.isJsonPrimitive() && v.getAsString().matches("[+-]\\d+[hd]")) {
					String t = v.getAsString();
					long n = Long.parseLong(t.substring(0, t.length() - 1).replace("+", ""));
					m.setValue(new JsonPrimitive(String.valueOf(base + n * (t.endsWith("h") ? 3600 : 86400))));
				} else
					relativeTimes(v, base);
			}
		} else if (e.isJsonArray())
			for (JsonElement v : e.getAsJsonArray())
				relativeTimes(v, base);
	}

	// ---- HTTP ----

	/** One request: the path and the GET query and POST form parameters together. */
	static final class Req {
		final String path;
		final Map<String, String> p;

		Req(String path, Map<String, String> p) {
			this.path = path;
			this.p = p;
		}

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		boolean has(String k) {
			return p.containsKey(k);
		}
	}

	/** A non-JSON reply: an HTML page, plain text or an image. */
	static final class Raw {
		final String type;
		final byte[] body;

		Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		static Raw html(String title, String body) {
			String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
					+ title + "</h3>" + body + "</body></html>";
			return new Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void handle(HttpExchange ex) {
		BUSY.incrementAndGet();
		lastRequest = System.currentTimeMillis();
		try {
			Map<String, String> params = new LinkedHashMap<>();
			parse(ex.getRequestURI().getRawQuery(), params);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			Req req = new Req(ex.getRequestURI().getPath(), params);
			if (!(ex instanceof HttpsExchange))
				for (String k : new String[] { "user_id", "token", "password", "new_password" })
					if (!req.get(k).isEmpty()) {
						PLAIN_CREDENTIALS.add(req.path + " " + params.getOrDefault("act", params.get("step")));
						break;
					}
			Object out;
			synchronized (ShopServer.class) {
				out = route(req);
			}
			int code = 200;
			Raw raw;
			if (out == null) {
				code = 404;
				out = fail("not found");
			}
			if (out instanceof Raw)
				raw = (Raw) out;
			else
				raw = new Raw("application/json; charset=utf-8", GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8));
			ex.getResponseHeaders().set("Content-Type", raw.type);
			ex.sendResponseHeaders(code, raw.body.length == 0 ? -1 : raw.body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(raw.body);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
			lastRequest = System.currentTimeMillis();
			BUSY.decrementAndGet();
		}
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** The dispatcher: the path picks the Api, which then switches on act/step. */
	static Object route(Req r) throws Exception {
		switch (r.path) {
		case "/user.php":
			return UserApi.user(r);
		case "/msg.php":
			return UserApi.messages(r);
		case "/message.php":
			return UserApi.feedback(r);
		case "/flow.php":
			return FlowApi.flow(r);
		case "/receive.php":
			return FlowApi.receive(r);
		case "/respond.php":
			return FlowApi.respond(r);
		case "/app_get_exchange.php":
			return FlowApi.exchange(r);
		case "/index.php":
			return "area".equals(r.get("act")) ? GoodsApi.areas() : GoodsApi.home();
		case "/category_list.php":
			return GoodsApi.categoryTree(r);
		case "/category.php":
			return GoodsApi.category(r);
		case "/goods.php":
			return GoodsApi.goods(r);
		case "/search.php":
			return GoodsApi.search(r);
		case "/search_ajax.php":
			return GoodsApi.suggest(r);
		case "/goods_list_filter.php":
			return GoodsApi.filters(r);
		case "/promote.php":
			return GoodsApi.promote();
		case "/adv.php":
			return GoodsApi.adv(r);
		case "/share_order.php":
			return GoodsApi.shareOrder(r);
		case "/article.php":
			return GoodsApi.article(r);
		case "/version.php":
			return new Raw("text/plain; charset=utf-8", s(conf(), "version").getBytes(StandardCharsets.UTF_8));
		case "/home.jpg":
			return image("home.png");
		default:
			return r.path.startsWith("/img/") ? image(r.path.substring(5)) : null;
		}
	}

	private static Raw image(String name) throws Exception {
		if (!name.matches("[a-z0-9_]+\\.png"))
			return null;
		Path f = DIR.resolve("img").resolve(name);
		return Files.exists(f) ? new Raw("image/png", Files.readAllBytes(f)) : null;
	}

	// ---- replies ----

	/** A JSON object from key/value pairs; values may be JsonElements, strings, numbers or null. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v == null ? JsonNull.INSTANCE
					: v instanceof JsonElement ? (JsonElement) v
							: v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
		}
		return o;
	}

	static JsonObject ok(String msg, Object... kv) {
		JsonObject o = obj(kv);
		o.addProperty("status", "1");
		o.addProperty("error", msg);
		return o;
	}

	static JsonObject fail(String msg) {
		return obj("status", "0", "error", msg);
	}

	// ---- data access ----

	static JsonObject conf() {
		return db.getAsJsonObject("config");
	}

	static JsonArray table(String name) {
		if (!db.has(name))
			db.add(name, new JsonArray());
		return db.getAsJsonArray(name);
	}

	static List<JsonObject> rows(String table, Predicate<JsonObject> p) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : table(table))
			if (p.test(e.getAsJsonObject()))
				l.add(e.getAsJsonObject());
		return l;
	}

	static List<JsonObject> rows(String table, String key, String value) {
		return rows(table, o -> s(o, key).equals(value));
	}

	static JsonObject find(String table, String key, String value) {
		if (value == null || value.isEmpty())
			return null;
		List<JsonObject> l = rows(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Removes a row; its ids stay taken, so nextId never hands them out again. */
	static void remove(String table, JsonObject row) {
		for (String k : row.keySet())
			if (k.endsWith("id") && d(row, k) > d(seq(), table + "." + k))
				seq().addProperty(table + "." + k, (long) d(row, k));
		table(table).remove(row);
	}

	private static JsonObject seq() {
		if (!db.has("_seq"))
			db.add("_seq", new JsonObject());
		return db.getAsJsonObject("_seq");
	}

	static String nextId(String table, String key) {
		long max = (long) d(seq(), table + "." + key);
		for (JsonElement e : table(table))
			max = Math.max(max, (long) d(e.getAsJsonObject(), key));
		seq().addProperty(table + "." + key, max + 1);
		return String.valueOf(max + 1);
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static double d(JsonObject o, String k) {
		try {
			return Double.parseDouble(s(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int n(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format("%.2f", v + 1e-9);
	}

	static long now() {
		return Instant.now().getEpochSecond();
	}

	static String time(long secs) {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE).format(Instant.ofEpochSecond(secs));
	}

	static LocalDate today() {
		return LocalDate.now(ZONE);
	}

	static String randomDigits(int len) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < len; i++)
			b.append(RANDOM.nextInt(10));
		return b.toString();
	}

	/** The user a call names by user_id; when the call sends a token it must be that user's. */
	static JsonObject auth(Req r) {
		JsonObject u = find("users", "user_id", r.get("user_id"));
		if (u == null)
			return null;
		if (r.has("token") && (r.get("token").isEmpty() || !r.get("token").equals(s(u, "token"))))
			return null;
		return u;
	}

	static String regionName(String id) {
		for (JsonElement e : table("areas")) {
			JsonObject a = e.getAsJsonObject();
			for (String level : new String[] { "province", "city", "area" })
				if (s(a, level + "_id").equals(id))
					return s(a, level);
		}
		return "";
	}

	static JsonObject payment(String id) {
		return find("payment", "pay_id", id);
	}

	static JsonObject shipping(String id) {
		return find("shipping", "shipping_id", id);
	}

	/** The fee rule: free from free_money up (when set), or when every line ships free; else base_fee. */
	static double shippingFee(JsonObject ship, double goodsAmount, boolean allFree) {
		double free = d(ship, "free_money");
		if (allFree || (free > 0 && goodsAmount >= free))
			return 0;
		return d(ship, "base_fee");
	}

	static JsonArray shippingList(double goodsAmount, boolean allFree) {
		JsonArray a = new JsonArray();
		for (JsonElement e : table("shipping")) {
			JsonObject sh = e.getAsJsonObject();
			double fee = shippingFee(sh, goodsAmount, allFree);
			a.add(obj("shipping_id", s(sh, "shipping_id"), "shipping_name", s(sh, "shipping_name"), "shipping_desc",
					s(sh, "shipping_desc"), "shipping_fee", money(fee), "format_shipping_fee", "￥" + money(fee), "base_fee",
					s(sh, "base_fee"), "free_money", s(sh, "free_money")));
		}
		return a;
	}

	static JsonArray paymentList() {
		JsonArray a = new JsonArray();
		for (JsonElement e : table("payment")) {
			JsonObject p = e.getAsJsonObject();
			a.add(obj("pay_id", s(p, "pay_id"), "pay_name", s(p, "pay_name"), "pay_code", s(p, "pay_code"), "pay_desc",
					s(p, "pay_desc"), "pay_fee", "0.00"));
		}
		return a;
	}

	static void addPoints(JsonObject u, int pay, int rank, String desc) {
		u.addProperty("pay_points", String.valueOf(n(s(u, "pay_points")) + pay));
		u.addProperty("rank_points", String.valueOf(n(s(u, "rank_points")) + rank));
		table("account_log").add(obj("user_id", s(u, "user_id"), "pay_points", String.valueOf(pay), "rank_points",
				String.valueOf(rank), "change_desc", desc, "change_time", time(now())));
	}
}
