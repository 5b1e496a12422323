/*
 * Handles the Cancel button of the waiting dialog: closes the dialog, clears it so showAlertDialog
 * builds a new one, then deactivates the Bluetooth manager.
 */
package com.prilalix.mpos;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	
	MposBindingActivity activity;
	
	CancelClickListener(MposBindingActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.cancel();
		activity.dialog = null;
		activity.stopBluetoothConnection();
	}
}
