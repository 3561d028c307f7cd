/*
 * Checks HTTPS certificates by handing each client and server check to the platform's default X509
 * trust manager, so a chain passes only when the default trust store accepts it. The default
 * manager is looked up anew on every check.
 */
package com.welravia.wifiapp.communiction;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 证书信任管理器（用于https请求）
 * 使用系统默认的信任库校验证书
 * */
final class TrustAllCertificates implements X509TrustManager
{
    final PortalLoginClient owner;

    TrustAllCertificates(PortalLoginClient portallogin)
    {
        this.owner = portallogin;
    }
    
    @Override
	public final X509Certificate[] getAcceptedIssuers(){
		return null;
	}
	
    @Override
	public final void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		systemTrustManager().checkClientTrusted(certs, authType);
	}
	
    @Override
	public final void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		systemTrustManager().checkServerTrusted(certs, authType);
	}

    // 取得系统默认的 X509 信任管理器
    private static X509TrustManager systemTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			// Factory errors become CertificateException, so the check fails instead of passing.
			throw new CertificateException(e);
		}
		// Reached only if the factory offers no X509TrustManager; the check then fails.
		throw new CertificateException("No X509TrustManager available");
	}
}
