/*
 * Supplies TLS sockets to the Apache HTTP client from its own SSLContext. That context's only
 * trust manager is SystemTrustManager, so server certificates are checked against the platform
 * trust store.
 */
package com.prilalix.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(keyStore);
        TrustManager trustManager = new SystemTrustManager(this);
        // No key managers are given, so no client certificate is offered, and the null random
        // source selects the default.
        sslContext.init(null, new TrustManager[]{trustManager}, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket, which the client connects later.
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
        // Layered (tunnelled) sockets bypass the parent's hostname check, so verify here
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        return sslSocket;
    }
}
