/*
 * Gives TlsSocketFactory's TLS context an X509TrustManager that forwards each client check, server
 * check and issuer query to the platform's default manager, which is built once in the
 * constructor.
 */
package com.prilalix.net;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Delegates certificate checks to the platform's default trust store.
class SystemTrustManager implements X509TrustManager {
    final TlsSocketFactory owner;
    final HttpHelper outer;
    private final X509TrustManager systemTrust;
    SystemTrustManager(TlsSocketFactory owner,HttpHelper helper) throws NoSuchAlgorithmException, KeyStoreException {
    	this.owner=owner;
        this.outer=helper;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the platform's installed trusted roots.
        factory.init((KeyStore) null);
        // Takes the first manager from the factory; if it is not an X509TrustManager, construction
        // throws ClassCastException.
        this.systemTrust = (X509TrustManager) factory.getTrustManagers()[0];
    }
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrust.checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A rejection surfaces as a CertificateException, which aborts the TLS handshake.
        systemTrust.checkServerTrusted(chain, authType);
    }

    public X509Certificate[] getAcceptedIssuers() {
        return systemTrust.getAcceptedIssuers();
    }
}
