/*
 * Provides HTTPS sockets for the Apache client from its own TLS context, whose only trust manager
 * is a SystemTrustManager. Both createSocket overrides take their sockets from sslContext instead
 * of the parent's context, and the layered one also applies the hostname verifier that HttpHelper
 * sets.
 */
package com.prilalix.net;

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

	   /**
	    * Initialised before the constructor body runs, so a missing TLS algorithm surfaces as the
	    * constructor's NoSuchAlgorithmException.
	    */
	   SSLContext sslContext = SSLContext.getInstance("TLS");
	   final HttpHelper owner;
	   
	   public TlsSocketFactory(HttpHelper owner, KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
	       super(truststore);
	       this.owner=owner;

	       SystemTrustManager tm = new SystemTrustManager(this,owner);
	       // Passes no key managers, so no client certificate is offered, and null for the random
	       // source, so the default is used.
	       sslContext.init(null, new TrustManager[] { tm }, null);
	   }

	   @Override
	   public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	   {
		   if(port<0){
			   port=80;
		   }
	       Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	       // Layered (tunnelled) sockets bypass the parent's hostname check, so verify here
	       getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
	       return sslSocket;
	   }        

	   @Override
	   public Socket createSocket() throws IOException
	   {
	       // Returns an unconnected socket from sslContext; connecting it is left to the caller.
	       return sslContext.getSocketFactory().createSocket();
	   }
	}
