/*
 * Builds a fresh client on each call: an HTTP/1.1, UTF-8 DefaultHttpClient over a thread-safe
 * connection manager, with plain http on port 80 and TlsSocketFactory on 443. If building the
 * socket factory fails, a default client with none of these settings is returned.
 */
package com.prilalix.network;

import android.content.Context;

import java.security.KeyStore;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 下载用的HttpClient，每次调用都新建一个（调用者用完后关闭其连接管理器）
 */
public class HttpClientFactory {

	public static HttpClient getHttpClient(Context context) {
		SSLSocketFactory sf;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) yields an empty key store for TlsSocketFactory.
			trustStore.load(null, null);
			sf = new TlsSocketFactory(trustStore);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		// Connecting may take up to 60 s, and each read may wait up to 180 s.
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 3 * 60 * 1000);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sf, 443));
		// The thread-safe manager lets one returned client serve requests from several threads.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(ccm, params);
	}
}
