/*
 * Runs the activity's queryResult on its own thread, away from the caller's.
 */
package cn.net.caldaria.salesamount.activity;

class SalesAmountThread extends Thread {

	final SalesAmountActivity activity;
	
	SalesAmountThread(SalesAmountActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.queryResult();
	}
	
}
