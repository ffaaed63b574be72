/*
 * Routes each request through serve, which merges query and form-body pairs into one map, then
 * dispatch, which holds the object lock, stores that map in args for the p/has/need helpers and
 * picks a handler by path. Handlers refuse by throwing Fail, whose reply becomes the JSON answer;
 * other runtime and JSON errors become errcode 1, and unknown paths get 404. Every record list and
 * map is rebuilt by reset from the seed text read once in the constructor. A rebate's state is an
 * index into the seed's rebateStates, and the seed's rebateFlow says which operation moves it to
 * which state.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's backend, answering the app's server calls: an in-memory HTTP server on 127.0.0.1,
 * seeded from stubs/server/seed.json (system property backend.seed overrides the path). SMS codes and
 * mails are not sent but logged and kept for {@link #lastMessage}; operators' acts (review, VIP) are Java calls.
 */
public class BackendServer {
	private static final int PAGE = 10;
	private static final byte[] PNG = png();
	private final HttpServer server;
	private final String seedText;
	private final Random random = new Random();
	private JSONObject seed;
	private List<JSONObject> users, rebates, contacts, comments, withdrawals, feedback, vipApplications;
	private Map<String, Set<String>> collects;
	private Map<String, String> messages, codes, mailTokens;
	private Map<String, byte[]> files;
	private Map<String, String> args;
	private int seq;

	@SuppressWarnings("serial")
	static class Fail extends RuntimeException {
		final JSONObject reply;

		Fail(JSONObject reply) {
			super(reply.optString("errmsg"));
			this.reply = reply;
		}
	}

	private BackendServer(int port) throws IOException {
		seedText = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		reset();
		server.createContext("/", x -> serve(x));
		server.start();
	}

	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Backend stand-in at " + b.baseUrl());
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public synchronized void reset() {
		try {
			seed = new JSONObject(seedText);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		users = new ArrayList<>();
		rebates = new ArrayList<>();
		contacts = new ArrayList<>();
		comments = new ArrayList<>();
		withdrawals = new ArrayList<>();
		feedback = new ArrayList<>();
		vipApplications = new ArrayList<>();
		collects = new HashMap<>();
		messages = new HashMap<>();
		codes = new HashMap<>();
		mailTokens = new HashMap<>();
		files = new HashMap<>();
		seq = 0;
		long now = System.currentTimeMillis();
		for (JSONObject s : list(seed.optJSONArray("users"))) {
			put(addUser(s.optString("username"), s.optString("password"), s.optString("nick"), now - s.optLong("days") * 86400000L),
					"email", s.optString("username"), "phone", s.optString("phone"), "balance", s.optDouble("balance", 0));
		}
		for (JSONObject c : list(seed.optJSONArray("activationCodes"))) {
			put(addUser(c.optString("code"), c.optString("password"), c.optString("code"), now), "code", c.optString("code"), "activated", false);
		}
		for (JSONObject r : list(seed.optJSONArray("rebates"))) {
			JSONObject u = userBy("name", r.optString("username"));
			JSONObject rec = saveRebate(u, r.optString("shop_id"), r.optInt("way"), now / 1000, -1, r.optJSONArray("goods_list"), "");
			put(rec, "state", stateIndex(r.optString("state")));
		}
	}

	public synchronized String lastMessage(String to) {
		return messages.get(to);
	}

	public synchronized String uidOf(String username) {
		JSONObject u = loginUser(username);
		return u == null ? null : u.optString("uid");
	}

	public synchronized void setVip(String uid, boolean vip) {
		put(userBy("uid", uid), "vip", vip);
	}

	public synchronized void review(String rebatesId, boolean pass) {
		JSONObject r = find(rebates, "rebates_id", rebatesId);
		if (r == null || r.optInt("state") != 0) {
			throw new IllegalStateException("no rebate " + rebatesId + " waiting for review");
		}
		put(r, "state", stateIndex(seed.optJSONObject("review").optString(pass ? "pass" : "fail")));
	}

	// ---- HTTP ----

	private void serve(HttpExchange x) throws IOException {
		try {
			Map<String, String> args = new HashMap<>();
			parse(x.getRequestURI().getRawQuery(), args);
			parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), args);
			String path = x.getRequestURI().toString().replaceFirst("\\?.*", "").replaceFirst("^/+", "");
			Object r = dispatch(path, args);
			byte[] body;
			String type;
			if (r instanceof byte[]) {
				body = (byte[]) r;
				type = "image/png";
			} else if (r instanceof String) {
				body = ((String) r).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else if (r != null) {
				body = r.toString().getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			} else {
				x.sendResponseHeaders(404, -1);
				return;
			}
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			x.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
			x.sendResponseHeaders(500, -1);
		} finally {
			x.close();
		}
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private synchronized Object dispatch(String path, Map<String, String> args) throws Exception {
		this.args = args;
		try {
			switch (path) {
			case "mobile/helpTheNovice": case "mobile/discountDescription": case "mobile/aboutMe":
				return seed.getJSONObject("pages").getString(path.substring(7));
			case "mobile/loginForV2": return login();
			case "mobile/checkPollCode": return checkPollCode();
			case "mobile/SendPhoneVcode": return sms(false);
			case "mobile/sendReCodeByPhone": return sms(true);
			case "mobile/activationForV2": return activation();
			case "mobile/reg": case "mobile/skipReg": return thirdParty(path.equals("mobile/reg"));
			case "mobile/verifyReCodeByPhone": return resetByPhone(false);
			case "mobile/resetPasswdByPhone": return resetByPhone(true);
			case "mobile/passwordReset": return passwordReset();
			case "mobile/mailReset": return mailReset();
			case "mobile/changePassword": return changePassword();
			case "mobile/changeEmail": return changeEmail();
			case "mobile/uploadPortrait": return upload(true);
			case "mobile/uploadCertificate": return upload(false);
			case "mobile/feedback": return keep(feedback, "email", "content");
			case "mobile/applyVip": return keep(vipApplications, "enterprise_name", "scale", "contact_person", "contact_phone", "charge_person",
					"charge_person_position", "charge_person_mobile", "charge_person_department");
			case "mobile/bindPurchaseCard": return purchaseCard(true);
			case "mobile/unBindPurchaseCard": return purchaseCard(false);
			case "mobile/checkForUpdates": return checkForUpdates();
			case "mobile/getProvince": return o("errcode", 0, "provinces", places(false));
			case "mobile/citys": return o("errcode", 0, "citys", places(false, p("province")));
			case "mobile/getCitysForDiscount": return o("errcode", 0, "citys", places(true, p("province")));
			case "mobile/getCountysForDiscount": return o("errcode", 0, "countys", places(true, p("province"), p("city")));
			case "mobile/banks": return o("errcode", 0, "banks", seed.getJSONArray("banks"));
			case "mobile/classification": return seed.getJSONObject("classification");
			case "mobile/categoryRelations": return tree(seed.getJSONArray("categoryRelations"));
			case "mobile/getCategoryForDiscount": return discountCategories();
			case "mobile/getBrandsForDiscount": return brandsForDiscount();
			case "mobile/goodsList": return goodsList();
			case "mobile/goodsInfo": return goodsInfo();
			case "mobile/collect": return collect();
			case "mobile/unCollect": return unCollect();
			case "mobile/collectList": return collectList();
			case "mobile/comment": return comment();
			case "mobile/goodsComments": return goodsComments();
			case "mobile/addContact": return addContact();
			case "mobile/contactList": return contactList();
			case "mobile/delContact": return delContact();
			case "mobile/shops": return shops(false);
			case "mobile/discountShops": return shops(true);
			case "mobile/goShopping": return goShopping();
			case "mobile/shopMaps": return shopMaps();
			case "mobile/rebateGoods": return rebateGoods();
			case "mobile/addRebates": return addRebates();
			case "mobile/addRebatesSave": return addRebatesSave();
			case "mobile/rebate": return rebateList();
			case "mobile/rebatesInfo": return rebatesInfo();
			case "mobile/cancelRebates": return operate("cancel_rebates");
			case "mobile/confirmReceipt": return operate("confirm_receipt");
			case "mobile/returnGoods": return operate("return_of_goods");
			case "mobile/immediateRebates": return operate("rebates");
			case "mobile/getUserAccount": return o("errcode", 0, "accountInfo", account(me()));
			case "mobile/withdrawal": return withdrawal();
			case "mobile/withdrawalRecords": return withdrawalRecords();
			default:
				if (path.startsWith("img/")) {
					byte[] f = files.get(path.substring(4));
					return f != null ? f : PNG;
				}
				return null;
			}
		} catch (Fail f) {
			return f.reply;
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			return o("errcode", 1, "errmsg", "参数错误：" + e.getMessage());
		}
	}

	// ---- helpers ----

	static JSONObject o(Object... kv) {
		return put(new JSONObject(), kv);
	}

	/** Puts the pairs into j, leaving out null values and turning lists into arrays. */
	static JSONObject put(JSONObject j, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) {
				if (kv[i + 1] instanceof List) {
					j.put((String) kv[i], new JSONArray((List<?>) kv[i + 1]));
				} else if (kv[i + 1] != null) {
					j.put((String) kv[i], kv[i + 1]);
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return j;
	}

	static JSONObject pick(JSONObject src, String... keys) {
		JSONObject j = new JSONObject();
		for (String k : keys) {
			put(j, k, src.opt(k));
		}
		return j;
	}

	static List<JSONObject> list(JSONArray arr) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; arr != null && i < arr.length(); i++) {
			l.add(arr.optJSONObject(i));
		}
		return l;
	}

	static List<String> strings(JSONArray arr) {
		List<String> l = new ArrayList<>();
		for (int i = 0; arr != null && i < arr.length(); i++) {
			l.add(arr.optString(i));
		}
		return l;
	}

	static JSONObject find(List<JSONObject> l, String key, String value) {
		for (JSONObject j : l) {
			if (value != null && !value.isEmpty() && value.equals(j.optString(key))) {
				return j;
			}
		}
		return null;
	}

	static Fail fail(String msg) {
		return new Fail(o("errcode", 1, "errmsg", msg));
	}

	static JSONObject ok(Object... kv) {
		return put(o(kv), "errcode", 0);
	}

	private String p(String k) {
		String v = args.get(k);
		return v == null ? "" : v;
	}

	private boolean has(String k) {
		return args.get(k) != null && !args.get(k).isEmpty();
	}

	private String need(String k, String msg) {
		if (p(k).trim().isEmpty()) {
			throw fail(msg);
		}
		return p(k).trim();
	}

	private int page() {
		return has("page") ? Integer.parseInt(p("page")) : 1;
	}

	static <T> List<T> slice(List<T> l, int offset) {
		return l.subList(Math.min(offset, l.size()), Math.min(offset + PAGE, l.size()));
	}

	private String img(String name) {
		return baseUrl() + "img/" + name + ".png";
	}

	private String nextId() {
		return String.valueOf(++seq);
	}

	private static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static LocalDate day(long secs) {
		return Instant.ofEpochSecond(secs).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	// ---- users ----

	private JSONObject addUser(String name, String password, String nick, long reg) {
		int n = users.size() + 1;
		JSONObject u = o("uid", "U" + (10000 + n), "user_id", String.valueOf(n), "name", name, "password", password, "nick", nick,
				"avatar", img("avatar"), "purchase_card", "", "vip", false, "activated", true, "balance", 0.0, "reg", reg);
		users.add(u);
		return u;
	}

	private JSONObject userBy(String key, String value) {
		return find(users, key, value);
	}

	private JSONObject loginUser(String name) {
		JSONObject u = userBy("name", name);
		return u != null ? u : userBy("code", name);
	}

	private JSONObject me() {
		JSONObject u = userBy("uid", p("uid"));
		if (u == null) {
			throw fail("请先登录");
		}
		return u;
	}

	private JSONObject userInfo(JSONObject u) {
		return o("userInfo", put(pick(u, "nick", "uid", "user_id", "purchase_card", "vip"), "avatar_1", u.optString("avatar")), "errcode", 0);
	}

	private void checkPassword(JSONObject u, String password) {
		if (!u.optString("password").equals(password)) {
			throw fail("密码错误");
		}
	}

	private void checkEmail(JSONObject u, String email) {
		if (!email.contains("@")) {
			throw fail("邮箱格式错误");
		}
		JSONObject other = userBy("name", email);
		if (other != null && other != u) {
			throw fail("该邮箱已被使用");
		}
	}

	private void checkNewPassword(String pw) {
		if (pw.length() < 6 || pw.length() > 20) {
			throw fail("密码长度应为6-20位");
		}
	}

	private void message(String to, String text) {
		messages.put(to, text);
		System.err.println("[backend] message to " + to + ": " + text);
	}

	private Object login() {
		JSONObject u = loginUser(p("username"));
		if (u == null || !u.optString("password").equals(p("password"))) {
			throw new Fail(o("errcode", 1, "errmsg", "用户名或密码错误", "options", ""));
		}
		if (!u.optBoolean("activated")) {
			throw new Fail(o("errcode", 2, "errmsg", "账号尚未激活", "options", "activation"));
		}
		return userInfo(u);
	}

	private Object checkPollCode() {
		JSONObject u = userBy("code", p("code"));
		if (u == null || u.optBoolean("activated")) {
			throw fail("激活码无效或已激活");
		}
		checkPassword(u, p("password"));
		return ok();
	}

	private Object sms(boolean reset) {
		String phone = p("phone").trim();
		if (!phone.matches("1\\d{10}")) {
			throw fail("手机号码格式错误");
		}
		if (reset && userBy("phone", phone) == null) {
			throw fail("该手机号未绑定账号");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		message(phone, code);
		return ok();
	}

	private void checkCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(phone))) {
			throw fail("验证码错误");
		}
	}

	private Object activation() {
		JSONObject u = loginUser(p("username"));
		if (u == null || u.optBoolean("activated")) {
			throw fail("激活码无效或已激活");
		}
		checkPassword(u, p("password"));
		checkNewPassword(p("newPassword"));
		checkCode(p("phone"), p("phone_vcode"));
		String email = p("email").trim();
		if (!email.isEmpty()) {
			checkEmail(u, email);
			put(u, "name", email, "email", email);
		}
		codes.remove(p("phone"));
		put(u, "password", p("newPassword"), "phone", p("phone"), "activated", true, "reg", System.currentTimeMillis());
		return userInfo(u);
	}

	private Object thirdParty(boolean register) {
		String type = p("type");
		if (!Arrays.asList("weibo", "renren", "qq", "douban").contains(type) || !has("open_id")) {
			throw fail("第三方账号无效");
		}
		JSONObject u = null;
		for (JSONObject x : users) {
			if (type.equals(x.optString("type")) && p("open_id").equals(x.optString("open_id"))) {
				u = x;
			}
		}
		if (register) {
			checkNewPassword(p("password"));
			checkEmail(u, p("email"));
		}
		if (u == null) {
			u = put(addUser("", "", type + "用户" + (users.size() + 1), System.currentTimeMillis()), "type", type, "open_id", p("open_id"));
		}
		put(u, "token", p("token"), "oauth_token_secret", p("oauth_token_secret"), "avatar", has("avatar") ? p("avatar") : null);
		if (register) {
			put(u, "name", p("email"), "email", p("email"), "password", p("password"), "nick", has("nick") ? p("nick") : null);
		}
		return userInfo(u);
	}

	private Object resetByPhone(boolean reset) {
		checkCode(p("phone"), p("reset_code"));
		JSONObject u = userBy("phone", p("phone"));
		if (u == null) {
			throw fail("该手机号未绑定账号");
		}
		if (reset) {
			checkNewPassword(p("new_password"));
			put(u, "password", p("new_password"));
			codes.remove(p("phone"));
		}
		return ok();
	}

	private Object passwordReset() {
		String email = p("email").trim();
		JSONObject u = email.isEmpty() ? null : userBy("name", email) != null ? userBy("name", email) : userBy("email", email);
		if (u == null) {
			throw fail("该邮箱未注册");
		}
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		mailTokens.put(token, u.optString("uid"));
		message(email, baseUrl() + "mobile/mailReset?token=" + token);
		return ok();
	}

	private Object mailReset() {
		JSONObject u = userBy("uid", mailTokens.get(p("token")));
		if (u == null) {
			return "<html><body><p>链接已失效</p></body></html>";
		}
		if (!has("password")) {
			return "<html><body><form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"" + p("token")
					+ "\"/>新密码：<input type=\"password\" name=\"password\"/><input type=\"submit\" value=\"重置\"/></form></body></html>";
		}
		checkNewPassword(p("password"));
		put(u, "password", p("password"));
		mailTokens.remove(p("token"));
		return "<html><body><p>密码已重置</p></body></html>";
	}

	private Object changePassword() {
		JSONObject u = me();
		checkPassword(u, p("old_password"));
		checkNewPassword(p("new_password"));
		put(u, "password", p("new_password"));
		return ok();
	}

	private Object changeEmail() {
		JSONObject u = me();
		checkPassword(u, p("password").trim());
		String email = p("email").trim();
		checkEmail(u, email);
		put(u, "name", email, "email", email);
		return ok();
	}

	private Object upload(boolean portrait) {
		JSONObject u = portrait ? me() : null;
		byte[] data = Base64.getMimeDecoder().decode(need("content", "图片内容为空"));
		String name = (portrait ? "avatar" : "certificate") + nextId();
		files.put(name + ".png", data);
		if (portrait) {
			put(u, "avatar", img(name));
		}
		return ok("originalPath", img(name));
	}

	private Object keep(List<JSONObject> into, String... required) {
		for (String k : required) {
			need(k, "请填写完整信息");
		}
		into.add(put(new JSONObject(args), "time", now()));
		return ok();
	}

	private Object purchaseCard(boolean bind) {
		JSONObject u = me();
		String card = bind ? need("purchase_card", "请输入购买卡号") : "";
		JSONObject other = userBy("purchase_card", card);
		if (other != null && other != u) {
			throw fail("该购买卡已被绑定");
		}
		if (!bind && u.optString("purchase_card").isEmpty()) {
			throw fail("尚未绑定购买卡");
		}
		put(u, "purchase_card", card);
		return ok("purchase_card", card);
	}

	private Object checkForUpdates() {
		JSONObject v = seed.optJSONObject("version");
		boolean update = Integer.parseInt(has("version_code") ? p("version_code") : "0") < v.optInt("versionCode");
		String url = v.optString("downloadUrl");
		return ok("update", update, "versionCode", update ? v.optString("versionCode") : null, "versionName", update ? v.optString("versionName") : null,
				"downloadUrl", update ? (url.startsWith("http") ? url : baseUrl() + url) : null);
	}

	// ---- places, shops, catalogue ----

	private List<String> places(boolean discount, String... up) {
		Object level = seed.optJSONObject("regions");
		for (String k : up) {
			level = level instanceof JSONObject ? ((JSONObject) level).opt(k) : null;
		}
		List<String> names = level instanceof JSONObject ? new ArrayList<String>() : strings(level instanceof JSONArray ? (JSONArray) level : null);
		if (level instanceof JSONObject) {
			for (Iterator<String> it = ((JSONObject) level).keys(); it.hasNext();) {
				names.add(it.next());
			}
		}
		List<String> out = new ArrayList<>();
		String[] keys = {"province", "city", "county"};
		for (String n : names) {
			boolean keep = !discount;
			for (JSONObject s : list(seed.optJSONArray("shops"))) {
				boolean in = s.optBoolean("discount");
				for (int i = 0; i <= up.length; i++) {
					in &= (i < up.length ? up[i] : n).equals(s.optString(keys[i]));
				}
				keep |= in;
			}
			if (keep) {
				out.add(n);
			}
		}
		return out;
	}

	private List<JSONObject> shopsWith(String goodsId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject s : list(seed.optJSONArray("shops"))) {
			if (strings(s.optJSONArray("goods")).contains(goodsId)) {
				out.add(s);
			}
		}
		return out;
	}

	private boolean in(JSONObject s, String... keys) {
		for (String k : keys) {
			if (has(k) && !p(k).equals(s.optString(k))) {
				return false;
			}
		}
		return true;
	}

	private JSONObject goods(String id) {
		JSONObject g = find(list(seed.optJSONArray("goods")), "goods_id", id);
		if (g == null) {
			throw fail("商品不存在");
		}
		return g;
	}

	private JSONObject shopRow(JSONObject s) {
		return pick(s, "shop_id", "name", "city", "county", "street", "latitude", "longitude");
	}

	private static double distance(JSONObject s, double lat, double lng) {
		double r = Math.PI / 180, dLat = (s.optDouble("latitude") - lat) * r, dLng = (s.optDouble("longitude") - lng) * r;
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat * r) * Math.cos(s.optDouble("latitude") * r) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** The category names from the tree's root down to the node called name (reversed), or null. */
	private static List<String> path(JSONArray nodes, String name) {
		for (JSONObject n : list(nodes)) {
			List<String> p = n.optString("name").equals(name) ? new ArrayList<String>() : path(n.optJSONArray("subCategories"), name);
			if (p != null) {
				p.add(n.optString("name"));
				return p;
			}
		}
		return null;
	}

	private static JSONObject node(JSONArray nodes, String name) {
		for (JSONObject n : list(nodes)) {
			JSONObject r = n.optString("name").equals(name) ? n : node(n.optJSONArray("subCategories"), name);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	private boolean inCategory(JSONObject g, String category) {
		List<String> p = path(seed.optJSONArray("categoryRelations"), g.optString("category"));
		return category.equals(g.optString("category")) || p != null && p.contains(category);
	}

	private static JSONArray tree(JSONArray nodes) {
		JSONArray out = new JSONArray();
		for (JSONObject n : list(nodes)) {
			List<JSONObject> brands = new ArrayList<>();
			for (String b : strings(n.optJSONArray("brands"))) {
				brands.add(o("brand", b));
			}
			out.put(o("name", n.optString("name"), "subCategories", n.has("subCategories") ? tree(n.optJSONArray("subCategories")) : null,
					"brands", n.has("brands") ? brands : null));
		}
		return out;
	}

	private String brandId(String name) {
		JSONObject b = find(list(seed.optJSONArray("brands")), "name", name);
		return b == null ? "" : b.optString("id");
	}

	private Object discountCategories() {
		JSONArray roots = seed.optJSONArray("discountCategories");
		JSONObject parent = node(roots, p("parent_category"));
		List<String> names = new ArrayList<>();
		for (JSONObject n : list(p("level").equals("1") || !has("parent_category") ? roots : parent == null ? null : parent.optJSONArray("subCategories"))) {
			names.add(n.optString("name"));
		}
		return o("errcode", 0, "categories", names);
	}

	private Object brandsForDiscount() {
		JSONObject n = node(seed.optJSONArray("discountCategories"), p("category"));
		List<JSONObject> brands = new ArrayList<>();
		for (String b : strings(n == null ? null : n.optJSONArray("brands"))) {
			brands.add(o("brand_name", b, "brand_id", brandId(b)));
		}
		return o("errcode", 0, "brands", brands);
	}

	private JSONObject goodsRow(JSONObject g, boolean imageObject) {
		return put(pick(g, "goods_id", "goods_name", "description", "rebates", "model"), "image", imageObject ? o("storage", img(g.optString("image"))) : img(g.optString("image")));
	}

	private Object goodsList() {
		final boolean around = has("longitude") && has("latitude");
		double lat = around ? Double.parseDouble(p("latitude")) : 0, lng = around ? Double.parseDouble(p("longitude")) : 0;
		double limit = has("distance") ? Double.parseDouble(p("distance")) : -1;
		final Map<JSONObject, Double> dist = new HashMap<>();
		List<JSONObject> found = new ArrayList<>();
		next:
		for (JSONObject g : list(seed.optJSONArray("goods"))) {
			for (String k : new String[] {"type", "brand", "style", "material", "space"}) {
				if (has(k) && !p(k).equals(g.optString(k))) {
					continue next;
				}
			}
			if (has("category") && !inCategory(g, p("category"))) {
				continue;
			}
			double d = Double.MAX_VALUE;
			boolean inCity = !has("city");
			for (JSONObject s : shopsWith(g.optString("goods_id"))) {
				if (in(s, "city")) {
					inCity = true;
					d = Math.min(d, around ? distance(s, lat, lng) : 0);
				}
			}
			if (!inCity || around && (d == Double.MAX_VALUE || limit >= 0 && d > limit)) {
				continue;
			}
			dist.put(g, d);
			found.add(g);
		}
		final String order = has("order") ? p("order").replace("rebate", "rebates") : around ? null : "hot";
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return order == null ? Double.compare(dist.get(x), dist.get(y)) : Double.compare(y.optDouble(order, 0), x.optDouble(order, 0));
			}
		});
		JSONArray out = new JSONArray();
		int offset = has("offset") ? Integer.parseInt(p("offset")) : 0;
		for (JSONObject g : slice(found, offset)) {
			double d = dist.get(g);
			out.put(put(goodsRow(g, true), "distance", around ? d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000) : null));
		}
		return out;
	}

	private Object goodsInfo() {
		JSONObject g = goods(p("goods_id"));
		List<JSONObject> imgs = new ArrayList<>();
		for (int i = 1; i <= g.optInt("images", 1); i++) {
			imgs.add(o("medium", img(g.optString("image") + "_" + i), "big", img(g.optString("image") + "_" + i + "_big")));
		}
		JSONObject u = userBy("uid", p("uid"));
		return ok("goodsInfo", pick(g, "goods_id", "goods_name", "description", "goods_details", "model", "rebates", "brand", "category"), "img_list", imgs,
				"collected", u != null && collected(u).contains(g.optString("goods_id")));
	}

	private Set<String> collected(JSONObject u) {
		return collects.computeIfAbsent(u.optString("uid"), k -> new LinkedHashSet<String>());
	}

	private Object collect() {
		collected(me()).add(goods(p("goods_id")).optString("goods_id"));
		return ok();
	}

	private Object unCollect() throws JSONException {
		collected(me()).removeAll(strings(new JSONArray(p("goods_ids"))));
		return ok();
	}

	private Object collectList() {
		List<String> ids = new ArrayList<>(collected(me()));
		List<JSONObject> rows = new ArrayList<>();
		for (String id : slice(ids, (page() - 1) * PAGE)) {
			rows.add(goodsRow(goods(id), false));
		}
		return ok("goods_list", rows);
	}

	private Object comment() {
		JSONObject u = me();
		goods(p("goods_id"));
		comments.add(0, o("goods_id", p("goods_id"), "auth_id", u.optString("user_id"), "nick", u.optString("nick"), "avatar_1", u.optString("avatar"),
				"content", need("content", "评论内容不能为空"), "time", now()));
		return ok();
	}

	private Object goodsComments() {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : comments) {
			if (c.optString("goods_id").equals(p("goods_id"))) {
				rows.add(pick(c, "auth_id", "nick", "avatar_1", "content", "time"));
			}
		}
		return ok("comment_list", slice(rows, (page() - 1) * PAGE));
	}

	private Object addContact() {
		JSONObject u = me();
		JSONObject c = o("contact_id", nextId(), "uid", u.optString("uid"), "name", need("name", "请填写姓名"), "phone", need("phone", "请填写电话"));
		contacts.add(c);
		return ok("contactId", c.optString("contact_id"));
	}

	private Object contactList() {
		String uid = me().optString("uid");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : contacts) {
			if (c.optString("uid").equals(uid)) {
				rows.add(pick(c, "contact_id", "name", "phone"));
			}
		}
		return ok("contactList", rows);
	}

	private Object delContact() throws JSONException {
		String uid = me().optString("uid");
		List<String> ids = strings(new JSONArray(p("contact_ids")));
		contacts.removeIf(c -> c.optString("uid").equals(uid) && ids.contains(c.optString("contact_id")));
		return ok();
	}

	private Object shops(boolean discount) {
		JSONObject brand = find(list(seed.optJSONArray("brands")), "id", p("brand_id"));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject s : list(seed.optJSONArray("shops"))) {
			boolean carries = discount ? s.optBoolean("discount") && in(s, "county") : !has("brand_id");
			for (String id : strings(s.optJSONArray("goods"))) {
				carries |= !discount && brand != null && goods(id).optString("brand").equals(brand.optString("name"));
			}
			if (carries && in(s, "province", "city")) {
				rows.add(pick(s, "shop_id", "name"));
			}
		}
		return ok(discount ? "shopList" : "result", rows);
	}

	private Object goShopping() throws JSONException {
		final boolean around = has("longitude") && has("latitude");
		final double lat = around ? Double.parseDouble(p("latitude")) : 0, lng = around ? Double.parseDouble(p("longitude")) : 0;
		List<String> ids = strings(new JSONArray(p("goods_list")));
		List<JSONObject> shops = new ArrayList<>();
		for (JSONObject s : list(seed.optJSONArray("shops"))) {
			List<JSONObject> carried = new ArrayList<>();
			for (String id : strings(s.optJSONArray("goods"))) {
				if (ids.contains(id)) {
					carried.add(pick(goods(id), "goods_id", "goods_name"));
				}
			}
			if (!carried.isEmpty() && in(s, "city")) {
				shops.add(put(shopRow(s), "goods_count", carried.size(), "goodsList", carried, "_d", around ? distance(s, lat, lng) : 0));
			}
		}
		Collections.sort(shops, Comparator.comparingDouble(s -> s.optDouble("_d")));
		for (JSONObject s : shops) {
			s.remove("_d");
		}
		return ok("shopList", shops);
	}

	private Object shopMaps() {
		String province = "";
		for (String pr : places(false)) {
			if (places(false, pr).contains(p("city"))) {
				province = pr;
			}
		}
		List<JSONObject> city = new ArrayList<>(), factory = new ArrayList<>(), prov = new ArrayList<>();
		for (JSONObject s : shopsWith(goods(p("goods_id")).optString("goods_id"))) {
			if (s.optString("city").equals(p("city"))) {
				city.add(shopRow(s));
			} else if (s.optString("province").equals(province)) {
				prov.add(shopRow(s));
			}
			if (s.optBoolean("factory")) {
				factory.add(shopRow(s));
			}
		}
		return ok("cityShops", city, "factoryShops", factory, "provinceShops", prov);
	}

	private Object rebateGoods() {
		JSONObject s = find(list(seed.optJSONArray("shops")), "shop_id", p("shop_id"));
		List<JSONObject> rows = new ArrayList<>();
		for (String id : strings(s == null ? null : s.optJSONArray("goods"))) {
			JSONObject g = goods(id);
			if (g.optString("brand").equals(p("brand")) && inCategory(g, p("category"))) {
				rows.add(pick(goodsRow(g, false), "goods_id", "goods_name", "model", "image"));
			}
		}
		return ok("result", rows);
	}

	// ---- rebates and discounts ----

	private Object addRebates() {
		JSONObject u = me();
		if (p("preferential_way").equals("1")) {
			return ok("provinces", places(true));
		}
		Map<String, Set<String>> brands = new LinkedHashMap<>();
		for (JSONObject g : list(seed.optJSONArray("goods"))) {
			if (g.optInt("type") == 0) {
				brands.computeIfAbsent(g.optString("brand"), k -> new LinkedHashSet<String>()).add(g.optString("category"));
			}
		}
		List<JSONObject> rows = new ArrayList<>();
		for (Map.Entry<String, Set<String>> b : brands.entrySet()) {
			List<JSONObject> cats = new ArrayList<>();
			for (String c : b.getValue()) {
				cats.add(o("category_name", c));
			}
			rows.add(o("brand_id", brandId(b.getKey()), "name", b.getKey(), "categories", cats));
		}
		return ok("provinces", places(false), "brands", rows, "startTime", startTime(u));
	}

	private static long startTime(JSONObject u) {
		return u.optLong("reg") + 7 * 86400000L;
	}

	private int stateIndex(String label) {
		return strings(seed.optJSONArray("rebateStates")).indexOf(label);
	}

	private String label(JSONObject r) {
		return seed.optJSONArray("rebateStates").optString(r.optInt("state"));
	}

	private List<String> ops(JSONObject r) {
		List<String> ops = new ArrayList<>();
		JSONObject next = seed.optJSONObject("rebateFlow").optJSONObject(label(r));
		for (Iterator<String> it = next == null ? Collections.<String>emptyIterator() : next.keys(); it.hasNext();) {
			String op = it.next();
			if (r.optInt("preferential_way") == 0 || !op.equals("rebates")) {
				ops.add(op);
			}
		}
		return ops;
	}

	private boolean counts(JSONObject r, JSONObject u, int way) {
		return r.optString("uid").equals(u.optString("uid")) && r.optInt("preferential_way") == way
				&& !strings(seed.optJSONArray("voidStates")).contains(label(r));
	}

	private Object addRebatesSave() throws JSONException {
		JSONObject u = me();
		int way = p("preferential_way").equals("1") ? 1 : 0;
		long buy = now();
		if (way == 0) {
			buy = LocalDate.parse(need("buy_time", "请选择购买时间").substring(0, 10)).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
			if (buy * 1000 < startTime(u) - 86400000L) {
				throw fail("购买时间必须在注册七天后");
			}
			need("img_list", "请上传购物凭证");
		}
		JSONObject r = saveRebate(u, p("shop_id"), way, buy, Double.parseDouble(need("goods_amount", "金额不能为空")), new JSONArray(p("goods_list")), p("img_list"));
		if (way == 0) {
			return ok("rebates_id", r.optString("rebates_id"));
		}
		List<JSONObject> coupons = new ArrayList<>();
		for (JSONObject line : list(r.optJSONArray("goods_list"))) {
			coupons.add(o("goods_id", line.optString("sent_id"), "coupons_code", line.optString("coupons_code")));
		}
		return ok("rebates_id", r.optString("rebates_id"), "rebates", r.optDouble("rebates"), "coupons_list", coupons);
	}

	/** Records a rebate (way 0) or discount (way 1) waiting for review; amount -1 means the sum of the lines. */
	private JSONObject saveRebate(JSONObject u, String shopId, int way, long buyTime, double amount, JSONArray sent, String imgs) {
		JSONObject shop = find(list(seed.optJSONArray("shops")), "shop_id", shopId);
		if (shop == null || sent == null || sent.length() == 0) {
			throw fail(shop == null ? "请选择门店" : "请添加商品");
		}
		List<JSONObject> lines = new ArrayList<>();
		Map<String, Integer> added = new HashMap<>();
		double sum = 0, due = 0;
		for (JSONObject l : list(sent)) {
			String id = l.optString("goods_id");
			JSONObject g = goods(way == 1 && id.contains("-") ? id.substring(0, id.indexOf('-')) : id);
			int num = l.optInt("goods_num", 1);
			double price = l.optDouble("price", 0);
			sum += price * num;
			due += price * num * g.optDouble("rebates");
			added.merge(g.optString("category"), num, Integer::sum);
			lines.add(put(pick(g, "goods_id", "goods_name", "brand", "category", "model"), "image", img(g.optString("image")), "price", price, "num", num,
					"sent_id", id, "partner_goods_code", l.optString("partner_goods_code", null), "rate", g.optDouble("rebates")));
		}
		amount = amount < 0 ? sum : amount;
		if (way == 0 && sum > 0) {
			due = due * amount / sum;
		} else if (way == 0) {
			due = amount * lines.get(0).optDouble("rate");
		}
		if (way == 1) {
			checkLimits(u, added, amount);
		}
		String id = nextId();
		for (int i = 0; i < lines.size(); i++) {
			put(lines.get(i), "coupons_code", way == 1 ? String.format("W%s%04d%02d", day(now()).toString().replace("-", ""), Integer.parseInt(id), i + 1) : "");
		}
		JSONObject r = o("rebates_id", id, "uid", u.optString("uid"), "preferential_way", way, "shop_name", shop.optString("name"), "buy_time", buyTime,
				"orders_amount", money(amount), "rebates", money(due), "order_code", (way == 1 ? "D" : "R") + day(now()).toString().replace("-", "") + id,
				"buyer", u.optString("nick"), "upload_time", now(), "state", 0, "goods_list", lines, "img_list", imgs);
		rebates.add(0, r);
		return r;
	}

	private void checkLimits(JSONObject u, Map<String, Integer> added, double amount) {
		JSONObject lim = seed.optJSONObject("limits");
		Map<String, Integer> month = new HashMap<>(), today = new HashMap<>();
		double total = amount;
		LocalDate now = day(now());
		for (JSONObject r : rebates) {
			LocalDate d = day(r.optLong("upload_time"));
			if (counts(r, u, 1) && d.getYear() == now.getYear() && d.getMonth() == now.getMonth()) {
				total += r.optDouble("orders_amount");
				for (JSONObject l : list(r.optJSONArray("goods_list"))) {
					month.merge(l.optString("category"), l.optInt("num"), Integer::sum);
					if (d.equals(now)) {
						today.merge(l.optString("category"), l.optInt("num"), Integer::sum);
					}
				}
			}
		}
		boolean over = total > lim.optDouble("monthly_total_limit");
		for (Map.Entry<String, Integer> e : added.entrySet()) {
			over |= month.getOrDefault(e.getKey(), 0) + e.getValue() > lim.optInt("monthly_category_limit")
					|| today.getOrDefault(e.getKey(), 0) + e.getValue() > lim.optInt("day_category_limit");
		}
		if (over) {
			throw new Fail(o("errcode", 8, "errmsg", "超过折上折额度限制", "monthly_category_limit", lim.optDouble("monthly_category_limit"),
					"day_category_limit", lim.optDouble("day_category_limit"), "monthly_total_limit", lim.optDouble("monthly_total_limit")));
		}
	}

	private JSONObject account(JSONObject u) {
		double paid = 0, discount = 0, month = 0;
		LocalDate now = day(now());
		for (JSONObject r : rebates) {
			if (r.optString("uid").equals(u.optString("uid")) && r.optBoolean("paid")) {
				paid += r.optDouble("rebates");
			}
			if (counts(r, u, 1)) {
				discount += r.optDouble("rebates");
				LocalDate d = day(r.optLong("upload_time"));
				month += d.getYear() == now.getYear() && d.getMonth() == now.getMonth() ? r.optDouble("orders_amount") : 0;
			}
		}
		return o("total", money(u.optDouble("balance")), "countRebates", money(paid), "discount", money(discount),
				"monthLimit", money(seed.optJSONObject("limits").optDouble("monthly_total_limit") - month));
	}

	private JSONObject rebateOf(JSONObject u) {
		JSONObject r = find(rebates, "rebates_id", p("rebates_id"));
		if (r == null || !r.optString("uid").equals(u.optString("uid"))) {
			throw fail("返利记录不存在");
		}
		return r;
	}

	private Object rebateList() {
		JSONObject u = me();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject r : rebates) {
			if (r.optString("uid").equals(u.optString("uid")) && (!p("type").equals("2") || r.optInt("preferential_way") == 0)) {
				List<JSONObject> lines = list(r.optJSONArray("goods_list"));
				int num = 0;
				for (JSONObject l : lines) {
					num += l.optInt("num");
				}
				List<String> ops = ops(r);
				rows.add(put(pick(r, "rebates_id", "upload_time", "orders_amount", "rebates", "shop_name", "preferential_way"), "goods_num", num,
						"goods_name", lines.get(0).optString("goods_name") + (lines.size() > 1 ? "等" + lines.size() + "种商品" : ""),
						"image", lines.get(0).optString("image"), "rebates_success", r.optInt("state"), "operable", ops.isEmpty() ? "" : ops.get(0)));
			}
		}
		int page = page(), pages = Math.max(1, (rows.size() + PAGE - 1) / PAGE);
		List<JSONObject> shown = has("page") ? slice(rows, (page - 1) * PAGE) : rows;
		return ok("accountInfo", account(u), "stateArr", seed.optJSONArray("rebateStates"),
				"rebatesList", o("result", shown, "pages", o("current", page, "next", page < pages ? page + 1 : page, "total", pages)));
	}

	private Object rebatesInfo() {
		JSONObject r = rebateOf(me());
		List<JSONObject> goods = new ArrayList<>();
		List<String> coupons = new ArrayList<>();
		for (JSONObject l : list(r.optJSONArray("goods_list"))) {
			goods.add(pick(l, "goods_id", "goods_name", "brand", "category", "model", "image", "coupons_code", "price", "num"));
			if (!l.optString("coupons_code").isEmpty()) {
				coupons.add(l.optString("coupons_code"));
			}
		}
		return ok("stateArr", seed.optJSONArray("rebateStates"), "rebatesInfo", put(pick(r, "upload_time", "buy_time", "rebates", "shop_name", "order_code", "buyer"),
				"rebates_success", r.optInt("state"), "orders_amout", r.optDouble("orders_amount"), "coupons_code", String.join(",", coupons),
				"goods_list", goods, "operable", ops(r)));
	}

	private Object operate(String op) {
		JSONObject u = me();
		JSONObject r = rebateOf(u);
		if (!ops(r).contains(op)) {
			throw fail("当前状态（" + label(r) + "）不能进行此操作");
		}
		put(r, "state", stateIndex(seed.optJSONObject("rebateFlow").optJSONObject(label(r)).optString(op)));
		if (op.equals("rebates")) {
			put(r, "paid", true);
			put(u, "balance", money(u.optDouble("balance") + r.optDouble("rebates")));
		}
		List<String> ops = ops(r);
		return ok("operable", ops.isEmpty() ? "" : ops.get(0), "rebates_state", label(r));
	}

	private Object withdrawal() {
		JSONObject u = me();
		double amount = Double.parseDouble(need("amount", "请输入提现金额"));
		if (amount <= 0) {
			throw fail("提现金额无效");
		}
		if (find(list(seed.optJSONArray("banks")), "code", p("bank")) == null) {
			throw fail("请选择银行");
		}
		need("account", "请填写银行账号");
		if (amount > u.optDouble("balance") + 1e-9) {
			throw fail("提现金额超过余额（" + money(u.optDouble("balance")) + "）");
		}
		put(u, "balance", money(u.optDouble("balance") - amount));
		withdrawals.add(0, put(new JSONObject(args), "amount", amount, "apply_time", now(), "state", 0));
		return ok();
	}

	private Object withdrawalRecords() {
		String uid = me().optString("uid");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject w : withdrawals) {
			if (w.optString("uid").equals(uid)) {
				rows.add(pick(w, "amount", "apply_time", "state"));
			}
		}
		return ok("stateArr", seed.optJSONArray("withdrawStates"), "withdrawalRecords", rows);
	}

	// ---- placeholder image ----

	private static byte[] png() {
		try {
			int w = 16;
			byte[] raw = new byte[w * (w * 3 + 1)];
			for (int i = 0; i < raw.length; i++) {
				raw[i] = (byte) (i % (w * 3 + 1) == 0 ? 0 : 0xCC);
			}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream dz = new DeflaterOutputStream(z)) {
				dz.write(raw);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] {8, 2, 0, 0, 0}).array());
			chunk(d, "IDAT", z.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
