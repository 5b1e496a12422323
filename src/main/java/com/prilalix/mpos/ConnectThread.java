/*
 * Connects to the device with the given MAC on a background thread, and does nothing when the
 * shared Bluetooth manager has already been released.
 */
package com.prilalix.mpos;

class ConnectThread extends Thread {
	
	MposBindingActivity activity;
	
	ConnectThread(MposBindingActivity activity,String mac){
		this.activity = activity;
		this.mac = mac;
	}

	String mac;
	
	@Override
	public void run() {
        if (MposBindingActivity.bluetoothDevice != null) {
           MposBindingActivity.bluetoothDevice.connect(mac);
        }
    }
}
