/*
 * Catches uncaught exceptions process-wide, writes a report of the message and every stack frame
 * to LogManager and to the qdlog.txt file, then ends the process. setup must run first: it stores
 * the context used to read the user id and device id, and it installs this handler in place of the
 * previous default.
 */
package com.prilalix.util;

import android.content.Context;

import com.prilalix.log.LogManager;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private Context context;

    private static CrashHandler instance = new CrashHandler();
    
    private Thread.UncaughtExceptionHandler defaultHandler;
    
    private CrashHandler() {
    	
    }
    
    public static CrashHandler getInstance(){
		return instance;
	}

	public void setup(Context ctx) {
		this.context = ctx;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
	}
	

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		System.out.println("uncaughtException" + ex);
		StringBuffer stb = new StringBuffer();
        // The frames are read before fillInStackTrace, which replaces the recorded trace with the
        // current one.
        StackTraceElement[] stack = ex.getStackTrace();
        stb.append("ERROR MSG: " + ex.fillInStackTrace() + "\n");
       
        for(int i = 0; i < stack.length; i++) {
        	stb.append("ON " + stack[i].getClassName() + "CLASS( " + 
            stack[i].getFileName() + ":" + stack[i].getLineNumber() +
            "LINE," + stack[i].getMethodName() + "()METHOD )\n");
        }
        String userId = AppUtils.getStringPref(context, "userId", "");
        String udid = AppUtils.getDeviceId(context);
        LogManager.logError(stb.toString(), userId, udid);
        FileLogger.writeLog(stb.toString(), "qdlog.txt");

		System.exit(0);
	}
}
