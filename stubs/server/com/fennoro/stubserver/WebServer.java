package com.fennoro.stubserver;

import com.fennoro.mashangwan.utils.MyConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in (test source, not the real services): a small working replacement for the app's web backend and for the
 * outside web services the app calls, on HTTP 127.0.0.1:80. Every host name reaches it through stubs/hosts, so it
 * dispatches by path. State (served version, SMS codes; unlocks are the command server's) is in memory;
 * data comes from the small files in stubs/server/data/. URLs and reply shapes: see the README's stand-in lines.
 */
public class WebServer {

	private static final File DATA = new File("stubs/server/data");
	private static final int PAGE_SIZE = 4;
	private static final String DEF_VERSION = "1.0.0", DEF_INFO = "新版本上线：修复已知问题，提升试玩体验";

	private static boolean started;
	private static volatile boolean down;
	private static String version = DEF_VERSION, forceVersion = DEF_VERSION, info = DEF_INFO;
	private static final Map<String, String> smsCodes = new HashMap<String, String>();
	private static final Random random = new Random();

	/**
	 * Listens on 127.0.0.1:80 once per JVM. Robolectric loads this class again in each sandbox: a copy that finds the
	 * port taken by a copy (or a server command) already serving goes on using that one, over its /stub/ paths.
	 */
	public static synchronized void start() {
		if (started)
			return;
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			s.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					try {
						serve(ex);
					} catch (Exception e) {
						e.printStackTrace();
						send(ex, 500, "text/plain", e.toString());
					} finally {
						ex.close();
					}
				}
			});
			s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stub-web");
					t.setDaemon(true);
					return t;
				}
			}));
			s.start();
		} catch (BindException e) {
			if (!"web stand-in".equals(get("ping")))
				throw new RuntimeException("127.0.0.1:80 is taken by another server", e);
		} catch (IOException e) {
			throw new RuntimeException("web stand-in cannot listen on 127.0.0.1:80", e);
		}
		started = true;
	}

	// Tests' controls. Each goes through the serving copy's /stub/ paths (see start), so none may hold this lock.

	/** The version in version_msw.xml's versionname: a newer one than the app's asks for an update. */
	public static void setVersion(String v) { call("version?versionname=" + enc(v)); }

	/** The version in forcename: an app older than it must update (forced). */
	public static void setForceVersion(String v) { call("version?forcename=" + enc(v)); }

	/** The update note (info). */
	public static void setInfo(String s) { call("version?info=" + enc(s)); }

	/** Back to the served defaults: version and force version 1.0.0 (the app's), the default note. */
	public static void resetVersion() { call("version?reset=1"); }

	/** The SMS code last issued to phone and not yet used, or null. */
	public static String codeFor(String phone) {
		String code = call("code?phone=" + enc(phone));
		return code == null || code.length() == 0 ? null : code;
	}

	/** While down, every path but /stub/ answers 503, as a server that is out. */
	public static void setDown(boolean on) { call("down?on=" + (on ? 1 : 0)); }

	/** The command server's requests with that cmd number so far, oldest first. */
	public static List<String> commands(int cmd) {
		List<String> list = new ArrayList<String>();
		for (String r : call("cmds?cmd=" + cmd).split("\n"))
			if (r.length() > 0)
				list.add(r);
		return list;
	}

	private static String call(String op) {
		start();
		return get(op);
	}

	private static String get(String op) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/stub/" + op).openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(5000);
			InputStream in = c.getInputStream();
			try {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static synchronized String control(String op, Map<String, String> q) {
		if (op.equals("version")) {
			if (q.containsKey("reset")) {
				version = forceVersion = DEF_VERSION;
				info = DEF_INFO;
			}
			version = q.containsKey("versionname") ? q.get("versionname") : version;
			forceVersion = q.containsKey("forcename") ? q.get("forcename") : forceVersion;
			info = q.containsKey("info") ? q.get("info") : info;
			return version + " " + forceVersion;
		} else if (op.equals("down")) {
			down = "1".equals(q.get("on"));
			return down ? "down" : "up";
		} else if (op.equals("cmds")) {
			return CommandServer.received(q.get("cmd"));
		} else if (op.equals("code")) {
			String code = smsCodes.get(q.get("phone"));
			return code == null ? "" : code;
		}
		return "web stand-in";
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "www.game-service.example" : host.replaceFirst(":.*", "");
		String json = "application/json;charset=utf-8";
		if (path.startsWith("/stub/")) {
			send(ex, 200, "text/plain;charset=utf-8", control(path.substring(6), q));
		} else if (down) {
			send(ex, 503, "text/plain", "down");
		} else if (path.equals("/cvplayer/version_msw.xml")) {
			send(ex, 200, "text/xml;charset=utf-8", configXml(host));
		} else if (path.equals("/msw/mswbacke/getHttpJp!boutique")) {
			send(ex, 200, json, boutique(q.get("devnum")));
		} else if (path.equals("/msw" + MyConfig.TITLE_URL)) {
			JsonArray a = new JsonArray();
			for (String c : categories())
				a.add(obj("cate", c));
			send(ex, 200, json, data(a));
		} else if (path.equals("/msw/mswbacke/getAppHttpGame!getGameInfo")) {
			send(ex, 200, json, data(page(boxRows(q.get("cate")), q.get("page"))));
		} else if (path.equals("/msw/mswbacke/getHttpZx!information")) {
			send(ex, 200, json, data(page(newsRows(), q.get("page"))));
		} else if (path.equals("/sms/send")) {
			sms(ex, q.get("phone"));
		} else if (path.equals("/sms/verify")) {
			send(ex, 200, json, "{\"code\":" + (verify(q.get("phone"), q.get("code")) ? 200 : 413) + "}");
		} else if (path.equals("/location/ip")) {
			String ip = q.get("ip");
			send(ex, 200, json, ipLocation(ip == null || ip.length() == 0
					? ex.getRemoteAddress().getAddress().getHostAddress() : ip));
		} else if (path.startsWith("/geocoder/v2")) {
			String cb = q.get("callback"), r = reverse(q.get("location"));
			send(ex, 200, json, cb == null || cb.length() == 0 ? r : cb + "&&" + cb + "(" + r + ")");
		} else if (path.equals("/maps/api/geocode/json")) {
			send(ex, 200, json, google(q.get("latlng")));
		} else if (path.startsWith("/mswapk/")) {
			send(ex, 200, "application/vnd.android.package-archive", file("msw.apk"));
		} else if (path.matches("(?i).*\\.(png|jpe?g|gif|webp)")) {
			send(ex, 200, "image/png", file("p.png"));
		} else if (path.matches("(?i).*\\.html?")) {
			send(ex, 200, "text/html;charset=utf-8", file("page.html"));
		} else {
			send(ex, 404, "text/plain", "not found: " + path);
		}
	}

	// ---- config XML: the keys ParseXmlService hands to the update check and the config loader

	private static synchronized String configXml(String host) {
		String base = "http://" + host;
		String[][] kv = {
				{"versionname", version}, {"forcename", forceVersion}, {"info", info},
				{"url", base + "/mswapk/msw.apk"}, {"name", "msw.apk"},
				{"sharetitle", "欢迎加入%s的世界"}, {"sharetext", "云端试玩，无需下载，点开就玩"},
				{"jpsharetitle", "邀请好友一起试玩"}, {"jpsharetext", "分享给好友即可解锁新游戏"},
				{"jpshareurl", base + "/msw/act/share.html"}, {"cmdurl", host},
				{"ggimg", base + "/msw/img/gg.jpg"}, {"ggurl", base + "/msw/act/gg.html"},
				{"ggtitle", "新游首发"}, {"ggtime", "3"}};
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n");
		for (String[] e : kv)
			sb.append("\t<").append(e[0]).append('>').append(e[1].replace("&", "&amp;").replace("<", "&lt;"))
					.append("</").append(e[0]).append(">\n");
		return sb.append("</update>\n").toString();
	}

	// ---- featured JSON: the data file, with each rank / list lock following this device's unlocks (cmd915), which
	// the command server keeps; StubServers starts both in one class loader, so this reads the serving copy's.

	private static String boutique(String devnum) throws IOException {
		JsonObject o = JsonParser.parseString(text("boutique.json")).getAsJsonObject();
		unlockAll(o.getAsJsonArray("jpVipRank"), "jpIsLock", devnum == null ? "" : devnum);
		unlockAll(o.getAsJsonArray("jpVedio"), "islock", devnum == null ? "" : devnum);
		return o.toString();
	}

	private static void unlockAll(JsonArray a, String key, String devnum) {
		for (JsonElement e : a) {
			JsonObject item = e.getAsJsonObject();
			if (CommandServer.isUnlocked(devnum, item.get("appid").getAsInt()))
				item.addProperty(key, "1");
		}
	}

	// ---- box categories and list, news list (rows from data files, PAGE_SIZE rows a page, page 0 first)

	private static List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : text(name).split("\n"))
			if (line.trim().length() > 0 && !line.startsWith("#"))
				rows.add(line.trim().split("\\|"));
		return rows;
	}

	private static List<String> categories() throws IOException {
		List<String> cates = new ArrayList<String>();
		for (String[] r : rows("box.txt"))
			if (!cates.contains(r[0]))
				cates.add(r[0]);
		return cates;
	}

	private static JsonArray boxRows(String cate) throws IOException {
		JsonArray a = new JsonArray();
		for (String[] r : rows("box.txt")) {
			if (cate != null && cate.length() > 0 && !cate.equals(r[0]))
				continue;
			JsonObject o = obj("appLogo", "img/box" + r[1] + ".png");
			o.addProperty("appTitle", r[3]);
			o.addProperty("appTryCount", Integer.parseInt(r[6]));
			o.addProperty("isDeposit", Integer.parseInt(r[5]));
			o.addProperty("appDetail", r[4]);
			o.addProperty("appCate1", r[0]);
			o.addProperty("appCate2", "");
			o.addProperty("appCate", r[0]);
			o.addProperty("appId", Integer.parseInt(r[1]));
			o.addProperty("sdkId", Integer.parseInt(r[2]));
			o.addProperty("infoPage", "box/" + r[1] + ".html");
			o.addProperty("itemType", 0);
			a.add(o);
		}
		return a;
	}

	private static JsonArray newsRows() throws IOException {
		JsonArray a = new JsonArray();
		for (String[] r : rows("news.txt")) {
			JsonObject o = obj("ZxId", r[0]);
			o.addProperty("itemType", r[1]);
			o.addProperty("zxTitle", r[5]);
			o.addProperty("zxImg", "img/zx" + r[0] + ".jpg");
			o.addProperty("zxTime", r[3]);
			o.addProperty("zxRead", r[4]);
			o.addProperty("zxMark", r[2]);
			o.addProperty("infopage", "zx/" + r[0] + ".html");
			o.addProperty("introduce", r[6]);
			a.add(o);
		}
		return a;
	}

	private static JsonArray page(JsonArray all, String page) {
		int p = 0;
		try {
			p = Math.max(0, Integer.parseInt(page));
		} catch (Exception e) {
		}
		JsonArray a = new JsonArray();
		for (int i = p * PAGE_SIZE; i < all.size() && i < (p + 1) * PAGE_SIZE; i++)
			a.add(all.get(i));
		return a;
	}

	private static String data(JsonArray a) {
		JsonObject o = new JsonObject();
		o.add("data", a);
		return o.toString();
	}

	private static JsonObject obj(String k, String v) {
		JsonObject o = new JsonObject();
		o.addProperty(k, v);
		return o;
	}

	// ---- SMS code service: a random 4-digit code per phone, printed, used up by a right check

	private static void sms(HttpExchange ex, String phone) throws IOException {
		if (phone == null || !phone.matches("1\\d{10}")) {
			send(ex, 400, "application/json;charset=utf-8", "{\"code\":414}");
			return;
		}
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (WebServer.class) {
			smsCodes.put(phone, code);
		}
		System.out.println("SMS to " + phone + ": " + code);
		send(ex, 200, "application/json;charset=utf-8", "{\"code\":200}");
	}

	private static synchronized boolean verify(String phone, String code) {
		if (code == null || !code.equals(smsCodes.get(phone)))
			return false;
		smsCodes.remove(phone);
		return true;
	}

	// ---- map services: address -> city point, point -> nearest city (data/cities.txt)

	private static String ipLocation(String ip) throws IOException {
		String[] best = null;
		for (String[] c : rows("cities.txt"))
			if (c.length > 4 && ip.startsWith(c[4]) && (best == null || c[4].length() > best[4].length()))
				best = c;
		if (best == null)
			return "{\"status\":1,\"message\":\"no city for " + ip + "\"}";
		JsonObject detail = obj("province", best[0]);
		detail.addProperty("city", best[1]);
		JsonObject point = obj("x", best[2]);
		point.addProperty("y", best[3]);
		JsonObject content = obj("address", best[1]);
		content.add("address_detail", detail);
		content.add("point", point);
		JsonObject o = obj("address", "CN|" + best[0] + "|" + best[1] + "|None|LOCAL|0|0");
		o.add("content", content);
		o.addProperty("status", 0);
		return o.toString();
	}

	/** The nearest city to "lat,lng", or null when the point can't be read. */
	private static String[] nearest(String latLng) throws IOException {
		double lat, lng;
		try {
			String[] p = latLng.split(",");
			lat = Double.parseDouble(p[0].trim());
			lng = Double.parseDouble(p[1].trim());
		} catch (Exception e) {
			return null;
		}
		String[] best = null;
		double bestD = Double.MAX_VALUE;
		for (String[] c : rows("cities.txt")) {
			double dx = Double.parseDouble(c[2]) - lng, dy = Double.parseDouble(c[3]) - lat, d = dx * dx + dy * dy;
			if (d < bestD) {
				bestD = d;
				best = c;
			}
		}
		return best;
	}

	private static String reverse(String latLng) throws IOException {
		String[] c = nearest(latLng);
		if (c == null)
			return "{\"status\":2,\"message\":\"Parameter Invalid\"}";
		JsonObject comp = obj("country", "中国");
		comp.addProperty("province", c[0]);
		comp.addProperty("city", c[1]);
		comp.addProperty("district", "");
		comp.addProperty("street", "");
		JsonObject loc = new JsonObject();
		loc.addProperty("lng", Double.parseDouble(c[2]));
		loc.addProperty("lat", Double.parseDouble(c[3]));
		JsonObject result = new JsonObject();
		result.add("location", loc);
		result.addProperty("formatted_address", address(c));
		result.add("addressComponent", comp);
		JsonObject o = new JsonObject();
		o.addProperty("status", 0);
		o.add("result", result);
		return o.toString();
	}

	/**
	 * Unlike the Google Geocoding API, whose results also carry address_components, geometry,
	 * place_id and types and which refuses requests without a valid key, this answers any readable
	 * latlng with one result holding only formatted_address and ignores every other parameter.
	 */
	private static String google(String latLng) throws IOException {
		String[] c = nearest(latLng);
		if (c == null)
			return "{\"results\":[],\"status\":\"INVALID_REQUEST\"}";
		JsonArray results = new JsonArray();
		results.add(obj("formatted_address", "中国" + address(c)));
		JsonObject o = new JsonObject();
		o.add("results", results);
		o.addProperty("status", "OK");
		return o.toString();
	}

	private static String address(String[] c) {
		return c[0].equals(c[1]) ? c[1] : c[0] + c[1];
	}

	// ---- plumbing

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return q;
	}

	private static byte[] file(String name) throws IOException {
		return Files.readAllBytes(new File(DATA, name).toPath());
	}

	private static String text(String name) throws IOException {
		return new String(file(name), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
