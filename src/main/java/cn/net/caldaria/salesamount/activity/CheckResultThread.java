/*
 * Runs the activity's queryStatusFromServer on its own thread, away from the caller's.
 */
package cn.net.caldaria.salesamount.activity;

class CheckResultThread extends Thread {
	
	final CheckResultDoingActivity activity;
	
	CheckResultThread(CheckResultDoingActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.queryStatusFromServer();
	}
	
}
