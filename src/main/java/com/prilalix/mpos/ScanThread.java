/*
 * Runs the device scan off the UI thread; it prepares a Looper for this thread before calling
 * scanDevices, which reports its results through the handler.
 */
package com.prilalix.mpos;

import android.os.Looper;

import com.prilalix.util.AppUtils;

class ScanThread extends Thread {
	
	MposBindingActivity activity;
	
	ScanThread(MposBindingActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		AppUtils.logDebug("startConnect********");
		Looper.prepare();		
		activity.scanDevices();
		AppUtils.logDebug("startConnect########");
	}

}
