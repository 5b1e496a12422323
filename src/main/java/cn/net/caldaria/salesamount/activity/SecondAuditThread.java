/*
 * Runs the activity's submitAppeal on its own thread, away from the caller's.
 */
package cn.net.caldaria.salesamount.activity;

class SecondAuditThread extends Thread {
	
	final SecondAuditActivity activity;
	
	SecondAuditThread(SecondAuditActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.submitAppeal();
	}
}
