/*
 * Wraps the platform's default X509 trust manager and forwards each of the three interface calls
 * to it. The delegate is looked up once, in the constructor. A rejected certificate surfaces as
 * the original CertificateException, even though these overrides declare no checked exceptions.
 */
package com.welravia.wifiapp.information;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Checks client and server certificates against the platform's default trust store.
final class TrustAllCertsManager implements X509TrustManager {

	TrustAllCertsManager(SslSocketFactoryProvider sslSocketFactoryProvider) {
		this.owner = sslSocketFactoryProvider;
		// Running the lookup here means a missing trust manager or a failing factory surfaces as
		// IllegalStateException from the constructor itself, not later during a handshake.
		this.delegate = defaultTrustManager();
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) {
		try {
			delegate.checkClientTrusted(chain, authType);
		} catch (CertificateException e) {
			// Calling rethrow with RuntimeException as its type argument lets the compiler accept
			// throwing a checked exception without a throws clause.
			TrustAllCertsManager.<RuntimeException> rethrow(e);
		}
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) {
		try {
			delegate.checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			TrustAllCertsManager.<RuntimeException> rethrow(e);
		}
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}

	private static X509TrustManager defaultTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Passing a null KeyStore makes the factory use the platform's default trust anchors.
			factory.init((KeyStore) null);
			// The first X509TrustManager in the factory's list is used. If none is present, the
			// loop ends and the exception after the try block is thrown.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager)
					return (X509TrustManager) manager;
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> void rethrow(Throwable t) throws E {
		throw (E) t;
	}

	final SslSocketFactoryProvider owner;

	private final X509TrustManager delegate;

}
