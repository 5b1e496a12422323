/*
 * On its own thread, clears the activity's saved data and then queries the audit result, in that
 * order.
 */
package cn.net.caldaria.salesamount.activity;

class SubmitDataFetchThread extends Thread {
	
	final SubmitDataHandler handler;
	
	SubmitDataFetchThread(SubmitDataHandler handler){
		this.handler = handler;
	}
	
	@Override
	public void run() {
		handler.activity.clearSavedData();
		handler.activity.queryAuditResult();
	}

}
