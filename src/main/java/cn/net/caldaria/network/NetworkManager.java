/*
 * Singleton that posts request strings to an entry URL through one shared Volley queue.
 * getInstance builds the queue and the instance from the first context only, but replaces the
 * static tag on every call, so requests sent afterwards carry the latest tag. A timeout or entry
 * URL set on the instance applies only to requests sent after the change.
 */
package cn.net.caldaria.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

public class NetworkManager {
	
	private static NetworkManager instance;
	
	private static RequestQueue requestQueue;
	
	private String entryUrl = "";
	
	private Context context;
	
	private static String tag = "NetworkUtil";
	
	private int timeoutMs = 6*1000;
	
	public void setTimeoutMs(int timeoutMs){
		this.timeoutMs = timeoutMs;
	}
	
	public void setEntryUrl(String entryUrl){
		this.entryUrl = entryUrl;
	}
	
	private NetworkManager(Context context){
		this.context = context;
	}
	
	public static NetworkManager getInstance(Context context, String tag){
	    if(NetworkManager.instance == null){
			NetworkManager.requestQueue = Volley.newRequestQueue(context);
			NetworkManager.instance = new NetworkManager(context);
		}
		NetworkManager.tag = tag;
		return NetworkManager.instance;
	}
	
	public void sendRequest(String message, Response.Listener listener, Response.ErrorListener errorListener){
		// An empty entry URL is replaced with the default on the first send and kept from then on.
		if("".equals(this.entryUrl)){
	    	this.entryUrl = "https://poscenter.example/api/entry.php";
	    }
		try{
			FormRequest request = new FormRequest(this, Request.Method.POST, this.entryUrl, listener, errorListener, message);
			// Zero retries with a backoff of 1.0 means a single attempt that times out after
			// timeoutMs, which is 6000 ms unless changed.
			request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1.0F));
			request.setTag(NetworkManager.tag);
			NetworkManager.requestQueue.add(request);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
