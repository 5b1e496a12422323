package com.prilalix.loc;

class LocationTimeoutThread extends Thread {
	final QDlocation owner;

	LocationTimeoutThread(QDlocation qdlocation) {
		super();
		owner = qdlocation;
	}

	@Override
	public void run() {
		try {
			// After 300000 ms (five minutes) it stops whichever client the owner holds at that
			// moment. An interrupt skips the stop.
			sleep(300000);
			owner.stopBaiduLocation();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
