/*
 * Handles a tap on an unbound device row: it reads the ScannedDevice that populateScannedList
 * stored as the row's tag, shows the waiting dialog, then starts connecting to that device's MAC.
 */
package com.prilalix.mpos;

import android.view.View;

import com.prilalix.util.AppUtils;

class DeviceClickListener implements View.OnClickListener {
	
	MposBindingActivity activity;
	
	DeviceClickListener(MposBindingActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		ScannedDevice device = (ScannedDevice) v.getTag();
		AppUtils.logDebug("点击事件"+device.getMac());
		activity.showAlertDialog();
		activity.connectDevice(device.getMac());
	}

}
