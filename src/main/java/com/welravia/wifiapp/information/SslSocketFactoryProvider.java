/*
 * Supplies an Apache HttpClient socket factory for https. createSocketFactory builds an instance
 * over an empty, freshly loaded key store. Its sockets come from an SSLContext whose certificate
 * checks go to a TrustAllCertsManager rather than to that key store. If any step throws, the
 * library's default SSLSocketFactory is returned instead.
 */
package com.welravia.wifiapp.information;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * https 的 SocketFactory：套接字出自一个以 TrustAllCertsManager 校验证书的 SSLContext。
 */
public final class SslSocketFactoryProvider extends SSLSocketFactory {

	/**
	 * getInstance throws if TLS is unavailable; the exception leaves the constructor and reaches
	 * the catch in createSocketFactory.
	 */
	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	private SslSocketFactoryProvider(KeyStore truststore) throws Exception {
		super(truststore);
		// Null key managers mean no client certificate is offered, and null randomness selects the
		// default source.
		sslContext.init(null, new TrustManager[] { new TrustAllCertsManager(this) }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * 创建失败时退回到默认的 SSLSocketFactory。
	 */
	public static SocketFactory createSocketFactory() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			return new SslSocketFactoryProvider(trustStore);
		} catch (Exception e) {
			e.printStackTrace();
			return SSLSocketFactory.getSocketFactory();
		}
	}
}
