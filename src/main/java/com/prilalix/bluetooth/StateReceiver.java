/*
 * Turns adapter state-change broadcasts into a message with what 43533 and a small code in arg1,
 * handed to device.onMessage; every other action is ignored.
 */
package com.prilalix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * 蓝牙状态接收器
 */
class StateReceiver extends BroadcastReceiver {
	final BLEDevice device;

	StateReceiver(BLEDevice outer) {
		device = outer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			// 蓝牙状态改变
			int state = intent
					.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			int code;
			// Codes 1 to 4 follow TURNING_ON, ON, TURNING_OFF and OFF. Raw states 20, 21 and 23
			// map to 7, 5 and 6. Anything else, including the -1 used when the extra is missing,
			// gives 0.
			switch (state) {
			case BluetoothAdapter.STATE_TURNING_ON:
				code = 1;
				break;
			case BluetoothAdapter.STATE_ON:
				code = 2;
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				code = 3;
				break;
			case BluetoothAdapter.STATE_OFF:
				code = 4;
				break;
			case 20:
				code = 7;
				break;
			case 21:
				code = 5;
				break;
			case 23:
				code = 6;
				break;
			default:
				code = 0;
				break;
			}

			Message msg = new Message();
			msg.what = 43533;
			msg.arg1 = code;
			device.onMessage(msg);
		}
	}

}
