/*
 * On its own thread, calls submitFailedAudit when errorType is non-empty, otherwise
 * submitFirstAudit, including when errorType is null.
 */
package cn.net.caldaria.salesamount.activity;

class SubmitDataThread extends Thread {
	

	final SubmitDataActivity activity;
	
	SubmitDataThread(SubmitDataActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.errorType != null && !"".equals(activity.errorType)) {
			activity.submitFailedAudit();
		} else {
			activity.submitFirstAudit();
		}
	}
}
