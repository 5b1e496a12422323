/*
 * Sends a BaseRequest through Apache HttpClient and returns a Response whose code is 0 on success
 * or one of the negative constants below. send gets its client from getClient, which checks the
 * network on every call: a WAP APN gets a new proxy client each time, and otherwise one static
 * client is reused while the request URL matches the URL it was built for. One static cookie,
 * taken from replies, is sent with every later request from any thread. sendAsync wraps send in a
 * RequestThread.
 */
package com.prilalix.net;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStore;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import com.prilalix.model2.Header2;

public final class HttpHelper
{
/**
 * Error codes set on a Response; a code of 0 means success.
 */
public final static int NETWORK_ERROR = -102;
public final static int PROTOCOL_EXCEPTION = -100;
public final static int NETWORK_TIMEOUT_ERROR = -101;
public final static int JSON_EXCEPTION = -103;

private static HttpHelper instance;
/**
 * Reused by getClient only while a request's URL equals url, the URL this client was built for; on
 * WAP networks it is neither used nor replaced.
 */
private static HttpClient sharedClient;
private static Uri uri = Uri.parse("content://telephony/carriers/preferapn");
/**
 * Host of the HTTP proxy that send installs on port 80 for WAP networks; getNetworkType rewrites
 * it from the APN settings.
 */
public static String proxyHost = "10.0.0.172";
private static String url = "";
/**
 * Latest Set-Cookie value seen by send, replayed as the Cookie header on every request until
 * another reply replaces it.
 */
public static String cookie;
	
private HttpHelper(){
}
public static HttpHelper getInstance(){
	if(instance == null){
		instance = new HttpHelper();
    }
	return instance;
}

void reportError(Response r, int type){
	r.setErrorReported(true);
	r.setResultInfo(type, "", "");
}

// Detects a carrier WAP APN (which needs an HTTP proxy) from the preferred APN settings.
public static NetworkType getNetworkType(BaseRequest request)
{
// Wi-Fi, a missing APN row and an APN name that matches none of the checks all give Unknow, and so
// does any exception, such as a null cursor or no active network.
NetworkType type;
try
{
ContentResolver resolver = request.getContext().getContentResolver();
ConnectivityManager connMgr = (ConnectivityManager) request.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
String typeName = connMgr.getActiveNetworkInfo().getTypeName();
if (typeName.toUpperCase().indexOf("WIFI") != -1){
    type = NetworkType.Unknow;
}else{
	Cursor cursor = resolver.query(uri, new String[]
    {"_id", "apn", "type", "proxy", "port"}, null, null, null);
    // Only the first row of the preferred APN query is read; after moveToFirst, isAfterLast is
    // true only when the query returned no rows.
    cursor.moveToFirst();
    if (cursor.isAfterLast())
    {
    	type = NetworkType.Unknow;
    }
    else
    {
        String currentAPN = cursor.getString(1);
        // CTWAP is tested first because any name containing CTWAP also contains WAP; e.g. "mywap"
        // becomes CMWAP below, while "mynet" reaches the NET test.
        if (currentAPN.toUpperCase().indexOf("CTWAP") != -1)
        {
             String tempProxy = cursor.getString(3);
             if(tempProxy != null){
              	   proxyHost = tempProxy;
            }
            proxyHost = "10.0.0.200";
            type = NetworkType.CMWAP;
        }else{
        	if (currentAPN.toUpperCase().indexOf("WAP") != -1)
            {
            	proxyHost = "10.0.0.172";
            	String tempProxy = cursor.getString(3);
                if(tempProxy != null){
                  	   proxyHost = tempProxy;
                }
                type = NetworkType.CMWAP;
            }else{
            	if (currentAPN.toUpperCase().indexOf("NET") != -1){
               	   type = NetworkType.CMNET;
                }else{
               	   type = NetworkType.Unknow;
                }
            }
        }
    }
    cursor.close();
  }
}
catch (Exception e)
{
type = NetworkType.Unknow;
}
return type;
}

/**
 * Re-reads the network state on each call, so the proxy checks made within one send can give
 * different answers if the network changes meanwhile.
 */
private boolean usesWapProxy(BaseRequest request){
	return getNetworkType(request) == NetworkType.CMWAP;
}

/**
 * Builds a new client on every call, using the custom TLS factory and the URL's HTTPS port,
 * without getClient's timeouts or Expect-Continue. Any setup failure, including a bad port, gives
 * a plain DefaultHttpClient.
 */
private HttpClient createProxyClient(BaseRequest request){
	HttpClient client;
	try {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);

        SSLSocketFactory sf = new TlsSocketFactory(this,trustStore);
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        int port=parsePort(request.getUrl(), "443");
        registry.register(new Scheme("https", sf, port));

        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

        client = new DefaultHttpClient(ccm, params);
        
    } catch (Exception e) {
    	client = new DefaultHttpClient();
    }
	return client;
}

public Response send(BaseRequest request)
     {
    	Response result ;
    	HttpUriRequest req ;
    	
    	HttpClient client = this.getClient(request);
    	
    	HttpParams httpParams = client.getParams();
    	// These params belong to the client, so on the shared client each send overwrites the
    	// timeouts left by the previous request.
    	HttpConnectionParams.setConnectionTimeout(httpParams, request.getTimeout());
    	HttpConnectionParams.setSoTimeout(httpParams, request.getTimeout());

    	if(request.getMethod().equals("GET")){
    		// Params are URL-encoded onto the query, joined with & when the URL already has a ?;
    		// e.g. ".../index.php" with a=1 and b=2 becomes ".../index.php?a=1&b=2".
    		req = new HttpGet(request.getParams() == null ? request.getUrl() : request.getUrl() + (request.getUrl().contains("?") ? "&" : "?") + URLEncodedUtils.format(request.getParams(), HTTP.UTF_8));
    	}else{
    		req = new HttpPost(request.getUrl());
    		try {
    			// Params take priority over the byte body: as a string body only the first pair's
    			// value is sent raw, otherwise all pairs are form-encoded; with neither set, the
    			// POST has no entity.
    			if(request.getParams() != null){
    				if(request.isStringBody()){
    					((HttpPost)req).setEntity(new StringEntity(((NameValuePair)request.getParams().get(0)).getValue(), HTTP.UTF_8));
    				}else{
    					((HttpPost)req).setEntity(new UrlEncodedFormEntity(request.getParams(), HTTP.UTF_8));
    				}
    			}else{
    				if(request.getBody() != null){
    					((HttpPost)req).setEntity(new ByteArrayEntity(request.getBody()));
    				}
    			}
    		} catch (UnsupportedEncodingException e1) {
    			e1.printStackTrace();
    		}
    	}
    	if(cookie != null){
    		req.setHeader("Cookie", cookie);
    	}
    	if(request.getHeaders() != null && request.getHeaders().size() > 0){
    		for(int i=0;i<request.getHeaders().size();i++){
    			// Each header entry must be a Header2, with the name from getFirst and the value
    			// from getSecond; addHeader keeps duplicates rather than replacing them.
    			req.addHeader(((Header2)request.getHeaders().get(i)).getFirst(),((Header2)request.getHeaders().get(i)).getSecond());
    		}
    	}
    	
    	// times counts attempts; the loop repeats only when tryAgain is set, which happens just
    	// for a refused connection on a WAP network, so there are at most three attempts.
    	int times = 0;
    	boolean proxyRefused = false;
    	boolean tryAgain = false;
    	// On a WAP network, retry once without the proxy if the proxy connection is refused
    	do{
    		times++;
    		
    		// The first attempt goes through the proxy; after a refused connection, proxyRefused turns
    		// true and the proxy is removed.
    		if(usesWapProxy(request) && !proxyRefused){
    			HttpHost proxy = new HttpHost(HttpHelper.proxyHost, 80);
    			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
    		}
    		
    		if(usesWapProxy(request) && proxyRefused){
    			client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
    		}
    		
    		result = request.createResult();
    		tryAgain = false;
    		
    		try
    		{
    				HttpResponse response = client.execute(req);
    				// Only the first Set-Cookie header is kept, with its whole value, and it
    				// replaces any earlier cookie for all later requests.
    				if(response.getFirstHeader("Set-Cookie") != null){
    					cookie = response.getFirstHeader("Set-Cookie").getValue();
    				}
    				result.setResponse(response);
    				result.complete();
    		} catch(ClientProtocolException error){
    			result.setError(PROTOCOL_EXCEPTION, null);
    			error.printStackTrace();
    		} catch(Exception error){
    			// Timeouts and unknown hosts end the loop at once, without a retry.
    			if(error instanceof SocketTimeoutException || error instanceof ConnectTimeoutException){
    				result.setError(NETWORK_TIMEOUT_ERROR, null);
    				error.printStackTrace();
    				break;
    			}
    			
    			if(error instanceof UnknownHostException){
    				result.setError(NETWORK_ERROR, null);
    				error.printStackTrace();
    				break;
    			}
    			
    			if(times>=3){
    				break;
    			}
    			
    			// Only a refused connection on a WAP network leads to a retry, and the next pass
    			// makes it without the proxy.
    			if(usesWapProxy(request) && error instanceof HttpHostConnectException){
    				proxyRefused = true;
    				tryAgain = true;
    			}
    			
    			result.setError(NETWORK_ERROR, null);
    			error.printStackTrace();
    			
    		}
    		catch(Throwable error)
    		{
    			result.setError(NETWORK_ERROR, null);
    		}
    	}while(tryAgain);
    	
        return result;
      }

/**
 * Starts a new thread for each call and returns at once; the callback then runs on that thread,
 * not the caller's.
 */
public void sendAsync(BaseRequest request, ResponseCallback callback){
	new RequestThread(this, request, callback).start();
}

// Reuses the shared client while the URL stays the same; WAP networks always get a fresh client.
public HttpClient getClient(BaseRequest request){
	HttpClient client;
	if(this.usesWapProxy(request)){
		client = this.createProxyClient(request);
	}else{
		// The comparison uses the request URL before any GET params are appended, so GETs with
		// different params share one client.
		if(sharedClient != null && request.getUrl().equals(url)){
			client = sharedClient;
		}else{
			url = request.getUrl();
		    SSLSocketFactory sf;
		    try {
		    	KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		    	trustStore.load(null, null);

		    	sf = new TlsSocketFactory(this,trustStore);
		    } catch (Exception e) {
		    	return new DefaultHttpClient();
		    }
		    sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		    HttpParams params = new BasicHttpParams();
		    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		    HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
	        HttpProtocolParams.setUseExpectContinue(params, true);
	        // Waits up to 180000 ms (3 × 60 × 1000) for a pooled connection; send overwrites the
	        // 60000 ms connect and 180000 ms read timeouts below with the request's own timeout.
	        ConnManagerParams.setTimeout(params, 3 * 60 * 1000);
	        HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
	        HttpConnectionParams.setSoTimeout(params, 3 * 60 * 1000);
	        
		    SchemeRegistry registry = new SchemeRegistry();
		    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		    // parsePort is called outside the try, so a non-numeric port throws
		    // NumberFormatException out of getClient and send.
		    int port=this.parsePort(request.getUrl(), "443");
		    registry.register(new Scheme("https", sf, port));
		    
		    ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

		    sharedClient = new DefaultHttpClient(ccm, params);
		    client = sharedClient;
		}
	}
	return client;
}

// Returns the explicit port of a "scheme://host:port/..." URL, or the given default port.
public static int parsePort(String url,String port){
	int defaultPort=Integer.parseInt(port);
	int schemeColon=url.indexOf(":");
	int portColon=url.substring(url.indexOf(":")+1).indexOf(":")+url.indexOf(":")+1;
	if(schemeColon==portColon){
		return defaultPort;
	}
	else{
		String  portText=url.substring(portColon+1, url.length());
		if(portText.indexOf("/")!=-1){
			 portText=portText.substring(0,portText.indexOf("/"));
		}else{
			 portText=portText.substring(0,portText.length());
		}
		return Integer.parseInt(portText);
	}
}

}
