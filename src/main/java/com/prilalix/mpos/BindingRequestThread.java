/*
 * Runs the blocking binding request off the UI thread once the device has agreed to bind.
 */
package com.prilalix.mpos;

class BindingRequestThread extends Thread {
	
	MposBindingActivity activity;
	
	BindingRequestThread(MposBindingActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run(){
		activity.requestBinding();
	}
}
