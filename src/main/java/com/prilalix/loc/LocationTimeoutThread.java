package com.prilalix.loc;

import com.baidu.location.LocationClient;

class LocationTimeoutThread extends Thread {
	final QDlocation owner;
	final LocationClient client;

	LocationTimeoutThread(QDlocation qdlocation) {
		super();
		owner = qdlocation;
		client = qdlocation.getLocationClient();
	}

	@Override
	public void run() {
		try {
			// After 300000 ms (five minutes) it stops the client it was started for, if the owner
			// still holds that one. An interrupt skips the stop.
			sleep(300000);
			if (owner.getLocationClient() == client) {
				owner.stopBaiduLocation();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
