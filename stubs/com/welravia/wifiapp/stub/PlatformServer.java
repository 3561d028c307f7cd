/*
 * Local replacement of the platform's SOAP 1.1 web service (ServiceFacade) that the hotspot-login
 * SDK, com.welravia.wifiapp, calls through util.WifiWebServiceClient. Tests and local runs start
 * it on a free port of 127.0.0.1 and point the client's SOAP URL at getUrl().
 *
 * It answers from the state it holds:
 * - distributeNew hands out the first free account of its store (marking it in use for the
 *   calling session) with the public-account list nested in it; account and password are
 *   encrypted the way the client decrypts them (DesHelper: DES under "com.welravia.wifiapp",
 *   cipher bytes as hex text); an empty store gives a SOAP fault.
 * - loginRecord stores the record it is sent and answers {"data":{"replycode":"0"}} (what
 *   NotifyResult reads); reportAppUserId, logoff, reportLogin_log and reportGps store what they
 *   are sent and answer "true"; logoff also frees the session's account.
 * - heartBeat(duration ms, flow bytes) answers 1 when the session holds no account or its account
 *   was forced offline, -1 when the session sent nothing within the heartbeat timeout (3 minutes),
 *   -2 when duration or flow is over the account's limit, else 0; a non-zero answer frees the
 *   account.
 * Each client gets a session cookie (JSESSIONID) on its first call and is known by it afterwards.
 */
package com.welravia.wifiapp.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class PlatformServer {

	public static final String PATH = "/wifiAccount/webservice/ServiceFacade";
	private static final String NAMESPACE = "http://webservice.wifi.vendor.example/";
	private static final String COOKIE_NAME = "JSESSIONID";
	/** 客户端解密账号用的密钥 */
	private static final String DES_KEY = "com.welravia.wifiapp";

	/** 账号库中的一个账号 */
	private static final class Account {
		final int id;
		final String account;
		final String password;
		/** 可用时长（毫秒，与心跳上报的单位相同），0 表示不限 */
		final long duration;
		/** 可用流量（字节，与心跳上报的单位相同），0 表示不限 */
		final long flow;
		final String updateDate;
		boolean inUse;
		boolean forcedOffline;

		Account(int id, String account, String password, long duration, long flow) {
			this.id = id;
			this.account = account;
			this.password = password;
			this.duration = duration;
			this.flow = flow;
			this.updateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		}
	}

	/** 一个客户端会话（按cookie区分） */
	private static final class Session {
		Account account;
		long lastSeen = System.currentTimeMillis();
	}

	/** 带faultstring的SOAP错误 */
	private static final class Fault extends Exception {
		Fault(String message) {
			super(message);
		}
	}

	private final List<Account> accounts = new ArrayList<Account>();
	private final List<Account> publicAccounts = new ArrayList<Account>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final List<Map<String, String>> uploadedLogs = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> uploadedLogins = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> loginRecords = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> logoffs = new ArrayList<Map<String, String>>();
	private final List<String> appUserIds = new ArrayList<String>();
	private final List<Map<String, String>> gpsReports = new ArrayList<Map<String, String>>();
	private long heartbeatTimeout = 3 * 60 * 1000L;
	private int nextId = 1;
	private HttpServer server;

	// 启停------------------------------------------------------------//

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	/** Not synchronized: stop waits for a running handler, which may be waiting for this object. */
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	public synchronized int getPort() {
		return server.getAddress().getPort();
	}

	public String getHost() {
		return "127.0.0.1";
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + PATH;
	}

	// 账号库----------------------------------------------------------//

	/** 可分发账号，时长和流量不限 */
	public void addAccount(String account, String password) {
		addAccount(account, password, 0, 0);
	}

	/** 可分发账号，duration 毫秒、flow 字节（0 为不限） */
	public synchronized void addAccount(String account, String password, long duration, long flow) {
		accounts.add(new Account(nextId++, account, password, duration, flow));
	}

	/** 随分发结果下发的公共账号 */
	public synchronized void addPublicAccount(String account, String password) {
		publicAccounts.add(new Account(nextId++, account, password, 0, 0));
	}

	public synchronized boolean isInUse(String account) {
		Account a = find(account);
		return a != null && a.inUse;
	}

	/** 平台要求该账号下线：持有它的会话下一次心跳得到 1 */
	public synchronized void forceOffline(String account) {
		Account a = find(account);
		if (a != null) {
			a.forcedOffline = true;
		}
	}

	public synchronized void setHeartbeatTimeout(long millis) {
		heartbeatTimeout = millis;
	}

	private Account find(String account) {
		for (Account a : accounts) {
			if (a.account.equals(account)) {
				return a;
			}
		}
		return null;
	}

	// 记录------------------------------------------------------------//

	/** reportLogin_log 上传的日志（logs 下每一项的子元素） */
	public synchronized List<Map<String, String>> getUploadedLogs() {
		return copy(uploadedLogs);
	}

	/** reportLogin_log 上传的登录统计（logins 下每一项的子元素） */
	public synchronized List<Map<String, String>> getUploadedLogins() {
		return copy(uploadedLogins);
	}

	/** loginRecord 上报的登录记录（record 的子元素） */
	public synchronized List<Map<String, String>> getLoginRecords() {
		return copy(loginRecords);
	}

	/** logoff 上报的下线信息（consumptionpo 的子元素） */
	public synchronized List<Map<String, String>> getLogoffs() {
		return copy(logoffs);
	}

	/** reportGps 上报的gps数据（data 的子元素） */
	public synchronized List<Map<String, String>> getGpsReports() {
		return copy(gpsReports);
	}

	public synchronized List<String> getAppUserIds() {
		return Collections.unmodifiableList(new ArrayList<String>(appUserIds));
	}

	// 请求处理--------------------------------------------------------//

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				send(exchange, 405, "text/plain; charset=UTF-8", "POST only");
				return;
			}
			Session session = session(exchange);
			String value;
			Element op;
			try {
				Document doc = parse(exchange);
				op = operation(doc);
				value = call(op, session);
			} catch (Fault e) {
				send(exchange, 500, "text/xml; charset=UTF-8", fault(e.getMessage()));
				return;
			}
			String name = op.getLocalName();
			send(exchange, 200, "text/xml; charset=UTF-8",
					"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
							+ "<ns2:" + name + "Response xmlns:ns2=\"" + NAMESPACE + "\"><return>" + value
							+ "</return></ns2:" + name + "Response></soap:Body></soap:Envelope>");
		} catch (RuntimeException e) {
			send(exchange, 500, "text/xml; charset=UTF-8", fault(String.valueOf(e)));
		} finally {
			exchange.close();
		}
	}

	/** 按cookie找会话，没有则新建并下发 Set-Cookie */
	private synchronized Session session(HttpExchange exchange) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String part : header.split(";")) {
					part = part.trim();
					if (part.startsWith(COOKIE_NAME + "=")) {
						Session known = sessions.get(part.substring(COOKIE_NAME.length() + 1));
						if (known != null) {
							return known;
						}
					}
				}
			}
		}
		String id = UUID.randomUUID().toString().replace("-", "");
		Session session = new Session();
		sessions.put(id, session);
		exchange.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + id);
		return session;
	}

	private static Document parse(HttpExchange exchange) throws Fault {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(exchange.getRequestBody());
		} catch (Exception e) {
			throw new Fault("无法解析请求: " + e.getMessage());
		}
	}

	/** Envelope/Body 下的第一个元素即操作 */
	private static Element operation(Document doc) throws Fault {
		Element envelope = doc.getDocumentElement();
		if (envelope == null || !"Envelope".equals(envelope.getLocalName())) {
			throw new Fault("不是SOAP Envelope");
		}
		Element body = child(envelope, "Body");
		List<Element> ops = body == null ? Collections.<Element>emptyList() : children(body);
		if (ops.isEmpty()) {
			throw new Fault("SOAP Body为空");
		}
		return ops.get(0);
	}

	private synchronized String call(Element op, Session session) throws Fault {
		String name = op.getLocalName();
		long now = System.currentTimeMillis();
		long idle = now - session.lastSeen;
		session.lastSeen = now;
		if ("distributeNew".equals(name)) {
			return distribute(session);
		} else if ("loginRecord".equals(name)) {
			loginRecords.add(fields(child(op, "record")));
			return "{\"data\":{\"replycode\":\"0\"}}";
		} else if ("reportAppUserId".equals(name)) {
			appUserIds.add(text(child(op, "appuserid")));
			return "true";
		} else if ("logoff".equals(name)) {
			logoffs.add(fields(child(op, "consumptionpo")));
			release(session);
			return "true";
		} else if ("reportLogin_log".equals(name)) {
			Element logs = child(op, "logs");
			if (logs != null) {
				for (Element item : children(logs)) {
					uploadedLogs.add(fields(item));
				}
			}
			Element logins = child(op, "logins");
			if (logins != null) {
				for (Element item : children(logins)) {
					uploadedLogins.add(fields(item));
				}
			}
			return "true";
		} else if ("heartBeat".equals(name)) {
			return String.valueOf(heartBeat(session, idle, number(child(op, "duration")),
					number(child(op, "flow"))));
		} else if ("reportGps".equals(name)) {
			gpsReports.add(fields(child(op, "data")));
			return "true";
		}
		throw new Fault("未知操作: " + name);
	}

	/** 分发一个空闲账号给会话；会话原有的账号释放 */
	private String distribute(Session session) throws Fault {
		Account next = null;
		for (Account a : accounts) {
			if (!a.inUse) {
				next = a;
				break;
			}
		}
		if (next == null) {
			next = session.account;
		}
		if (next == null) {
			throw new Fault("没有可分发的账号");
		}
		if (session.account != null && session.account != next) {
			session.account.inUse = false;
		}
		next.inUse = true;
		session.account = next;

		StringBuilder list = new StringBuilder();
		for (Account p : publicAccounts) {
			list.append("<item>").append(accountXml(p, "", 2, 1)).append("</item>");
		}
		return accountXml(next, list.toString(), 1, 0);
	}

	private int heartBeat(Session session, long idle, long duration, long flow) {
		Account a = session.account;
		int result;
		if (a == null || a.forcedOffline) {
			result = 1;
		} else if (idle > heartbeatTimeout) {
			result = -1;
		} else if ((a.duration > 0 && duration > a.duration) || (a.flow > 0 && flow > a.flow)) {
			result = -2;
		} else {
			result = 0;
		}
		if (result != 0) {
			release(session);
		}
		return result;
	}

	private static void release(Session session) {
		if (session.account != null) {
			session.account.inUse = false;
			session.account.forcedOffline = false;
			session.account = null;
		}
	}

	/** 账号的16个子元素，顺序与客户端按位置读取的一致 */
	private String accountXml(Account a, String publicAccount, int poolId, int type) {
		int free = 0;
		for (Account x : accounts) {
			if (!x.inUse) {
				free++;
			}
		}
		StringBuilder sb = new StringBuilder();
		element(sb, "acc_pool_id", String.valueOf(a.id));
		element(sb, "account", encrypt(a.account));
		element(sb, "accountId", String.valueOf(a.id));
		element(sb, "appId", "0");
		element(sb, "can_used_num", String.valueOf(free));
		element(sb, "duration", String.valueOf(a.duration));
		element(sb, "effectFlag", "1");
		element(sb, "flow", String.valueOf(a.flow));
		element(sb, "insertDate", a.updateDate);
		element(sb, "isBelonged", "0");
		element(sb, "isUsed", "0");
		element(sb, "password", encrypt(a.password));
		element(sb, "pool_id", String.valueOf(poolId));
		sb.append("<publicAccount>").append(publicAccount).append("</publicAccount>");
		element(sb, "type", String.valueOf(type));
		element(sb, "updateDate", a.updateDate);
		return sb.toString();
	}

	/** DES（密钥取"com.welravia.wifiapp"的前8字节）加密，密文写成十六进制文本 */
	private static String encrypt(String plain) {
		try {
			SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(
					new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8)));
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return HexFormat.of().formatHex(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// XML工具---------------------------------------------------------//

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Element child(Element parent, String localName) {
		for (Element e : children(parent)) {
			if (localName.equals(e.getLocalName())) {
				return e;
			}
		}
		return null;
	}

	/** 元素文本；缺失或 xsi:nil 时为 null */
	private static String text(Element e) {
		if (e == null || "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
			return null;
		}
		return e.getTextContent();
	}

	private static long number(Element e) throws Fault {
		String s = text(e);
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException ex) {
			throw new Fault("参数不是整数: " + s);
		}
	}

	private static Map<String, String> fields(Element e) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (e != null) {
			for (Element c : children(e)) {
				map.put(c.getLocalName(), text(c));
			}
		}
		return map;
	}

	private static List<Map<String, String>> copy(List<Map<String, String>> list) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : list) {
			out.add(Collections.unmodifiableMap(new LinkedHashMap<String, String>(m)));
		}
		return Collections.unmodifiableList(out);
	}

	private static void element(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String fault(String message) {
		return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
				+ "<faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(message))
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body)
			throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
