/*
 * Bluetooth manager subclass that hands every message passed to onMessage to the binding
 * activity's handleBluetoothMessage.
 */
package com.prilalix.mpos;

import android.os.Message;

import com.prilalix.bluetooth.BluetoothDeviceManager;

class MposBluetoothCallback extends BluetoothDeviceManager {
	
	MposBindingActivity activity;
	
	MposBluetoothCallback(MposBindingActivity activity){
		this.activity = activity;
	}

	@Override
	public void onMessage(Message msg) {
		activity.handleBluetoothMessage(msg);
	}
	
}
