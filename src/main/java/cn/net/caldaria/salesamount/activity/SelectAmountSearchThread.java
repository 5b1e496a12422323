/*
 * Runs the activity's requestPhotoList on its own thread, passing the keyword fixed at
 * construction.
 */
package cn.net.caldaria.salesamount.activity;

class SelectAmountSearchThread extends Thread {
	
	final SelectAmountActivity activity;
	final String keyword;
	
	SelectAmountSearchThread(SelectAmountActivity activity,String keyword){
		this.activity = activity;
		this.keyword = keyword;
	}
	
	@Override
	public void run() {
		activity.requestPhotoList(keyword);
	}
	
}
