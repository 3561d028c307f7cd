/*
 * Local replacement of the captive portal (WISPr-style access gateway) and of the outside pages
 * that the hotspot-login SDK, com.welravia.wifiapp, reaches through
 * communiction.PortalLoginClient: the probe image, the "baidu" page and the portal page that
 * PortalConfig's settings name, plus the login and logoff URLs the portal hands out. Tests and
 * local runs start it on a free port of 127.0.0.1 and point those settings at getProbeUrl(),
 * getBaiduUrl(), getPortalUrl() and, until a login hands one out, logoutUrl at getLogoffUrl().
 *
 * A client is known by its address, as a gateway knows it. While the client is not logged in, the
 * probe answers 200 with a page that only refreshes to the portal page; the portal page carries
 * WISPAccessGatewayParam with the LoginURL. The login POST checks UserName (the part before '@')
 * and Password against the accounts it holds and answers ResponseCode 50 (the user is online from
 * that address, with the LogoffURL) or 100 (without one). Once the client is online the probe answers 404.
 * GET on the LogoffURL takes the client's user offline.
 */
package com.welravia.wifiapp.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PortalServer {

	private static final String PROBE_PATH = "/ppp.png";
	private static final String BAIDU_PATH = "/baidu";
	private static final String PORTAL_PATH = "/portal";
	private static final String LOGIN_PATH = "/login";
	private static final String LOGOFF_PATH = "/logoff";

	/** 用户名 → 密码 */
	private final Map<String, String> accounts = new HashMap<String, String>();
	/** 在线用户 → 客户端地址 */
	private final Map<String, String> online = new HashMap<String, String>();
	private HttpServer server;

	// 启停------------------------------------------------------------//

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Not synchronized: stop waits for a running handler, which may be waiting for this object. */
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	private synchronized String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String getProbeUrl() {
		return base() + PROBE_PATH;
	}

	public String getBaiduUrl() {
		return base() + BAIDU_PATH;
	}

	public String getPortalUrl() {
		return base() + PORTAL_PATH;
	}

	public String getLogoffUrl() {
		return base() + LOGOFF_PATH;
	}

	// 账号------------------------------------------------------------//

	public synchronized void addAccount(String user, String password) {
		accounts.put(user, password);
	}

	public synchronized boolean isOnline(String user) {
		return online.containsKey(user);
	}

	// 请求处理--------------------------------------------------------//

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String client = exchange.getRemoteAddress().getAddress().getHostAddress();
			String method = exchange.getRequestMethod();
			if (PROBE_PATH.equals(path)) {
				if (isClientOnline(client)) {
					send(exchange, 404, "Not Found");
				} else {
					send(exchange, 200, "<html><head><meta http-equiv=\"refresh\" content=\"0; url="
							+ getPortalUrl() + "\"></head><body></body></html>");
				}
			} else if (BAIDU_PATH.equals(path)) {
				send(exchange, 200, "<html><head><title>baidu</title></head><body></body></html>");
			} else if (PORTAL_PATH.equals(path)) {
				send(exchange, 200, "<html><head><title>portal</title></head><body>\n"
						+ "<!--<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<WISPAccessGatewayParam><Redirect>"
						+ "<AccessProcedure>1.0</AccessProcedure>"
						+ "<LoginURL>" + base() + LOGIN_PATH + "</LoginURL>"
						+ "<MessageType>100</MessageType><ResponseCode>0</ResponseCode>"
						+ "</Redirect></WISPAccessGatewayParam>-->\n</body></html>");
			} else if (LOGIN_PATH.equals(path) && "POST".equalsIgnoreCase(method)) {
				Map<String, String> form = form(exchange.getRequestBody());
				String userName = form.get("UserName");
				String user = userName == null ? null
						: userName.indexOf('@') >= 0 ? userName.substring(0, userName.indexOf('@')) : userName;
				int code = login(user, form.get("Password"), client) ? 50 : 100;
				send(exchange, 200, "<html><head><title>portal</title></head><body>\n"
						+ "<!--<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<WISPAccessGatewayParam><AuthenticationReply>"
						+ "<MessageType>120</MessageType><ResponseCode>" + code + "</ResponseCode>"
						+ (code == 50 ? "<LogoffURL>" + base() + LOGOFF_PATH + "</LogoffURL>" : "")
						+ "</AuthenticationReply></WISPAccessGatewayParam>-->\n</body></html>");
			} else if (LOGOFF_PATH.equals(path)) {
				logoff(client);
				send(exchange, 200, "<html><head><title>logoff</title></head><body></body></html>");
			} else {
				send(exchange, 404, "Not Found");
			}
		} finally {
			exchange.close();
		}
	}

	private synchronized boolean isClientOnline(String client) {
		return online.containsValue(client);
	}

	/** 校验账号密码；成功则该地址上原来的用户下线，新用户上线 */
	private synchronized boolean login(String user, String password, String client) {
		if (user == null || password == null || !password.equals(accounts.get(user))) {
			return false;
		}
		logoff(client);
		online.put(user, client);
		return true;
	}

	private synchronized void logoff(String client) {
		for (Iterator<String> it = online.values().iterator(); it.hasNext();) {
			if (client.equals(it.next())) {
				it.remove();
			}
		}
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
