package cn.net.caldaria.network;

import android.content.Context;

import com.a.a.f;
import com.a.a.r;
import com.a.a.t;
import com.a.a.u;
import com.a.a.a.p;

public class NetworkManager {
	
	private static NetworkManager instance;
	
	private static r requestQueue;
	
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
	
	/**
	 * The Context and request queue come from the first call. tag is replaced on every call and
	 * applies to all later requests.
	 */
	public static NetworkManager getInstance(Context context, String tag){
	    if(NetworkManager.instance == null){
			NetworkManager.requestQueue = p.a(context);
			NetworkManager.instance = new NetworkManager(context);
		}
		NetworkManager.tag = tag;
		return NetworkManager.instance;
	}
	
	public void sendRequest(String message, u listener, t errorListener){
		// An empty entryUrl falls back to the default endpoint, and that default then stays set.
		if("".equals(this.entryUrl)){
	    	this.entryUrl = "https://poscenter.example/api/entry.php";
	    }
		try{
			// 1: POST
			FormRequest request = new FormRequest(this, 1, this.entryUrl, listener, errorListener, message);
			// timeoutMs is read per request, so setTimeoutMs affects only later sends.
			request.a(new f(timeoutMs, 0, 1.0F));
			request.a((Object) NetworkManager.tag);
			NetworkManager.requestQueue.a(request);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
