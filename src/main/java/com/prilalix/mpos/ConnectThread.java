package com.prilalix.mpos;

/**
 * Connects off the main thread. Does nothing if the shared manager was closed meanwhile.
 */
class ConnectThread extends Thread {
	
	MposBindingActivity activity;
	
	ConnectThread(MposBindingActivity activity,String macDress1){
		this.activity = activity;
		mac = macDress1;
	}

	String mac;
	
	@Override
	public void run() {
        if (MposBindingActivity.bluetoothDevice != null) {
           MposBindingActivity.bluetoothDevice.connect(mac);
        }
    }
}
