/*
 * Application subclass that installs the crash handler at startup and exposes two process-wide
 * shared objects: a Hashtable cache, which is synchronized and throws on null keys or values, and
 * a fixed pool of worker threads.
 */
package cn.net.caldaria;

import android.app.Application;

import com.prilalix.util.CrashHandler;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XCSApplication extends Application{
	
	//临时缓存
	public Hashtable<String, Object> cache = new Hashtable<String, Object>();
	
	public Hashtable<String, Object> getCache(){
		return this.cache;
	}
	
	//线程池
	private ExecutorService executor = Executors.newFixedThreadPool(2);
	
	public ExecutorService getExecutor(){
		return this.executor;
	}
    
    @Override
    public void onCreate() {
        //应用奔溃处理
        final CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.setup(this);
        super.onCreate();
    }
}
