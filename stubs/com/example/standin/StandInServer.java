package com.example.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game-center platform's server (sign-in, registration, billing, feedback and
 * stats behind the SDK's transactions, plus the pages its WebViews load) and for the game's own
 * server (/ServerList/..., the 360 token, user and pay-notify calls). Neither is rebuilt. Port 80
 * (plain), 443 and 8081 (TLS with the build's test key, javax.net.ssl.trustStore) on 127.0.0.1
 * share one handler; stubs/hosts points the code's host names here. All
 * state is in memory. Orders stay unpaid unless a test calls setPaid(true).
 */
public class StandInServer {

	private static final String SUFFIX = "@gamecenter.example";
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/** Every request as "METHOD scheme://host/path {params}", in arrival order. */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();
	/** The codes a user would read off the captcha image and the SMS. */
	public static volatile String lastCaptchaCode, lastSmsCode;

	private static HttpServer[] servers;
	private static String pubKey;
	private static boolean paid;
	private static int updateCode;
	private static byte[] updateApk, updatePatch;
	private static String updateChecksum;
	private static long nextId = 10000;
	private static final Random random = new Random();
	private static final Map<String, String> appKeys = new HashMap<String, String>();
	private static final Map<String, Long> ids = new HashMap<String, Long>();
	private static final Map<String, String> pwds = new HashMap<String, String>();
	private static final Map<String, Long> express = new HashMap<String, Long>();
	private static final Map<String, Long> sessions = new HashMap<String, Long>();
	private static final Map<String, List<JSONObject>> recent = new HashMap<String, List<JSONObject>>();
	private static final Map<String, String> captchas = new HashMap<String, String>();
	private static final Map<String, String> smsCodes = new HashMap<String, String>();
	private static final Map<String, String> thirdTokens = new HashMap<String, String>();
	private static final Map<String, String> tokens360 = new HashMap<String, String>();
	private static final Map<String, String> refresh360 = new HashMap<String, String>();
	private static final List<JSONObject> orders = new ArrayList<JSONObject>();
	private static final List<JSONObject> feedback = new ArrayList<JSONObject>();

	public static synchronized void start() throws Exception {
		if (servers != null) {
			return;
		}
		// The private half of this fresh key pair is thrown away, so nothing encrypted with the
		// key that /api/v1/app/rsa_pub hands out can be decrypted here, and the key changes on
		// every start.
		pubKey = Base64.getEncoder().encodeToString(
				KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
		servers = new HttpServer[] { HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0),
				HttpsServer.create(new InetSocketAddress("127.0.0.1", 8081), 0),
				HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0) };
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		((HttpsServer) servers[1]).setHttpsConfigurator(new HttpsConfigurator(tls));
		((HttpsServer) servers[2]).setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer s : servers) {
			s.createContext("/", ex -> {
				try {
					handle(ex);
				} catch (Exception e) {
					throw new IOException(e);
				}
			});
			s.start();
		}
	}

	public static synchronized void stop() {
		if (servers != null) {
			for (HttpServer s : servers) {
				s.stop(0);
			}
			servers = null;
		}
	}

	/** Makes api_token be checked for this gid: MD5 of the sorted "k=v" joined by "&" plus appKey. */
	public static synchronized void registerApp(int gid, String appKey) {
		appKeys.put(String.valueOf(gid), appKey);
	}

	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** check_update offers versionCode: the patch when the client sends a checksum, else the apk. */
	public static synchronized void offerUpdate(int versionCode, byte[] apk, byte[] patch, String checksum) {
		updateCode = versionCode;
		updateApk = apk;
		updatePatch = patch;
		updateChecksum = checksum;
	}

	private static synchronized void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = (ex instanceof HttpsExchange ? "https://" : "http://") + host;
		Map<String, String> p = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : ((q == null ? "" : q) + "&" + body).split("&")) {
			int i = s.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(s.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(s.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		requests.add(ex.getRequestMethod() + " " + base + path + " " + p);

		String key = appKeys.get(p.get("gid"));
		if (p.containsKey("api_token") && key != null && !sig(p, key).equals(p.get("api_token"))) {
			json(ex, 200, error(1001, "签名错误"));
			return;
		}
		if (p.containsKey("session_key") && !p.get("user_id").equals(String.valueOf(sessions.get(p.get("session_key"))))) {
			json(ex, 200, error(1006, "登录已失效，请重新登录"));
			return;
		}
		JSONObject out;
		switch (path) {
		case "/api/v1/login/passport":
			if (pwds.get(p.get("username")) == null || !pwds.get(p.get("username")).equals(p.get("password"))) {
				out = error(1002, "用户名或密码错误");
			} else {
				out = session(ids.get(p.get("username")), p.get("udid"), 1, p.get("username"));
			}
			break;
		case "/api/v1/login/express":
			if (!express.containsKey(p.get("udid"))) {
				express.put(p.get("udid"), nextId++);
			}
			Long expressId = express.get(p.get("udid"));
			out = session(expressId, p.get("udid"), 0, String.valueOf(expressId));
			break;
		case "/api/v1/login/3rd":
			if (p.containsKey("3rd")) {
				out = result(base + "/3rd/login?3rd=" + p.get("3rd"));
			} else if (!String.valueOf(thirdTokens.get(p.get("token"))).startsWith(p.get("uid") + "@")) {
				out = error(1007, "第三方登录失败");
			} else {
				String name = thirdTokens.get(p.get("token"));
				if (!ids.containsKey(name)) {
					ids.put(name, nextId++);
				}
				out = session(ids.get(name), null, 1, name);
			}
			break;
		// Any uid typed into this page is authorized without a password or the third party's own
		// sign-in, so a third-party login here proves nothing about the account.
		case "/3rd/login":
			html(ex, "<form action=\"" + (host.startsWith("dev.") ? "https://dev.app.example" : "https://api.app.example")
					+ "/3rd/callback\"><input type=\"hidden\" name=\"3rd\" value=\"" + p.get("3rd")
					+ "\">帐号 <input name=\"uid\"> <input type=\"submit\" value=\"授权登录\"></form>");
			return;
		case "/3rd/callback":
			if (p.getOrDefault("uid", "").isEmpty()) {
				out = error(1007, "授权失败");
			} else {
				String token = UUID.randomUUID().toString();
				thirdTokens.put(token, p.get("uid") + "@" + p.get("3rd"));
				out = result(new JSONObject().put("uid", p.get("uid")).put("token", token));
			}
			break;
		case "/api/v1/register/captcha":
			out = result(captcha(base));
			break;
		// Every captcha id gets the same fixed PNG, so, unlike a real captcha, the image never
		// shows the code; lastCaptchaCode is the only place the code can be read.
		case "/captcha.png":
		case "/pv.gif":
			send(ex, 200, "image/png", PNG);
			return;
		case "/api/v1/register/passport":
			if (p.containsKey("cid") && !Objects.equals(captchas.remove(p.get("cid")), p.get("captcha"))) {
				out = error(6, "验证码错误");
				out.getJSONObject("error").put("extras", captcha(base));
			} else if (ids.containsKey(p.get("username"))) {
				out = error(1003, "用户名已存在");
			} else {
				register(p.get("username"), p);
				out = result("ok");
			}
			break;
		case "/api/v1/register/sms/send_captcha":
			if (ids.containsKey(p.get("mobile") + SUFFIX)) {
				out = error(1004, "手机号码已被注册");
			} else {
				// No SMS is sent anywhere; the code is only stored here and in lastSmsCode, and a
				// later send for the same mobile replaces the one /api/v1/register/sms compares
				// against.
				lastSmsCode = String.valueOf(100000 + random.nextInt(900000));
				smsCodes.put(p.get("mobile"), lastSmsCode);
				out = result("ok");
			}
			break;
		case "/api/v1/register/sms":
			if (ids.containsKey(p.get("mobile") + SUFFIX)) {
				out = error(1004, "手机号码已被注册");
			} else if (!Objects.equals(smsCodes.get(p.get("mobile")), p.get("captcha"))) {
				out = error(6, "验证码错误");
			} else {
				register(p.get("mobile") + SUFFIX, p);
				out = result(p.get("mobile") + SUFFIX);
			}
			break;
		case "/api/v1/account/info":
			out = result(new JSONArray(recent.getOrDefault(p.get("udid"), new ArrayList<JSONObject>())));
			break;
		case "/api/v1/app/rsa_pub":
			out = result(pubKey);
			break;
		case "/api/v1/app/config":
			JSONArray amounts = new JSONArray().put("10").put("20").put("30").put("50").put("100");
			out = result(new JSONObject().put("recharge_card_amounts",
					new JSONObject().put("1", amounts).put("2", amounts).put("3", amounts)));
			break;
		case "/api/v1/app/check_update":
			JSONObject v = new JSONObject().put("should_update", updateCode > Integer.parseInt(p.get("version_code")));
			if (v.getBoolean("should_update")) {
				boolean patch = updatePatch != null && p.containsKey("checksum");
				v.put("version_name", String.valueOf(updateCode)).put("version_code", updateCode)
						.put("update_info", "发现新版本").put("is_force_update", false).put("incremental_updates", patch)
						.put("download_url", base + (patch ? "/download/update.patch" : "/download/update.apk"))
						.put("checksum", updateChecksum);
			}
			out = result(v);
			break;
		case "/download/update.apk":
		case "/download/update.patch":
			byte[] file = path.endsWith("apk") ? updateApk : updatePatch;
			send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
			return;
		case "/api/v1/payment/recharge_card":
		case "/api/v1/payment/alipay":
		case "/api/v1/payment/alipay_wap":
			String oid = "SI" + nextId++;
			orders.add(new JSONObject().put("oid", oid).put("user_id", p.get("user_id"))
					.put("money", Integer.parseInt(p.get("amount"))).put("sname", p.get("sid"))
					.put("update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			JSONObject order = new JSONObject().put("order_id", oid).put("app_data", p.get("app_data"));
			if (path.endsWith("alipay")) {
				order.put("alipay_param", "out_trade_no=\"" + oid + "\"&subject=\"" + p.get("product_name")
						+ "\"&total_fee=\"" + p.get("amount") + "\"");
			} else if (path.endsWith("wap")) {
				order.put("url", base + "/wap/pay?order_id=" + oid);
			}
			out = result(order);
			break;
		case "/wap/pay":
			// Unpaid, the page leads to no address that the SDK takes for a result.
			html(ex, paid ? "<form action=\"https://wan.evrovan.com/payresult.do\"><input type=\"hidden\" name=\"order_id\" value=\""
					+ p.get("order_id") + "\">订单 " + p.get("order_id") + " <input type=\"submit\" value=\"付款\"></form>"
					: "订单 " + p.get("order_id") + " 未支付");
			return;
		case "/api/v1/payment/history":
			// type 1 succeeded (40), 2 failed (30, never), 3 in progress (10: every unpaid order).
			int status = new int[] { 0, 40, 30, 10 }[Integer.parseInt(p.get("type"))];
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject o : orders) {
				if (status == (paid ? 40 : 10) && o.getString("user_id").equals(p.get("user_id"))) {
					mine.add(o.put("status", status));
				}
			}
			int from = Math.min(mine.size(), (Integer.parseInt(p.get("page")) - 1) * 10);
			out = result(new JSONArray(mine.subList(from, Math.min(mine.size(), from + 10))));
			break;
		case "/api/v1/feedback/submit":
			feedback.add(new JSONObject().put("user_id", p.get("user_id")).put("content", p.get("content"))
					.put("contact", p.get("contact")));
			out = result("ok");
			break;
		case "/api/v1/feedback/list":
			JSONArray list = new JSONArray();
			for (JSONObject o : feedback) {
				if (o.getString("user_id").equals(p.get("user_id"))) {
					list.put(o);
				}
			}
			out = result(list);
			break;
		case "/api/v1/login/record":
			out = result("ok");
			break;
		case "/static/agreement.html":
		case "/u/findpass.do":
		case "/payresult.do":
		case "/api/peakResult.do":
			html(ex, path);
			return;
		case "/ServerList/qiHoo360/token":
			// Unlike an OAuth 2.0 token endpoint, any non-empty authorization code is accepted and
			// itself becomes the user's name; no client credentials or redirect URI are checked.
			String user = "authorization_code".equals(p.get("grant_type")) ? p.get("code")
					: refresh360.remove(p.get("refresh_token"));
			if (user == null || user.isEmpty()) {
				json(ex, 400, new JSONObject().put("error", "invalid_grant"));
				return;
			}
			String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
			tokens360.put(access, user);
			refresh360.put(refresh, user);
			// expires_in promises an hour, but access tokens in tokens360 never expire here; only
			// a refresh token is used up, by the remove above.
			json(ex, 200, new JSONObject().put("access_token", access).put("refresh_token", refresh).put("expires_in", 3600));
			return;
		case "/ServerList/qiHoo360/user":
			String name = tokens360.get(p.get("access_token"));
			if (name == null) {
				json(ex, 401, new JSONObject().put("error", "invalid_token"));
			} else {
				json(ex, 200, new JSONObject().put("id", String.valueOf(name.hashCode() & 0x7fffffff)).put("name", name));
			}
			return;
		case "/ServerList/pay/qiHoo360Notify":
			send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			return;
		default:
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		json(ex, 200, out);
	}

	private static String sig(Map<String, String> p, String appKey) throws Exception {
		TreeSet<String> set = new TreeSet<String>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("api_token")) {
				set.add(e.getKey() + "=" + URLEncoder.encode(e.getValue(), "utf-8"));
			}
		}
		return md5(String.join("&", set) + appKey);
	}

	private static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	/** A new account; the plain password is kept as MD5, the form login sends. bind_uid keeps that id. */
	private static void register(String name, Map<String, String> p) throws Exception {
		ids.put(name, p.containsKey("bind_uid") ? Long.parseLong(p.get("bind_uid")) : nextId++);
		pwds.put(name, md5(p.get("password")));
	}

	/** Opens a session and, with a udid, makes this account the device's newest. */
	private static JSONObject session(long userId, String udid, int type, String name) throws Exception {
		String sessionKey = UUID.randomUUID().toString();
		sessions.put(sessionKey, userId);
		if (udid != null) {
			List<JSONObject> l = recent.computeIfAbsent(udid, k -> new ArrayList<JSONObject>());
			l.removeIf(o -> name.equals(o.optString("user")));
			l.add(new JSONObject().put("type", type).put("user", name));
		}
		return result(new JSONObject().put("user_id", userId).put("session_key", sessionKey));
	}

	private static JSONObject captcha(String base) throws Exception {
		String id = UUID.randomUUID().toString();
		lastCaptchaCode = String.valueOf(1000 + random.nextInt(9000));
		captchas.put(id, lastCaptchaCode);
		return new JSONObject().put("need_captcha", true).put("url", base + "/captcha.png?id=" + id).put("captcha_id", id);
	}

	private static JSONObject result(Object r) throws Exception {
		return new JSONObject().put("result", r);
	}

	private static JSONObject error(int code, String message) throws Exception {
		return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
	}

	private static void json(HttpExchange ex, int status, JSONObject o) throws IOException {
		send(ex, status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void html(HttpExchange ex, String content) throws IOException {
		send(ex, 200, "text/html; charset=utf-8",
				("<html><body>" + content + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
