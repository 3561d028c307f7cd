/*
 * Local replacement of the app's own server. It stands in for the remote portal behind
 * Configuration.prefix ("…/wifiPortal") and for the apiUrl that the login callback hands out (both
 * are served here under one base, getBase()), for the connectivity probe page that
 * UserUtil.JudgeConnectedUrl names (getCheckUrl()), and for the host of advert pictures and app
 * packages (LoadAsyncTask downloads). It runs on the JDK's com.sun.net.httpserver, on a free port
 * of 127.0.0.1, and answers from a small in-memory store and from what each request sends.
 * JSON replies are {"code":int,"message":String,"data":…} with the field names of the app's data
 * classes; 400 = missing or bad parameter, 404 = token error, 500 = system error.
 * Payment is not done here: buy.api only creates an unpaid order; a test marks it paid with
 * markPaid(orderId).
 */
package com.velmeren.iwifi.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Every handler that reads or changes the store runs inside synchronized(this), and the store
 * methods for tests are synchronized as well, so a request and a test call never interleave within
 * one store update. start must run before any method that builds a URL, because those read the
 * port from the bound server.
 */
public class AppServer {

	/**
	 * handle strips this prefix before dispatching, so the cases in call and page begin at
	 * "/app/...".
	 */
	public static final String BASE_PATH = "/wifiPortal";
	/**
	 * Served at the server root, outside BASE_PATH, so it is matched before the portal routes.
	 */
	public static final String CHECK_PATH = "/apptest.jsp";
	/** 连通检测页返回的标记 (LoginUtil.JUDGE_CONNECTED_RETURN) */
	public static final String CHECK_MARK = "ok:app_sunbird";
	/** AlipayActivity / 登录页回调前缀 */
	public static final String CALLBACK_PREFIX = "iwifi-jscall:;;;;callClient:;;;;";
	/** 分享奖励 (每天一次) */
	public static final int SHARE_AIDOU = 30;
	/** exchange.api eid=0: 每兑换一次上网次数所需爱豆 */
	public static final int EXCHANGE_AIDOU_PER_TIME = 100;
	/** 签到: 连续第 n 天得 min(n, 7) * 5 爱豆 */
	public static final int SIGN_AIDOU_STEP = 5;
	/**
	 * Byte length of every generated package served as appN.apk (6 * 1024 = 6144).
	 */
	public static final int PACKAGE_SIZE = 6 * 1024;

	/** 记录类型: 2 = 获得 (列表显示 "+"), 1 = 消费 */
	private static final int REC_EARN = 2, REC_SPEND = 1;
	/**
	 * Codes stored in Rec.action by the server's own awards. winaidou.api and winscore.api store
	 * the client's action numbers (10, 12, 13 or 11) instead, and consumeData.api can filter on
	 * either kind.
	 */
	private static final int ACT_SIGN = 1, ACT_SHARE = 14, ACT_DOWNLOAD = 15, ACT_BUY = 16, ACT_EXCHANGE = 17;

	/**
	 * Records are immutable: markPaid stores a copy with paid set to true. uid is the buyer, whom
	 * pay.jhtml sends the callback for, and targetUid is the user who receives the aidou.
	 */
	public record Order(long id, String uid, String targetUid, long gid, String money, long aidou,
			long extra, boolean paid) {
	}

	/**
	 * uid is null when feedback was sent without uid and token.
	 */
	public record Feedback(String uid, int type, String content, String email) {
	}

	/**
	 * awards holds the keys of one-time rewards ("date|action|recid", "winscore|appid",
	 * "date|share", "download|recid"), so a repeated claim finds its key already present and gets
	 * code 201. pushed holds the ids of push messages already delivered to this user. signStreak
	 * is read only together with lastSign.
	 */
	private static class User {
		String id, mobile, password, token, username;
		int aidou, exchangeaidou, conntimes, logins, wireless = 1, signStreak;
		boolean online;
		LocalDate lastSign, lastCard;
		final Set<String> awards = new HashSet<>();
		final Set<String> pushed = new HashSet<>();
	}

	/**
	 * One ledger row: type is REC_EARN or REC_SPEND, and createTime is clock.millis() when the row
	 * was written.
	 */
	private static class Rec {
		String uid, actionname;
		long createTime;
		int type, aidou, action;
	}

	private static class Good {
		long id, aidou, extra;
		String money;
	}

	private static class Advert {
		long adid;
		int type, clicks;
		String title;
	}

	private static class App {
		int recid, aidou;
		String recname, packname, des;
	}

	private static class Push {
		long id;
		String uid, title, desc;
	}

	/**
	 * Thrown inside call and page. api turns it into the JSON code and message with HTTP 200, and
	 * page turns it into an HTML page with HTTP 404 or 400.
	 */
	private static class ApiError extends RuntimeException {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * code is the JSON "code" field, not the HTTP status, and can be 200, 201, 119, 405, 406, 505,
	 * -1 or -2.
	 */
	private static class Reply {
		final int code;
		final String message;
		final Object data;

		Reply(int code, String message, Object data) {
			this.code = code;
			this.message = message;
			this.data = data;
		}
	}

	/**
	 * Gson escapes characters such as <, > and & by default. Turning that off keeps them literal
	 * in replies and in the login callback JSON.
	 */
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	/**
	 * Tokens come from SecureRandom, while the vieCard draw uses a plain Random.
	 */
	private final SecureRandom tokens = new SecureRandom();
	private final Random cardRandom = new Random();

	/**
	 * Insertion order matters: byToken and byMobile return the first matching user added. addUser
	 * does not reject a repeated mobile, so a later user with the same mobile is never found by
	 * mobile.
	 */
	private final Map<String, User> users = new LinkedHashMap<>();
	private final List<Rec> records = new ArrayList<>();
	private final List<Good> goods = new ArrayList<>();
	private final List<Advert> adverts = new ArrayList<>();
	private final List<App> apps = new ArrayList<>();
	private final List<Push> pushes = new ArrayList<>();
	/**
	 * Keyed by order id in creation order; listOrders returns a copy in that order.
	 */
	private final Map<Long, Order> orders = new LinkedHashMap<>();
	private final List<Feedback> feedbacks = new ArrayList<>();
	/** online.api: aflagcode -> deviceid */
	private final Map<String, String> sessions = new HashMap<>();
	/** offline.api: deviceid|日期 -> 当天下线次数 */
	private final Map<String, Integer> offlineTimes = new HashMap<>();
	/**
	 * Date to number of cards given that day, compared with cardsPerDay in vieCard.api.
	 */
	private final Map<LocalDate, Integer> cardsGiven = new HashMap<>();

	/**
	 * One counter shared by goods, adverts, apps, push messages and orders, so ids are unique
	 * across these kinds: addGoods then addAdvert gives 1 and 2.
	 */
	private long nextId = 1;
	/**
	 * uids are decimal strings starting at "10001".
	 */
	private int nextUid = 10001;
	private boolean connected = true;
	private int cardsPerDay = 10;
	/**
	 * Percentage for the vieCard draw. nextInt(100) is below 100 in every case, so 100 makes every
	 * draw within the daily limit succeed, and 0 makes every draw fail.
	 */
	private int vieCardChance = 100;
	/**
	 * today(), dayOf and record timestamps all read this clock, so a test can move days with
	 * setClock.
	 */
	private Clock clock = Clock.systemDefaultZone();

	private HttpServer server;
	private ExecutorService executor;

	// ---------------------------------------------------------------- life cycle

	public synchronized void start() throws IOException {
		// Port 0 lets the system choose a free port, and the address binds loopback only. getRoot
		// reads the chosen port back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", this::handle);
		// Requests run on pooled threads; the locks in check, file, api and page order their
		// access to the store.
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	/**
	 * The null check makes a second stop do nothing. After stop, getRoot and every URL builder
	 * throw until start runs again, and a restart binds a new port.
	 */
	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/**
	 * Throws NullPointerException while server is null, that is, before start or after stop.
	 */
	public String getRoot() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** 即 Configuration.prefix 与登录回调给出的 apiurl */
	public String getBase() {
		return getRoot() + BASE_PATH;
	}

	/** 即 UserUtil.JudgeConnectedUrl */
	public String getCheckUrl() {
		return getRoot() + CHECK_PATH;
	}

	/** 登录页 (Configuration.prefix + LoginUtil.loginPrefix) */
	public String getLoginUrl() {
		return getBase() + "/app/user/userlogin.jhtml?source=app&stype=android";
	}

	// ---------------------------------------------------------------- store, for tests

	public synchronized String addUser(String mobile, String password, int aidou) {
		User u = new User();
		u.id = String.valueOf(nextUid++);
		u.mobile = mobile;
		u.password = password;
		u.username = mobile;
		u.aidou = aidou;
		// A token is issued at creation, so tests can call the API with getToken without going
		// through the login page.
		u.token = newToken();
		users.put(u.id, u);
		return u.id;
	}

	public synchronized int getAidou(String uid) {
		// user() throws IllegalArgumentException for an unknown uid in all of these getters.
		return user(uid).aidou;
	}

	public synchronized String getToken(String uid) {
		return user(uid).token;
	}

	public synchronized int getConntimes(String uid) {
		return user(uid).conntimes;
	}

	public synchronized boolean isOnline(String uid) {
		return user(uid).online;
	}

	public synchronized long addGoods(String money, long aidou, long extra) {
		Good g = new Good();
		g.id = nextId++;
		g.money = money;
		g.aidou = aidou;
		g.extra = extra;
		goods.add(g);
		return g.id;
	}

	/** type: 1 首页头部广告, 2 赚爱豆头部广告; 所有广告都列在 advertise.api 中 */
	public synchronized long addAdvert(String title, int type) {
		// getHeaderAd.api answers with the last-added advert of a type, so adding a second type-1
		// advert replaces the first in the header.
		Advert a = new Advert();
		a.adid = nextId++;
		a.title = title;
		a.type = type;
		adverts.add(a);
		return a.adid;
	}

	/**
	 * Counts hits recorded by adstat.api; an unknown adid throws.
	 */
	public synchronized int getAdClicks(long adid) {
		for (Advert a : adverts) {
			if (a.adid == adid) {
				return a.clicks;
			}
		}
		throw new IllegalArgumentException("no advert " + adid);
	}

	public synchronized int addApp(String recname, String packname, String des, int aidou) {
		App a = new App();
		// Shares the long counter, so the id is narrowed to int for the app's recid.
		a.recid = (int) nextId++;
		a.recname = recname;
		a.packname = packname;
		a.des = des;
		a.aidou = aidou;
		apps.add(a);
		return a.recid;
	}

	/** uid 为 null 时发给所有用户; 每个用户每条消息只取到一次 */
	public synchronized void addPushMsg(String uid, String title, String desc) {
		Push p = new Push();
		p.id = nextId++;
		p.uid = uid;
		p.title = title;
		p.desc = desc;
		pushes.add(p);
	}

	public synchronized List<Order> listOrders() {
		// A copy, so callers cannot change the store through the list.
		return new ArrayList<>(orders.values());
	}

	/**
	 * 标记订单已支付, 把商品的爱豆加赠送爱豆加给订单的受益用户 (本人或 othermobile).
	 * 订单不存在或已支付时返回 false.
	 */
	public synchronized boolean markPaid(long orderId) {
		Order o = orders.get(orderId);
		// An unknown id or an order that is already paid changes nothing, so calling markPaid
		// twice credits once.
		if (o == null || o.paid()) {
			return false;
		}
		orders.put(orderId, new Order(o.id(), o.uid(), o.targetUid(), o.gid(), o.money(), o.aidou(),
				o.extra(), true));
		// The target existed when the order was made and no user is ever removed. Example: a good
		// of 300 aidou with 30 extra credits 330 and writes one REC_EARN row with ACT_BUY.
		award(users.get(o.targetUid()), (int) (o.aidou() + o.extra()), ACT_BUY, "购买爱豆");
		return true;
	}

	public synchronized List<Feedback> listFeedback() {
		return new ArrayList<>(feedbacks);
	}

	/** false 时连通检测页不再返回标记, 而是转到登录页 (像未认证的热点) */
	public synchronized void setConnected(boolean connected) {
		this.connected = connected;
	}

	public synchronized void setCardsPerDay(int cardsPerDay) {
		this.cardsPerDay = cardsPerDay;
	}

	/** vieCard.api 抢中的概率 (百分比) */
	public synchronized void setVieCardChance(int percent) {
		this.vieCardChance = percent;
	}

	/** 用于签到、每日奖励等按天计算的逻辑 */
	public synchronized void setClock(Clock clock) {
		this.clock = clock;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		// Parameters are read, consuming the body, before routing. A query with an invalid percent
		// escape makes URLDecoder throw on any path, and the catch below answers 500.
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			if (path.equals(CHECK_PATH)) {
				check(ex);
			} else if (path.startsWith("/files/")) {
				file(ex, path.substring("/files/".length()));
			} else if (path.startsWith(BASE_PATH + "/") && path.endsWith(".api") && !path.endsWith("/buy.api")) {
				api(ex, path.substring(BASE_PATH.length()), p);
			} else if (path.startsWith(BASE_PATH + "/")) {
				page(ex, path.substring(BASE_PATH.length()), p);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", bytes("error"));
		} finally {
			ex.close();
		}
	}

	/** 查询串和 x-www-form-urlencoded 请求体的参数 (UTF-8) */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		// Query pairs go in first, then form body pairs, so a body key overrides the same query
		// key. A body with another content type is read and discarded.
		Map<String, String> p = new LinkedHashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		try (InputStream in = ex.getRequestBody()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(body, p);
			}
		}
		return p;
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		// A pair without '=' gets an empty value, and a repeated key keeps its last value.
		// URLDecoder also turns '+' into a space.
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// For HEAD, the length the body would have is sent as a header, and -1 tells HttpServer to
		// send no body.
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
		} else {
			// HttpServer treats 0 as chunked and -1 as no body, so an empty body is announced as
			// -1.
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private void check(HttpExchange ex) throws IOException {
		boolean on;
		// Only the flag is read under the lock; the reply is written outside it, so a slow client
		// does not block other requests.
		synchronized (this) {
			on = connected;
		}
		if (on) {
			send(ex, 200, "text/plain; charset=utf-8", bytes(CHECK_MARK));
		} else {
			// While disconnected, the probe redirects to the login page instead of returning the
			// mark, and the body repeats the link.
			ex.getResponseHeaders().set("Location", getLoginUrl());
			send(ex, 302, "text/html; charset=utf-8", bytes(html("认证", "<a href=\"" + esc(getLoginUrl()) + "\">登录</a>")));
		}
	}

	// ---------------------------------------------------------------- files

	private void file(HttpExchange ex, String name) throws IOException {
		byte[] data = null;
		String type = null;
		synchronized (this) {
			if (name.matches("ad\\d+\\.png")) {
				// Strips "ad" and ".png": "ad12.png" gives 12. A digit run too long for a long
				// throws, which handle answers with 500.
				long id = Long.parseLong(name.substring(2, name.length() - 4));
				for (Advert a : adverts) {
					if (a.adid == id) {
						// The colour is derived from the id, so an advert's picture is the same on
						// every request.
						data = png(64, 32, (int) (id * 0x3a5f17) & 0xffffff);
						type = "image/png";
					}
				}
			} else if (name.matches("app\\d+\\.(png|apk)")) {
				// Strips "app" and the four-character extension, so "app7.apk" and "app7.png" both
				// give 7.
				int id = Integer.parseInt(name.substring(3, name.length() - 4));
				for (App a : apps) {
					if (a.recid == id && name.endsWith(".png")) {
						data = png(48, 48, (id * 0x1f3d5b) & 0xffffff);
						type = "image/png";
					} else if (a.recid == id) {
						data = apk(id);
						type = "application/vnd.android.package-archive";
					}
				}
			}
		}
		if (data == null) {
			send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
			return;
		}
		// Only a single "bytes=" range is honoured; any other Range header gets the whole file
		// with 200.
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, type, data);
			return;
		}
		String[] se = range.substring("bytes=".length()).split("-", 2);
		long start, end;
		try {
			// Three forms are accepted. For the 6144-byte package: "bytes=-100" gives 6044-6143;
			// "bytes=6000-" gives 6000-6143; "bytes=0-99999" is clamped to 0-6143. A suffix longer
			// than the file starts at 0.
			if (se[0].isEmpty()) {
				start = Math.max(0, data.length - Long.parseLong(se[1]));
				end = data.length - 1;
			} else {
				start = Long.parseLong(se[0]);
				end = se.length < 2 || se[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(se[1]), data.length - 1);
			}
		} catch (NumberFormatException e) {
			// A non-numeric bound, including a list such as "0-1,5-6" whose second part does not
			// parse, ends as 416 below.
			start = -1;
			end = -1;
		}
		// Unsatisfiable ranges get 416 with the total size, for example "bytes=7000-" or the empty
		// suffix "bytes=-0", which gives start 6144 and end 6143.
		if (start < 0 || start > end || start >= data.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, "text/plain; charset=utf-8", new byte[0]);
			return;
		}
		// The casts hold because the files here are a few kilobytes.
		byte[] part = new byte[(int) (end - start + 1)];
		System.arraycopy(data, (int) start, part, 0, part.length);
		ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		send(ex, 206, type, part);
	}

	/** 一张单色 PNG 图 */
	private static byte[] png(int w, int h, int rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Loops because one deflate call fills at most buf.length bytes; each call returns how
		// many bytes it wrote.
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		// Width and height are written as big-endian 32-bit values, followed by the fixed header
		// fields.
		byte[] ihdr = { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
				(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 };
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	/**
	 * Layout: 4-byte big-endian data length, type, data, then the CRC-32 over type and data only,
	 * as PNG defines it.
	 */
	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		int n = data.length;
		out.writeBytes(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.writeBytes(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	/** 应用安装包的内容: 每个应用固定的一段字节 */
	private static byte[] apk(int recid) {
		byte[] b = new byte[PACKAGE_SIZE];
		// Seeded by recid, so an app's package bytes are identical on every request and a download
		// resumed with a Range fits the part already fetched.
		new Random(recid).nextBytes(b);
		// The first four bytes are replaced with the signature that starts a ZIP archive, which an
		// APK is.
		b[0] = 'P';
		b[1] = 'K';
		b[2] = 3;
		b[3] = 4;
		return b;
	}

	private String picurl(Advert a) {
		return getRoot() + "/files/ad" + a.adid + ".png";
	}

	// ---------------------------------------------------------------- JSON API

	private void api(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		Reply r;
		try {
			synchronized (this) {
				// The whole operation runs under the lock, so checks such as "enough aidou" and
				// the update that follows see the same state.
				r = call(path, p);
			}
		} catch (ApiError e) {
			r = new Reply(e.code, e.getMessage(), null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = new Reply(500, "系统错误", null);
		}
		// null means no case in call matched, which is answered as a plain 404 rather than JSON.
		if (r == null) {
			send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
			return;
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", r.code);
		m.put("message", r.message);
		// Gson omits null map values by default, so a null data or message leaves that key out of
		// the reply.
		m.put("data", r.data);
		// Every JSON reply is HTTP 200; errors are told only by code.
		send(ex, 200, "application/json; charset=utf-8", bytes(gson.toJson(m)));
	}

	private static Reply ok(Object data) {
		return new Reply(200, "成功", data);
	}

	private static ApiError badParam() {
		return new ApiError(400, "参数错误");
	}

	/**
	 * A missing or empty value gives 400. needInt trims the value first and gives 400 for a
	 * non-integer.
	 */
	private static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.isEmpty()) {
			throw badParam();
		}
		return v;
	}

	private static int needInt(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(need(p, key).trim());
		} catch (NumberFormatException e) {
			throw badParam();
		}
	}

	/** uid + token 校验: 缺参数 400, 不符 404 */
	private User auth(Map<String, String> p) {
		// A missing uid or token gives 400 through need; an unknown uid or a mismatched token
		// gives 404. Tokens change at each page login and at modifyPassword, so older tokens then
		// fail.
		String uid = need(p, "uid");
		String token = need(p, "token");
		User u = users.get(uid);
		if (u == null || !u.token.equals(token)) {
			throw new ApiError(404, "token错误");
		}
		return u;
	}

	/**
	 * Scans all users in insertion order; used where a request carries a token without a uid.
	 */
	private User byToken(String token) {
		for (User u : users.values()) {
			if (u.token.equals(token)) {
				return u;
			}
		}
		throw new ApiError(404, "token错误");
	}

	/**
	 * Exact match only. It returns null, and each caller chooses its own error code.
	 */
	private User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private Reply call(String path, Map<String, String> p) {
		switch (path) {
		// No authentication. The loop does not stop at a match, so the last-added advert of the
		// type wins; data is null when there is none.
		case "/app/sys/getHeaderAd.api": {
			int type = needInt(p, "type");
			Advert found = null;
			for (Advert a : adverts) {
				if (a.type == type) {
					found = a;
				}
			}
			return ok(found == null ? null : advertMap(found));
		}
		// uid and token are optional, but if either is given both must be valid. type must be an
		// integer but is otherwise unused.
		case "/app/user/adstat.api": {
			if (p.containsKey("uid") || p.containsKey("token")) {
				auth(p);
			}
			needInt(p, "type");
			int n = 0;
			// Each listed id that matches counts, so "5,5" adds two clicks. A list with no match
			// at all gives 400.
			for (String id : need(p, "ids").split(",")) {
				for (Advert a : adverts) {
					if (String.valueOf(a.adid).equals(id.trim())) {
						a.clicks++;
						n++;
					}
				}
			}
			if (n == 0) {
				throw badParam();
			}
			return ok(null);
		}
		case "/app/chinanet/online.api": {
			// mac must be present but is not stored. The reply gives how many times this device
			// went offline today: after two offline.api calls today, uofflinetimes is 2.
			need(p, "mac");
			String device = need(p, "deviceid");
			sessions.put(need(p, "aflagcode"), device);
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("uofflinetimes", offlineTimes.getOrDefault(device + "|" + today(), 0));
			return ok(d);
		}
		case "/app/chinanet/offline.api": {
			needInt(p, "type");
			// Removing the session means a second offline.api with the same aflagcode counts
			// nothing; it still answers 200.
			String device = sessions.remove(need(p, "aflagcode"));
			if (device != null) {
				offlineTimes.merge(device + "|" + today(), 1, Integer::sum);
			}
			return ok(null);
		}
		case "/app/sys/feedback.api": {
			String uid = null;
			if (p.containsKey("uid") || p.containsKey("token")) {
				uid = auth(p).id;
			}
			int type = needInt(p, "type");
			// email defaults to "" when absent.
			feedbacks.add(new Feedback(uid, type, need(p, "content"), p.getOrDefault("email", "")));
			return ok(null);
		}
		case "/app/user/getInfo.api": {
			// With uid the caller gets their own full record. Without it, the token must belong to
			// some user, an unknown mobile gives 405, and another user's record carries only id,
			// mobile and username.
			if (p.containsKey("uid")) {
				return ok(userMap(auth(p), true));
			}
			String mobile = need(p, "mobile");
			byToken(need(p, "token"));
			User other = byMobile(mobile);
			if (other == null) {
				return new Reply(405, "手机号不存在", null);
			}
			return ok(userMap(other, false));
		}
		case "/app/user/logout.api": {
			User u = auth(p);
			Map<String, Object> d = new LinkedHashMap<>();
			// The URL carries the current token. online becomes false only when netlogout.jhtml is
			// requested.
			d.put("logouturl", getBase() + "/app/user/netlogout.jhtml?uid=" + u.id + "&token=" + u.token);
			return ok(d);
		}
		case "/app/user/winaidou.api": {
			User u = auth(p);
			String recid = need(p, "recid");
			int action = needInt(p, "action");
			int aidou = needInt(p, "aidou");
			// Only actions 10, 12 and 13 are accepted; any other action or a non-positive aidou
			// gives 400.
			String name = action == 10 ? "看广告" : action == 12 ? "读文章" : action == 13 ? "玩游戏" : null;
			if (name == null || aidou <= 0) {
				throw badParam();
			}
			// The key holds the date, action and recid, so the same item pays once per day per
			// action, while another recid or the next day pays again.
			if (!u.awards.add(today() + "|" + action + "|" + recid)) {
				return new Reply(201, "今天已经领取过", null);
			}
			award(u, aidou, action, name);
			return ok(winscoreMap(u, action, recid, aidou));
		}
		case "/app/user/winscore.api": {
			User u = auth(p);
			String recid = need(p, "recid");
			int action = needInt(p, "action");
			String appid = need(p, "appid");
			int aidou = needInt(p, "aidou");
			if (action != 11 || aidou <= 0) {
				throw badParam();
			}
			// The key has no date and ignores recid, so each appid pays once for good.
			if (!u.awards.add("winscore|" + appid)) {
				return new Reply(201, "该应用已经奖励过", null);
			}
			award(u, aidou, action, "安装应用");
			return ok(winscoreMap(u, action, recid, aidou));
		}
		case "/app/sys/shareAP.api": {
			User u = auth(p);
			need(p, "channel");
			need(p, "type");
			need(p, "content");
			// Once per day per user, worth SHARE_AIDOU (30).
			if (!u.awards.add(today() + "|share")) {
				return new Reply(201, "今天已经领取过分享奖励", null);
			}
			award(u, SHARE_AIDOU, ACT_SHARE, "分享");
			return ok(null);
		}
		case "/app/sys/download.api": {
			User u = auth(p);
			int recid = needInt(p, "recid");
			App app = null;
			// The loop does not stop early; recids are unique because they come from the shared
			// counter.
			for (App a : apps) {
				if (a.recid == recid) {
					app = a;
				}
			}
			if (app == null) {
				throw badParam();
			}
			// Pays once per recid for good. A repeat answers 201 but still carries the app data.
			if (!u.awards.add("download|" + recid)) {
				return new Reply(201, "该应用已经奖励过", appMap(app));
			}
			award(u, app.aidou, ACT_DOWNLOAD, "下载" + app.recname);
			return ok(appMap(app));
		}
		case "/app/sys/recommend.api": {
			auth(p);
			List<Object> all = new ArrayList<>();
			for (App a : apps) {
				all.add(appMap(a));
			}
			return ok(paged(all, p));
		}
		case "/app/user/getsigninfo.api": {
			return ok(signMap(auth(p)));
		}
		case "/app/user/sign.api": {
			User u = auth(p);
			// A second sign on the same day gives 505 and the unchanged sign info.
			if (today().equals(u.lastSign)) {
				return new Reply(505, "今天已经签到", signMap(u));
			}
			// The streak must be computed before lastSign is set to today. Signing on eight
			// consecutive days pays min(8, 7) * 5 = 35 on the eighth.
			u.signStreak = streakIfSignToday(u);
			u.lastSign = today();
			award(u, signAidou(u.signStreak), ACT_SIGN, "签到");
			return ok(signMap(u));
		}
		case "/app/user/vieCard.api": {
			User u = auth(p);
			// Checks run in this order: already won today, the daily quota spent, then the random
			// draw. Only success counts a card against cardsPerDay.
			if (today().equals(u.lastCard)) {
				return new Reply(-2, "今天已经抢到卡了", null);
			}
			if (cardsGiven.getOrDefault(today(), 0) >= cardsPerDay) {
				return new Reply(-2, "今天的卡已经抢完了", null);
			}
			if (cardRandom.nextInt(100) >= vieCardChance) {
				return new Reply(-1, "没抢到，再试一次", null);
			}
			cardsGiven.merge(today(), 1, Integer::sum);
			u.lastCard = today();
			// A card adds one connection, like a one-time exchange but without cost. Code 200 with
			// no data.
			u.conntimes++;
			return new Reply(200, "恭喜抢到一张上网卡", null);
		}
		case "/app/user/exchange.api": {
			User u = auth(p);
			int eid = needInt(p, "eid");
			int times = needInt(p, "times");
			// Only eid 0 is known. Example: times 3 costs 300; with 250 aidou the reply is 119 and
			// nothing changes.
			if (eid != 0 || times < 1) {
				throw badParam();
			}
			int cost = EXCHANGE_AIDOU_PER_TIME * times;
			if (u.aidou < cost) {
				return new Reply(119, "爱豆不足", null);
			}
			u.aidou -= cost;
			u.exchangeaidou += cost;
			u.conntimes += times;
			Rec r = record(u, REC_SPEND, cost, ACT_EXCHANGE, "兑换上网次数" + times + "次");
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("id", eid);
			d.put("aidou", cost);
			d.put("addtime", r.createTime);
			d.put("des", r.actionname);
			return ok(d);
		}
		case "/app/user/consumeData.api": {
			User u = auth(p);
			int action = needInt(p, "action");
			int type = needInt(p, "type");
			List<Object> all = new ArrayList<>();
			// Walks the ledger backwards, so the newest rows come first. action 0 and type 0 match
			// any value.
			for (int i = records.size() - 1; i >= 0; i--) {
				Rec r = records.get(i);
				if (r.uid.equals(u.id) && (action == 0 || r.action == action) && (type == 0 || r.type == type)) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("createTime", r.createTime);
					m.put("actionname", r.actionname);
					m.put("type", r.type);
					m.put("aidou", r.aidou);
					all.add(m);
				}
			}
			return ok(paged(all, p));
		}
		case "/app/sys/advertise.api": {
			auth(p);
			List<Object> all = new ArrayList<>();
			// Lists adverts of all types, unlike getHeaderAd.api.
			for (Advert a : adverts) {
				all.add(advertMap(a));
			}
			return ok(paged(all, p));
		}
		case "/app/user/goodInfo.api": {
			auth(p);
			List<Object> all = new ArrayList<>();
			for (Good g : goods) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", g.id);
				m.put("money", g.money);
				m.put("aidou", g.aidou);
				m.put("extra", g.extra);
				all.add(m);
			}
			return ok(paged(all, p));
		}
		case "/app/user/modifyPassword.api": {
			User u = auth(p);
			String oldPassword = need(p, "oldpassword");
			String newPassword = need(p, "newpassword");
			if (!u.password.equals(oldPassword)) {
				return new Reply(406, "原密码错误", null);
			}
			u.password = newPassword;
			// A new token is issued, so the old one stops working; the reply carries the new one.
			u.token = newToken();
			return ok(userMap(u, true));
		}
		case "/app/sys/getPushMsg.api": {
			User u = auth(p);
			// One message per call, the oldest undelivered first. Each one is marked in pushed as
			// it is returned, so it is delivered once per user, and data is null when none is
			// left.
			for (Push m : pushes) {
				if ((m.uid == null || m.uid.equals(u.id)) && u.pushed.add(String.valueOf(m.id))) {
					Map<String, Object> d = new LinkedHashMap<>();
					d.put("title", m.title);
					d.put("desc", m.desc);
					return ok(d);
				}
			}
			return ok(null);
		}
		default:
			return null;
		}
	}

	private LocalDate today() {
		return LocalDate.now(clock);
	}

	/**
	 * Converts a stored timestamp into a date in the clock's zone, so ledger rows fall on the same
	 * calendar as today().
	 */
	private LocalDate dayOf(long millis) {
		return Instant.ofEpochMilli(millis).atZone(clock.getZone()).toLocalDate();
	}

	private String newToken() {
		// 16 random bytes become 32 lowercase hex characters; %02x formats a negative byte as its
		// unsigned value.
		byte[] b = new byte[16];
		tokens.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private User user(String uid) {
		User u = users.get(uid);
		if (u == null) {
			throw new IllegalArgumentException("no user " + uid);
		}
		return u;
	}

	/**
	 * Returns the row so that exchange.api can echo its time and name.
	 */
	private Rec record(User u, int type, int aidou, int action, String name) {
		Rec r = new Rec();
		r.uid = u.id;
		r.type = type;
		r.aidou = aidou;
		r.action = action;
		r.actionname = name;
		r.createTime = clock.millis();
		records.add(r);
		return r;
	}

	/**
	 * Every earning in the document goes through here, so the balance and the REC_EARN rows summed
	 * by todayAidou move together.
	 */
	private void award(User u, int aidou, int action, String name) {
		u.aidou += aidou;
		record(u, REC_EARN, aidou, action, name);
	}

	/**
	 * Sums today's earnings only: a sign worth 5 and a share worth 30 give 35; spending is not
	 * subtracted.
	 */
	private int todayAidou(User u) {
		int sum = 0;
		for (Rec r : records) {
			if (r.uid.equals(u.id) && r.type == REC_EARN && dayOf(r.createTime).equals(today())) {
				sum += r.aidou;
			}
		}
		return sum;
	}

	/** 连续签到天数: 今天或昨天签过才算 */
	private int signDays(User u) {
		// A streak counts only if the last sign was yesterday or later; after a missed day it
		// reads 0 even though signStreak still holds the old number.
		return u.lastSign != null && !u.lastSign.isBefore(today().minusDays(1)) ? u.signStreak : 0;
	}

	private int streakIfSignToday(User u) {
		// The streak that signing today gives or gave: already signed gives the same value, signed
		// yesterday gives one more, anything else starts at 1. Yesterday at 3 gives 4.
		if (today().equals(u.lastSign)) {
			return u.signStreak;
		}
		return today().minusDays(1).equals(u.lastSign) ? u.signStreak + 1 : 1;
	}

	private static int signAidou(int day) {
		// Capped at seven days: day 1 pays 5, day 7 pays 35, day 10 pays 35.
		return Math.min(day, 7) * SIGN_AIDOU_STEP;
	}

	private Map<String, Object> signMap(User u) {
		// Computed as if signing today, so before today's sign todayaidou is what it would pay. A
		// streak of 6 ending yesterday gives today 35 and tomorrow 35, because of the cap.
		int day = streakIfSignToday(u);
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("uid", Long.parseLong(u.id));
		d.put("todayaidou", signAidou(day));
		d.put("tomorrowaidou", signAidou(day + 1));
		d.put("havesign", today().equals(u.lastSign));
		return d;
	}

	private Map<String, Object> userMap(User u, boolean own) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", u.id);
		m.put("mobile", u.mobile);
		m.put("username", u.username);
		// Only the owner gets the balance, token and counters. toadytimes carries the sign streak
		// from signDays, while status and type are always 0.
		if (own) {
			m.put("status", 0);
			m.put("token", u.token);
			m.put("aidou", u.aidou);
			m.put("todayaidou", todayAidou(u));
			m.put("type", 0);
			m.put("exchangeaidou", u.exchangeaidou);
			m.put("toadytimes", signDays(u));
			m.put("conntimes", u.conntimes);
		}
		return m;
	}

	private static Map<String, Object> winscoreMap(User u, int action, String recid, int aidou) {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("uid", u.id);
		d.put("action", action);
		d.put("recid", recid);
		d.put("aidou", aidou);
		return d;
	}

	private Map<String, Object> advertMap(Advert a) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("adid", a.adid);
		m.put("title", a.title);
		// The picture URL points at file(), which serves adN.png for any existing advert.
		m.put("picurl", picurl(a));
		return m;
	}

	private Map<String, Object> appMap(App a) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("recid", a.recid);
		m.put("rectype", "app");
		m.put("recname", a.recname);
		// Both URLs point at file(), which builds the icon and the package from the recid.
		m.put("picurl", getRoot() + "/files/app" + a.recid + ".png");
		m.put("des", a.des);
		m.put("recurl", getRoot() + "/files/app" + a.recid + ".apk");
		m.put("aidou", a.aidou);
		m.put("packname", a.packname);
		return m;
	}

	/** page 从 1 开始; total 是条目总数 */
	private static Map<String, Object> paged(List<Object> all, Map<String, String> p) {
		int page = needInt(p, "page");
		int count = needInt(p, "count");
		if (page < 1 || count < 1) {
			throw badParam();
		}
		// Long arithmetic keeps a large page times count from wrapping. With 25 items, page 3 and
		// count 10 give items 20 to 24 and total 25; a page past the end gives an empty list with
		// the same total.
		int from = (int) Math.min((long) (page - 1) * count, all.size());
		int to = (int) Math.min((long) from + count, all.size());
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("list", new ArrayList<>(all.subList(from, to)));
		d.put("total", all.size());
		return d;
	}

	// ---------------------------------------------------------------- pages

	private static String esc(String s) {
		if (s == null) {
			return "";
		}
		// & is replaced first, so the entities written by the later replacements are not escaped
		// again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String html(String title, String body) {
		// Only the title is escaped; callers must escape any request value they put in body
		// themselves.
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	private void sendPage(HttpExchange ex, int status, String title, String body) throws IOException {
		send(ex, status, "text/html; charset=utf-8", bytes(html(title, body)));
	}

	/** 登录页的网络选项 (wireless: 0 爱无线, 1 其他网络, 2 ChinaNet), 默认 1 */
	private static String option(String value, String label, String selected) {
		// A missing selection falls back to "1", so that option is preselected on a fresh form.
		return "<option value=\"" + value + "\"" + (value.equals(selected == null ? "1" : selected) ? " selected" : "") + ">"
				+ esc(label) + "</option>";
	}

	/** 把 iwifi-jscall 回调 (JsUserinfo) 作为 302 目标, 页面里同样给出该链接 */
	private void sendCallback(HttpExchange ex, User u) throws IOException {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", 200);
		m.put("apiurl", getBase());
		m.put("wireless", u.wireless);
		m.put("uid", u.id);
		m.put("token", u.token);
		// The JSON is URL-encoded after the prefix, so spaces become '+'. The Location header must
		// be set before sendPage writes the headers.
		String url = CALLBACK_PREFIX + URLEncoder.encode(gson.toJson(m), StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Location", url);
		sendPage(ex, 302, "成功", "<a href=\"" + esc(url) + "\">继续</a>");
	}

	/** 页面中 uid + token 可选; 给出时须有效 */
	private User pageUser(Map<String, String> p) {
		// Only when both uid and token are absent is the page shown without a user; a single one
		// present gives an error through auth.
		if (p.get("uid") == null && p.get("token") == null) {
			return null;
		}
		return auth(p);
	}

	private void page(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		int status = 200;
		String title, body;
		boolean post = "POST".equals(ex.getRequestMethod());
		// Cases that answer by themselves return inside the lock. The rest set title and body and
		// are sent after the lock is released.
		synchronized (this) {
			try {
				switch (path) {
				case "/app/user/userlogin.jhtml": {
					String error = "";
					// A GET shows the form. A failed POST shows it again with the error and the
					// mobile filled in, still with status 200.
					if (post) {
						String mobile = p.getOrDefault("mobile", "");
						String password = p.getOrDefault("password", "");
						User u = byMobile(mobile);
						if (mobile.isEmpty() || password.isEmpty()) {
							error = "请输入手机号和密码";
						} else if (u == null || !u.password.equals(password)) {
							error = "手机号或密码错误";
						} else {
							// A new token makes the previous one fail. A non-numeric wireless
							// throws NumberFormatException, which handle answers with 500.
							u.token = newToken();
							u.logins++;
							u.online = true;
							u.wireless = p.containsKey("wireless") ? Integer.parseInt(p.get("wireless")) : 1;
							sendCallback(ex, u);
							return;
						}
					}
					title = "登录";
					body = (error.isEmpty() ? "" : "<p class=\"error\">" + esc(error) + "</p>")
							+ "<form method=\"post\" action=\"" + esc(getBase()) + "/app/user/userlogin.jhtml\">"
							+ "<input type=\"hidden\" name=\"source\" value=\"" + esc(p.getOrDefault("source", "app")) + "\">"
							+ "<input type=\"hidden\" name=\"stype\" value=\"" + esc(p.getOrDefault("stype", "android")) + "\">"
							+ "网络 <select name=\"wireless\">" + option("0", "爱无线", p.get("wireless")) + option("1", "其他网络", p.get("wireless"))
							+ option("2", "ChinaNet", p.get("wireless")) + "</select><br>"
							+ "手机号 <input type=\"text\" name=\"mobile\" value=\"" + esc(p.getOrDefault("mobile", "")) + "\"><br>"
							+ "密码 <input type=\"password\" name=\"password\"><br>"
							+ "<input type=\"submit\" value=\"登录\"></form>";
					break;
				}
				case "/app/user/netlogout.jhtml": {
					User u = auth(p);
					// The token stays valid; only the online flag changes.
					u.online = false;
					title = "已下线";
					body = "<p>" + esc(u.mobile) + " 已下线</p>";
					break;
				}
				case "/app/user/buy.api": {
					User u = auth(p);
					long gid;
					try {
						gid = Long.parseLong(need(p, "gid"));
					} catch (NumberFormatException e) {
						throw badParam();
					}
					Good good = null;
					for (Good g : goods) {
						if (g.id == gid) {
							good = g;
						}
					}
					if (good == null) {
						throw badParam();
					}
					// With othermobile, another user receives the aidou; an unknown mobile gives
					// 405, which this page shows as 400.
					User target = u;
					String other = p.get("othermobile");
					if (other != null && !other.isEmpty()) {
						target = byMobile(other);
						if (target == null) {
							throw new ApiError(405, "手机号不存在");
						}
					}
					// The order starts unpaid and nothing is credited until markPaid runs.
					Order o = new Order(nextId++, u.id, target.id, good.id, good.money, good.aidou, good.extra, false);
					orders.put(o.id(), o);
					String pay = getBase() + "/app/user/pay.jhtml?orderid=" + o.id();
					title = "购买爱豆";
					body = "<p>订单号 " + o.id() + "</p><p>" + esc(good.money) + " 元: " + good.aidou + " 爱豆"
							+ (good.extra > 0 ? " + 赠送 " + good.extra + " 爱豆" : "") + "</p><p>充值手机号 "
							+ esc(target.mobile) + "</p><a id=\"pay\" href=\"" + esc(pay) + "\">去支付</a>";
					break;
				}
				case "/app/user/pay.jhtml": {
					Order o;
					try {
						o = orders.get(Long.parseLong(need(p, "orderid")));
					} catch (NumberFormatException e) {
						throw badParam();
					}
					if (o == null) {
						throw new ApiError(404, "订单不存在");
					}
					// A paid order sends the callback for the buyer, not for the target user.
					if (o.paid()) {
						sendCallback(ex, users.get(o.uid()));
						return;
					}
					title = "未支付";
					// The page text begins with "unpaid" while the order is not yet paid.
					body = "<p>unpaid: 订单 " + o.id() + " 尚未支付</p>";
					break;
				}
				case "/app/sys/activity.jhtml": {
					User u = auth(p);
					title = "活动";
					body = "<p>" + esc(u.mobile) + " 当前爱豆 " + u.aidou + "</p>";
					break;
				}
				case "/app/sys/game.jhtml":
				case "/app/sys/reader.jhtml":
				case "/app/weixExplain.html":
				case "/app/sys/around.jhtml": {
					User u = pageUser(p);
					// The title is picked by path; around.jhtml also echoes city, latitude and
					// longitude when given.
					title = path.contains("game") ? "游戏" : path.contains("reader") ? "阅读" : path.contains("weix") ? "微信" : "周边";
					StringBuilder sb = new StringBuilder();
					sb.append(u == null ? "<p>未登录</p>" : "<p>" + esc(u.mobile) + " 当前爱豆 " + u.aidou + "</p>");
					if (path.equals("/app/sys/around.jhtml")) {
						for (String k : new String[] { "city", "latitude", "longitude" }) {
							if (p.containsKey(k)) {
								sb.append("<p>").append(k).append(": ").append(esc(p.get(k))).append("</p>");
							}
						}
					}
					body = sb.toString();
					break;
				}
				default:
					send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
					return;
				}
			} catch (ApiError e) {
				// A 404 ApiError keeps 404; every other code, such as 405, becomes 400.
				status = e.code == 404 ? 404 : 400;
				title = "错误";
				body = "<p>" + esc(e.getMessage()) + "</p>";
			}
		}
		sendPage(ex, status, title, body);
	}

	// ---------------------------------------------------------------- start command

	/** 启动本地服务器并打印地址; 参数 mobile:password 各添加一个用户 */
	public static void main(String[] args) throws IOException {
		AppServer s = new AppServer();
		for (String a : args) {
			int i = a.indexOf(':');
			// Arguments without ':' or with ':' first are skipped; each user starts with 0 aidou
			// and its uid is printed.
			if (i > 0) {
				System.out.println("user " + s.addUser(a.substring(0, i), a.substring(i + 1), 0) + " " + a.substring(0, i));
			}
		}
		s.start();
		System.out.println("base " + s.getBase());
		System.out.println("check " + s.getCheckUrl());
		System.out.println("login " + s.getLoginUrl());
	}
}
