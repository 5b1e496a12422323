/*
 * Shows the shared progress dialog with the given text; showProgress posts it to the main looper.
 */
package com.prilalix.mpos;

import com.prilalix.util.DialogUtil;

class ShowMessageRunnable implements Runnable {
	
	MposBindingActivity activity;
	String text;
	
	ShowMessageRunnable(MposBindingActivity activity,String text){
		this.activity = activity;
		this.text = text;
	}
	@Override
	public void run() {
		DialogUtil.showProgressDialog(activity, text);
	}
}
