// Replacement for the app's backend, which can't be had: the state and the endpoints of the
// backend replacement server (see BackendServer). Accounts, SMS codes (the log line stands in for
// the SMS gateway), device tokens and sessions, shops from stubs/server/seed.json, stored value
// ("通吃券") from recharges with the gift of the matching rule, exchange into one shop's coupons,
// payment from those coupons, refund of the unspent paid part; every move is recorded for the
// record lists and the message centre. Money is kept in cents. Replies use the field names the
// app's beans read.
package com.obvavio.cdw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Backend {

	static final String RC4_KEY = "RC4_KEY_PLACEHOLDER";
	static final int PAGE_SIZE = 10;
	/** a code may be sent again after this; it can be used for SMS_VALID */
	static final long SMS_RESEND = 60, SMS_VALID = 600;

	/** calls that need a logged-in session (else status 300) */
	static final Set<String> LOGIN_ONLY = new HashSet<String>(Arrays.asList("personal/userinfo",
			"personal/editinfo", "personal/uploadPicture", "personal/feedback", "personal/myconsumer",
			"personal/myalleat", "personal/alleat_details", "personal/getmsales", "personal/getnotice",
			"index/pay_to_shop", "index/pay_money", "index/exchange_coupon", "index/exchange",
			"index/payment", "index/refund", "alipay/sign"));
	static final Set<String> SIGNED = new HashSet<String>(Arrays.asList("open/reg", "open/login",
			"open/loginout", "personal/sendsms", "personal/forgetPwd", "personal/setpassword",
			"index/chidinglist", "index/shop_details", "index/shop_gallery"));

	static class User {
		int id;
		String mobile, pwd, paypwd = "", username = "", sex = "0", pic = "";
		List<Entry> entries = new ArrayList<Entry>();
		Map<String, Coupon> coupons = new LinkedHashMap<String, Coupon>();
		List<JsonObject> records = new ArrayList<JsonObject>();
		List<JsonObject> notices = new ArrayList<JsonObject>();
	}

	/** one recharge: its stored value, of which "used" is spent (paid part first) */
	static class Entry {
		int id;
		String orderfrom;
		long pay, gift, used, time;
		boolean refunded;
		List<String> info = new ArrayList<String>();

		long remaining() {
			return refunded ? 0 : pay + gift - used;
		}

		long refundable() {
			return refunded ? 0 : Math.max(0, pay - used);
		}
	}

	/** a user's coupons at one shop */
	static class Coupon {
		String shopId;
		long balance, spent, expiry;
	}

	static class Sms {
		String code;
		long sent;
	}

	static class Upload {
		String type;
		byte[] data;
	}

	private final BackendServer server;
	private final JsonObject seed;
	private final SecureRandom random = new SecureRandom();
	private int major = 1, minor = 0, minMajor = 1, minMinor = 0;
	private String updateType = "0";

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Set<String> tokens = new HashSet<String>();
	private final Map<String, User> sessions = new HashMap<String, User>();
	private final Map<String, Sms> sms = new HashMap<String, Sms>();
	private final Map<String, String> lastSms = new HashMap<String, String>();
	private final Map<String, Upload> uploads = new HashMap<String, Upload>();
	private int nextUser = 10001, nextEntry = 1, nextUpload = 1;

	Backend(BackendServer server) {
		this.server = server;
		seed = loadSeed();
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = newUser(o.get("mobile").getAsString(), o.get("password").getAsString());
			u.paypwd = o.get("paypassword").getAsString();
			u.username = o.get("username").getAsString();
			for (JsonElement m : o.getAsJsonArray("recharge")) {
				recharge(u, m.getAsString(), "wechat");
			}
		}
	}

	private static JsonObject loadSeed() {
		try {
			Reader r = Files.newBufferedReader(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8);
			JsonObject o = new JsonParser().parse(r).getAsJsonObject();
			r.close();
			return o;
		} catch (Exception e) {
			throw new RuntimeException("seed data: stubs/server/seed.json", e);
		}
	}

	// ---------------------------------------------------------------- public API helpers

	synchronized String lastSmsCode(String mobile) {
		return lastSms.get(mobile);
	}

	synchronized void setVersion(int major, int minor, int minMajor, int minMinor, String type) {
		this.major = major;
		this.minor = minor;
		this.minMajor = minMajor;
		this.minMinor = minMinor;
		this.updateType = type;
	}

	synchronized void endSessions() {
		sessions.clear();
	}

	JsonObject shop(String id) {
		for (JsonElement e : shops()) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	JsonArray shops() {
		return seed.getAsJsonArray("shops");
	}

	synchronized Upload upload(String name) {
		return uploads.get(name);
	}

	String page(String name) {
		JsonObject p = seed.getAsJsonObject("pages").getAsJsonObject(name);
		String title = p == null ? "页面" : p.get("title").getAsString();
		String body = p == null ? "<p>页面不存在</p>" : p.get("body").getAsString();
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}

	// ---------------------------------------------------------------- config (fixed URL)

	synchronized JsonObject config() {
		JsonObject o = new JsonObject();
		JsonArray domain = new JsonArray();
		domain.add(server.baseUrl());
		o.add("domain", domain);
		o.addProperty("msg", "");
		o.addProperty("major", String.valueOf(major));
		o.addProperty("minor", String.valueOf(minor));
		o.addProperty("min_major", String.valueOf(minMajor));
		o.addProperty("min_minor", String.valueOf(minMinor));
		o.addProperty("type", updateType);
		o.addProperty("info", "新版本 " + major + "." + minor + " 已发布");
		o.addProperty("url", "新版本 " + major + "." + minor + ": 修复已知问题, 提升使用体验");
		o.addProperty("downlink", server.baseUrl() + "download/cdw_" + major + "." + minor + ".apk");
		return o;
	}

	// ---------------------------------------------------------------- endpoints

	synchronized JsonObject call(String module, String name, BackendServer.Req req) {
		String key = module + "/" + name;
		if (key.equals("open/keepline")) {
			return keepline();
		}
		if (key.equals("open/auth")) {
			if (!server.signOk(req, true)) {
				return status(100, "签名错误");
			}
			String token = hex(16);
			tokens.add(token);
			JsonObject o = ok("");
			o.addProperty("data", token);
			return o;
		}
		if (!SIGNED.contains(key) && !LOGIN_ONLY.contains(key)) {
			return null;
		}
		if (!server.signOk(req, false)) {
			return status(100, "签名错误");
		}
		String token = req.get("token");
		if (!tokens.contains(token)) {
			return status(100, "token无效");
		}
		User u = sessions.get(token);
		if (LOGIN_ONLY.contains(key) && u == null) {
			return status(300, "请先登录");
		}
		if (key.equals("open/reg")) {
			return reg(req.get("mobile"), req.get("pwd"), req.get("verify"));
		} else if (key.equals("open/login")) {
			return login(token, req.get("mobile"), req.get("password"), req.get("yzm"));
		} else if (key.equals("open/loginout")) {
			sessions.remove(token);
			return ok("退出成功");
		} else if (key.equals("personal/sendsms")) {
			return sendsms(req.get("mobile"), req.get("type"));
		} else if (key.equals("personal/forgetPwd")) {
			return setPassword(req.get("mobile"), req.get("newpwd"), "", req.get("yzm"), "3");
		} else if (key.equals("personal/setpassword")) {
			String pwd = req.get("password");
			return setPassword(req.get("mobile"), pwd, req.get("paypassword"), req.get("verify"),
					pwd.length() > 0 ? "2" : "6");
		} else if (key.equals("personal/userinfo")) {
			JsonObject o = ok("");
			o.add("data", userJson(u));
			return o;
		} else if (key.equals("personal/editinfo")) {
			return editinfo(u, req);
		} else if (key.equals("personal/uploadPicture")) {
			return uploadPicture(u, req);
		} else if (key.equals("personal/feedback")) {
			if (req.get("content").trim().length() == 0) {
				return status(160, "请填写反馈内容");
			}
			// stands in for the feedback mailbox
			System.out.println("[server] feedback from " + u.mobile + " (" + req.get("mobile") + "): " + req.get("content"));
			return ok("提交成功");
		} else if (key.equals("personal/myconsumer")) {
			return myconsumer(u, page(req));
		} else if (key.equals("personal/myalleat")) {
			return myalleat(u, page(req));
		} else if (key.equals("personal/alleat_details")) {
			Entry e = entry(u, req.get("aid"));
			return e == null ? status(120, "记录不存在") : entryJson(e, "");
		} else if (key.equals("personal/getmsales")) {
			return getmsales(u, req.get("status"), page(req));
		} else if (key.equals("personal/getnotice")) {
			JsonObject o = ok("");
			o.add("data", pageOf(newestFirst(u.notices), page(req)));
			return o;
		} else if (key.equals("index/chidinglist")) {
			return chidinglist(req);
		} else if (key.equals("index/shop_details")) {
			return shopDetails(req);
		} else if (key.equals("index/shop_gallery")) {
			return shopGallery(req.get("shop_id"), req.get("photo_id"));
		} else if (key.equals("index/pay_to_shop")) {
			return payToShop(u, req.get("shop_id"));
		} else if (key.equals("index/pay_money")) {
			return payMoney(u, req.get("shop_id"), req.get("money"), req.get("paypassword"));
		} else if (key.equals("index/exchange_coupon")) {
			return exchangeCoupon(u, req.get("shop_id"));
		} else if (key.equals("index/exchange")) {
			return exchange(u, req.get("shop_id"), req.get("money"), req.get("paypassword"));
		} else if (key.equals("index/payment")) {
			return payment(u, req.get("money"), req.get("orderfrom"));
		} else if (key.equals("index/refund")) {
			return refund(u, req.get("alleat_id"), req.get("paypassword"));
		} else {
			// alipay/sign: the order string handed to the billing SDK
			long m = cents(req.get("amount"));
			if (m <= 0) {
				return status(143, "金额错误");
			}
			// Unlike Alipay's app-pay order string, which puts the amount and subject in a JSON
			// biz_content and carries an RSA signature with sign_type, charset, timestamp and
			// version, this one has them as top-level parameters and signs with BackendServer.sha1
			// over the string.
			String order = "app_id=cdw&method=alipay.trade.app.pay&out_trade_no=" + now() + u.id
					+ "&total_amount=" + yuan(m) + "&subject=通吃券充值";
			JsonObject o = ok("");
			o.addProperty("data", order + "&sign=" + BackendServer.sha1(order));
			return o;
		}
	}

	private JsonObject keepline() {
		JsonObject o = ok("");
		o.addProperty("data", String.valueOf(now()));
		JsonObject config = new JsonObject();
		config.addProperty("wechat", "1");
		config.addProperty("alipay", "1");
		o.add("config", config);
		JsonObject links = new JsonObject();
		for (String p : new String[] { "about", "help" }) {
			links.addProperty(p, server.baseUrl() + "page/" + p);
		}
		o.add("links", links);
		o.add("rule", seed.get("rule"));
		return o;
	}

	// ---------------------------------------------------------------- accounts

	private User newUser(String mobile, String pwd) {
		User u = new User();
		u.id = nextUser++;
		u.mobile = mobile;
		u.pwd = pwd;
		users.put(mobile, u);
		notice(u, "注册成功", "欢迎注册, 充值通吃券即可兑换商家消费券。");
		return u;
	}

	private JsonObject reg(String mobile, String pwd, String verify) {
		if (users.containsKey(mobile)) {
			return status(101, "账号已注册");
		}
		String p = decrypt(pwd);
		if (p.length() == 0) {
			return status(151, "注册失败");
		}
		if (!useCode(mobile, "1", verify)) {
			return status(111, "短信验证码错误");
		}
		newUser(mobile, p);
		return ok("注册成功");
	}

	private JsonObject login(String token, String mobile, String password, String yzm) {
		User u = users.get(mobile);
		if (u == null) {
			return status(102, "账号未注册");
		}
		if (yzm.length() > 0) {
			if (!useCode(mobile, "4", yzm)) {
				return status(111, "短信验证码错误");
			}
		} else if (!decrypt(password).equals(u.pwd)) {
			return status(103, "密码错误");
		}
		sessions.put(token, u);
		JsonObject o = ok("登录成功");
		o.add("data", userJson(u));
		return o;
	}

	private JsonObject sendsms(String mobile, String type) {
		if (!Arrays.asList("1", "2", "3", "4", "6").contains(type) || !mobile.matches("1\\d{10}")) {
			return status(160, "短信类型或手机号错误");
		}
		boolean registered = users.containsKey(mobile);
		if (type.equals("1") && registered) {
			return status(101, "账号已注册");
		}
		if (!type.equals("1") && !registered) {
			return status(102, "账号不存在");
		}
		Sms s = sms.get(mobile + "/" + type);
		if (s != null && now() - s.sent < SMS_RESEND) {
			return status(131, "验证码未过期");
		}
		s = new Sms();
		s.code = String.format("%06d", random.nextInt(1000000));
		s.sent = now();
		sms.put(mobile + "/" + type, s);
		lastSms.put(mobile, s.code);
		// stands in for the SMS gateway
		System.out.println("[SMS] to " + mobile + " (type " + type + "): 您的验证码是 " + s.code);
		return ok("发送成功");
	}

	/** true and the code spent when it is the valid code of this mobile and purpose */
	private boolean useCode(String mobile, String type, String code) {
		Sms s = sms.get(mobile + "/" + type);
		if (s == null || !s.code.equals(code) || now() - s.sent > SMS_VALID) {
			return false;
		}
		sms.remove(mobile + "/" + type);
		return true;
	}

	/** login password (pwd) or payment password (paypwd): the one not empty is set */
	private JsonObject setPassword(String mobile, String pwd, String paypwd, String code, String type) {
		User u = users.get(mobile);
		if (u == null) {
			return status(102, "账号未注册");
		}
		String p = decrypt(pwd), pp = decrypt(paypwd);
		if (p.length() == 0 && pp.length() == 0) {
			return status(150, "修改失败");
		}
		if (!useCode(mobile, type, code)) {
			return status(111, "短信验证码错误");
		}
		if (p.length() > 0) {
			u.pwd = p;
		} else {
			u.paypwd = pp;
		}
		return ok("设置成功");
	}

	private JsonObject userJson(User u) {
		JsonObject d = new JsonObject();
		d.addProperty("id", u.id);
		d.addProperty("mobile", u.mobile);
		d.addProperty("username", u.username);
		d.addProperty("sex", u.sex);
		d.addProperty("pic", u.pic);
		d.addProperty("sum_alleat_reel", yuan(balance(u)));
		// only whether one is set
		d.addProperty("paypassword", u.paypwd.length() > 0 ? "1" : "");
		return d;
	}

	private JsonObject editinfo(User u, BackendServer.Req req) {
		if (req.params.containsKey("sex")) {
			String sex = req.get("sex");
			if (!sex.equals("0") && !sex.equals("1")) {
				return status(150, "修改失败");
			}
			u.sex = sex;
		} else if (req.params.containsKey("username")) {
			String name = req.get("username").trim();
			if (name.length() < 2 || name.length() > 12) {
				return status(150, "修改失败");
			}
			u.username = name;
		} else {
			return status(150, "修改失败");
		}
		return ok("修改成功");
	}

	private JsonObject uploadPicture(User u, BackendServer.Req req) {
		Upload up = req.file;
		if (up == null) {
			return status(160, "请选择图片");
		}
		String name = "avatar_" + u.id + "_" + (nextUpload++) + (up.type.contains("png") ? ".png" : ".jpg");
		uploads.put(name, up);
		u.pic = server.baseUrl() + "upload/" + name;
		return ok(u.pic);
	}

	// ---------------------------------------------------------------- shops

	private JsonObject chidinglist(BackendServer.Req req) {
		double lon = number(req.get("longitude")), lat = number(req.get("latitude"));
		String name = req.get("shop_name"), cate = req.get("cateid"), dist = req.get("distance");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : shops()) {
			JsonObject s = e.getAsJsonObject();
			double d = distance(s, lat, lon);
			if (s.get("shop_name").getAsString().contains(name)
					&& (cate.length() == 0 || s.get("cateid").getAsString().equals(cate))
					&& (dist.length() == 0 || d <= number(dist))) {
				found.add(listItem(s, lat, lon));
			}
		}
		if (req.get("auto_order").equals("2")) {
			// 离我最近
			Collections.sort(found, NEAREST_FIRST);
		}
		// 智能排序: the seed's order (recommended first)
		JsonObject o = ok("");
		o.add("data", pageOf(found, page(req)));
		o.add("cate_list", seed.get("cate_list"));
		o.add("distance_list", seed.get("distance_list"));
		return o;
	}

	/** list items by their distance, nearest first */
	private static final Comparator<JsonObject> NEAREST_FIRST = new Comparator<JsonObject>() {
		@Override
		public int compare(JsonObject a, JsonObject b) {
			return Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble());
		}
	};

	private JsonObject listItem(JsonObject s, double lat, double lon) {
		String id = s.get("id").getAsString();
		JsonObject d = new JsonObject();
		d.addProperty("id", id);
		d.addProperty("shop_name", s.get("shop_name").getAsString());
		d.addProperty("shop_photo", server.baseUrl() + "img/shop" + id + ".png");
		d.addProperty("address", s.get("address").getAsString());
		d.addProperty("coupon", s.get("coupon").getAsString());
		d.addProperty("distance", String.format("%.2f", distance(s, lat, lon)));
		return d;
	}

	private JsonObject shopDetails(BackendServer.Req req) {
		JsonObject s = shop(req.get("shop_id"));
		if (s == null) {
			return status(120, "商家不存在");
		}
		String id = s.get("id").getAsString();
		JsonObject d = new JsonObject();
		d.addProperty("id", id);
		for (String f : new String[] { "shop_name", "coupon", "address", "intro", "latitude", "longitude",
				"shop_mobile" }) {
			d.addProperty(f, s.get(f).getAsString());
		}
		d.addProperty("top_img", server.baseUrl() + "img/shop" + id + "_top.png");
		d.addProperty("imgnum", String.valueOf(photos(s, "").size()));
		d.add("service_ensure", s.get("service_ensure"));
		// more shops: the others, nearest to the user first, at most 3
		double lon = number(req.get("longitude")), lat = number(req.get("latitude"));
		List<JsonObject> more = new ArrayList<JsonObject>();
		for (JsonElement e : shops()) {
			if (!e.getAsJsonObject().get("id").getAsString().equals(id)) {
				more.add(listItem(e.getAsJsonObject(), lat, lon));
			}
		}
		Collections.sort(more, NEAREST_FIRST);
		JsonObject o = ok("");
		o.add("data", d);
		o.add("more_data", array(more.subList(0, Math.min(3, more.size()))));
		return o;
	}

	private JsonObject shopGallery(String shopId, String photoId) {
		JsonObject s = shop(shopId);
		if (s == null) {
			return status(120, "商家不存在");
		}
		JsonArray cates = new JsonArray();
		for (JsonElement e : s.getAsJsonArray("cate_lis")) {
			JsonObject c = new JsonObject();
			c.addProperty("id", e.getAsJsonObject().get("id").getAsInt());
			c.addProperty("photo_name", e.getAsJsonObject().get("photo_name").getAsString());
			cates.add(c);
		}
		JsonObject o = ok("");
		o.add("cate_lis", cates);
		o.add("photo_list", array(photos(s, photoId)));
		return o;
	}

	/** the shop's photos (of one photo category when photoId is given) */
	private List<JsonObject> photos(JsonObject s, String photoId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : s.getAsJsonArray("cate_lis")) {
			int cate = e.getAsJsonObject().get("id").getAsInt();
			if (photoId.length() > 0 && !photoId.equals(String.valueOf(cate))) {
				continue;
			}
			for (int k = 1; k <= e.getAsJsonObject().get("count").getAsInt(); k++) {
				JsonObject p = new JsonObject();
				p.addProperty("photo_id", cate);
				p.addProperty("photo_url", server.baseUrl() + "img/shop" + s.get("id").getAsString() + "_" + cate + "_" + k + ".png");
				list.add(p);
			}
		}
		return list;
	}

	/** km between the shop and the point (haversine) */
	private static double distance(JsonObject s, double lat, double lon) {
		double lat2 = Math.toRadians(s.get("latitude").getAsDouble()), lat1 = Math.toRadians(lat);
		double dLat = lat2 - lat1, dLon = Math.toRadians(s.get("longitude").getAsDouble() - lon);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---------------------------------------------------------------- money

	private long balance(User u) {
		long sum = 0;
		for (Entry e : u.entries) {
			sum += e.remaining();
		}
		return sum;
	}

	private Entry entry(User u, String id) {
		for (Entry e : u.entries) {
			if (String.valueOf(e.id).equals(id)) {
				return e;
			}
		}
		return null;
	}

	/** a recharge with the gift of the first matching rule, as the recharge screen computes it */
	private Entry recharge(User u, String money, String orderfrom) {
		float m = Float.parseFloat(money);
		double gift = 0;
		for (JsonElement e : seed.getAsJsonArray("rule")) {
			JsonObject r = e.getAsJsonObject();
			if (Float.parseFloat(r.get("pay_money_min").getAsString()) < m
					&& m <= Float.parseFloat(r.get("pay_money_max").getAsString())) {
				gift = Math.floor(Float.parseFloat(r.get("give_percent").getAsString()) / 100 * m);
				break;
			}
		}
		Entry e = new Entry();
		e.id = nextEntry++;
		e.orderfrom = orderfrom;
		e.pay = cents(money);
		e.gift = Math.round(gift * 100);
		e.time = now();
		e.info.add(time(e.time) + " 充值 " + yuan(e.pay) + " 赠送 " + yuan(e.gift));
		u.entries.add(e);
		String from = "alipay".equals(orderfrom) ? "支付宝" : "微信";
		record(u, null, "3", e.pay, "", from + "充值");
		if (e.gift > 0) {
			record(u, null, "7", e.gift, "", "充值赠送");
		}
		notice(u, "充值成功", "您通过" + from + "充值 " + yuan(e.pay) + " 元, 赠送 " + yuan(e.gift) + " 元, 通吃券余额 "
				+ yuan(balance(u)) + " 元。");
		return e;
	}

	private JsonObject payment(User u, String money, String orderfrom) {
		long m = cents(money);
		if (m <= 0 || m > 10000000) {
			return status(143, "金额错误");
		}
		Entry e = recharge(u, money, orderfrom);
		JsonObject info = new JsonObject();
		info.addProperty("pay_money", e.pay / 100.0);
		info.addProperty("giving_money", e.gift / 100.0);
		info.addProperty("sum_money", (e.pay + e.gift) / 100.0);
		JsonObject o = ok("充值成功");
		o.add("data", info);
		return o;
	}

	/** null when the payment password is set and right, else the error reply */
	private JsonObject checkPayPassword(User u, String paypassword) {
		if (u.paypwd.length() == 0) {
			return status(142, "请先设置支付密码");
		}
		if (!decrypt(paypassword).equals(u.paypwd)) {
			return status(140, "支付密码错误");
		}
		return null;
	}

	private JsonObject payToShop(User u, String shopId) {
		JsonObject s = shop(shopId);
		if (s == null) {
			return status(120, "商家不存在");
		}
		Coupon c = u.coupons.get(shopId);
		JsonObject d = shopHead(s);
		d.addProperty("coupon", c == null ? 0 : c.balance / 100.0);
		JsonObject o = ok("");
		o.add("data", d);
		o.add("explain_data", s.get("explain_data"));
		return o;
	}

	private JsonObject payMoney(User u, String shopId, String money, String paypassword) {
		JsonObject s = shop(shopId);
		if (s == null) {
			return status(120, "商家不存在");
		}
		JsonObject err = checkPayPassword(u, paypassword);
		if (err != null) {
			return err;
		}
		long m = cents(money);
		Coupon c = u.coupons.get(shopId);
		if (m <= 0) {
			return status(143, "金额错误");
		}
		if (c == null || c.balance < m) {
			return status(141, "消费券余额不足");
		}
		c.balance -= m;
		c.spent += m;
		record(u, s, "1", m, "", "");
		notice(u, "付款成功", "您向" + s.get("shop_name").getAsString() + "付款 " + yuan(m) + " 元, 该店消费券余额 "
				+ yuan(c.balance) + " 元。");
		return ok("付款成功");
	}

	private JsonObject exchangeCoupon(User u, String shopId) {
		JsonObject s = shop(shopId);
		if (s == null) {
			return status(120, "商家不存在");
		}
		JsonObject d = shopHead(s);
		d.addProperty("coupon", cents(s.get("coupon").getAsString()) / 100.0);
		JsonObject o = ok("");
		o.add("data", d);
		o.addProperty("coupon_money", balance(u) / 100.0);
		return o;
	}

	/** stored value into this shop's coupons, from the oldest recharges first */
	private JsonObject exchange(User u, String shopId, String money, String paypassword) {
		JsonObject s = shop(shopId);
		if (s == null) {
			return status(120, "商家不存在");
		}
		JsonObject err = checkPayPassword(u, paypassword);
		if (err != null) {
			return err;
		}
		long m = cents(money), stock = cents(s.get("coupon").getAsString());
		if (m <= 0) {
			return status(143, "金额错误");
		}
		if (balance(u) < m) {
			return status(144, "通吃券余额不足");
		}
		if (stock < m) {
			return status(145, "该店铺消费券余额不足");
		}
		String shopName = s.get("shop_name").getAsString();
		long left = m;
		for (Entry e : u.entries) {
			long take = Math.min(left, e.remaining());
			if (take > 0) {
				e.used += take;
				left -= take;
				e.info.add(time(now()) + " 兑换" + shopName + "消费券 -" + yuan(take));
			}
		}
		s.addProperty("coupon", yuan(stock - m));
		Coupon c = u.coupons.get(shopId);
		if (c == null) {
			c = new Coupon();
			c.shopId = shopId;
			u.coupons.put(shopId, c);
		}
		c.balance += m;
		c.expiry = now() + 365L * 24 * 3600;
		record(u, s, "2", m, "", "");
		notice(u, "兑换成功", "您用通吃券兑换了" + shopName + "消费券 " + yuan(m) + " 元, 通吃券余额 " + yuan(balance(u))
				+ " 元。");
		return ok("兑换成功");
	}

	/** the unspent paid part of one recharge goes back the way it came; its gift is dropped */
	private JsonObject refund(User u, String alleatId, String paypassword) {
		Entry e = entry(u, alleatId);
		if (e == null) {
			return status(120, "记录不存在");
		}
		JsonObject err = checkPayPassword(u, paypassword);
		if (err != null) {
			return err;
		}
		if (e.refunded) {
			return status(201, "已申请退款");
		}
		long back = e.refundable();
		if (back <= 0) {
			return status(202, "没有可退金额");
		}
		String from = "alipay".equals(e.orderfrom) ? "支付宝" : "微信";
		e.info.add(time(now()) + " 退款 " + yuan(back) + " (原路返回" + from + ")");
		e.refunded = true;
		record(u, null, "6", back, "原路返回" + from, "");
		notice(u, "退款成功", "您的充值退款 " + yuan(back) + " 元已原路返回" + from + "。");
		return entryJson(e, "退款成功");
	}

	private JsonObject entryJson(Entry e, String info) {
		JsonObject d = new JsonObject();
		d.addProperty("money", yuan(e.remaining()));
		d.addProperty("pay_money", yuan(e.refundable()));
		d.addProperty("total_pay_money", yuan(e.pay));
		d.addProperty("total_giving_money", yuan(e.gift));
		d.addProperty("create_time", e.time);
		JsonObject o = ok(info);
		o.add("data", d);
		JsonArray lines = new JsonArray();
		for (String line : e.info) {
			lines.add(line);
		}
		o.add("alleat_info", lines);
		return o;
	}

	private JsonObject myconsumer(User u, int page) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Coupon c : u.coupons.values()) {
			JsonObject s = shop(c.shopId);
			JsonObject d = new JsonObject();
			d.addProperty("shop_id", c.shopId);
			d.addProperty("shop_name", s.get("shop_name").getAsString());
			d.addProperty("shop_photo", server.baseUrl() + "img/shop" + c.shopId + ".png");
			d.addProperty("expiry_time", String.valueOf(c.expiry));
			d.addProperty("is_coupon", yuan(c.spent));
			d.addProperty("coupon", yuan(c.balance));
			list.add(d);
		}
		JsonObject o = ok("");
		o.add("data", pageOf(newestFirst(list), page));
		return o;
	}

	private JsonObject myalleat(User u, int page) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Entry e : u.entries) {
			JsonObject d = new JsonObject();
			d.addProperty("id", String.valueOf(e.id));
			d.addProperty("orderfrom", e.orderfrom);
			d.addProperty("money", yuan(e.pay + e.gift));
			d.addProperty("create_time", String.valueOf(e.time));
			list.add(d);
		}
		JsonObject o = ok("");
		o.add("data", pageOf(newestFirst(list), page));
		return o;
	}

	/** records of one status (3 also gives the gifts, 7), newest first */
	private JsonObject getmsales(User u, String status, int page) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject r : u.records) {
			String st = r.get("status").getAsString();
			if (st.equals(status) || (status.equals("3") && st.equals("7"))) {
				list.add(r);
			}
		}
		JsonObject o = ok("");
		o.add("data", pageOf(newestFirst(list), page));
		JsonObject texts = new JsonObject();
		String[] t = { "消费成功", "购买成功", "充值成功", "已退还", "赠送成功", "退款成功", "充值赠送" };
		for (int i = 0; i < t.length; i++) {
			texts.addProperty(String.valueOf(i + 1), t[i]);
		}
		o.add("status_info", texts);
		return o;
	}

	/** status: 1 consumption, 2 purchase, 3 recharge, 4 return, 5 donation, 6 refund, 7 gift */
	private void record(User u, JsonObject shop, String status, long money, String beizhu, String name) {
		JsonObject r = new JsonObject();
		if (shop != null) {
			String id = shop.get("id").getAsString();
			name = shop.get("shop_name").getAsString();
			r.addProperty("shop_pic", server.baseUrl() + "img/shop" + id + ".png");
			r.addProperty("shop_photo", server.baseUrl() + "img/shop" + id + "_top.png");
		}
		r.addProperty("shop_name", name);
		r.addProperty("create_time", String.valueOf(now()));
		r.addProperty("coupon", yuan(money));
		r.addProperty("sum_coupon", yuan(money));
		r.addProperty("status", status);
		r.addProperty("beizhu", beizhu);
		u.records.add(r);
	}

	private void notice(User u, String title, String content) {
		JsonObject n = new JsonObject();
		n.addProperty("title", title);
		n.addProperty("content", content);
		n.addProperty("create_time", String.valueOf(now()));
		u.notices.add(n);
	}

	// ---------------------------------------------------------------- helpers

	private JsonObject shopHead(JsonObject s) {
		JsonObject d = new JsonObject();
		d.addProperty("shop_photo", server.baseUrl() + "img/shop" + s.get("id").getAsString() + ".png");
		d.addProperty("shop_name", s.get("shop_name").getAsString());
		return d;
	}

	static JsonObject status(int status, String info) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("info", info);
		return o;
	}

	static JsonObject ok(String info) {
		return status(200, info);
	}

	private static int page(BackendServer.Req req) {
		try {
			return Math.max(1, Integer.parseInt(req.get("p")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static JsonArray pageOf(List<JsonObject> list, int page) {
		int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
		return array(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
	}

	private static List<JsonObject> newestFirst(List<JsonObject> list) {
		List<JsonObject> copy = new ArrayList<JsonObject>(list);
		Collections.reverse(copy);
		return copy;
	}

	private static JsonArray array(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) {
			a.add(o);
		}
		return a;
	}

	/** Base64(RC4(text, key)) back to the text; "" when it can't be read */
	static String decrypt(String base64) {
		try {
			byte[] data = Base64.getDecoder().decode(base64.trim());
			byte[] key = RC4_KEY.getBytes(StandardCharsets.UTF_8);
			int[] s = new int[256];
			for (int i = 0; i < 256; i++) {
				s[i] = i;
			}
			for (int i = 0, j = 0; i < 256; i++) {
				j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
				int t = s[i];
				s[i] = s[j];
				s[j] = t;
			}
			byte[] out = new byte[data.length];
			for (int k = 0, i = 0, j = 0; k < data.length; k++) {
				i = (i + 1) & 0xff;
				j = (j + s[i]) & 0xff;
				int t = s[i];
				s[i] = s[j];
				s[j] = t;
				out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
			}
			return new String(out, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/** money text to cents; -1 when it is not a number */
	static long cents(String money) {
		try {
			return new BigDecimal(money.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
		} catch (Exception e) {
			return -1;
		}
	}

	static String yuan(long cents) {
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	private static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000L));
	}

	synchronized void recharge(String mobile, String money) {
		recharge(users.get(mobile), money, "wechat");
	}

	synchronized String sessionFor(String mobile, String payPassword, String money) {
		if (!users.containsKey(mobile)) {
			newUser(mobile, "123456").paypwd = payPassword;
			if (money != null) {
				recharge(users.get(mobile), money, "wechat");
			}
		}
		String token = hex(16);
		tokens.add(token);
		sessions.put(token, users.get(mobile));
		return token;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return BackendServer.hex(b);
	}
}
