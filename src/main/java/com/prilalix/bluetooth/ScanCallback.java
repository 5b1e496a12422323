/*
 * Collects BLE scan results into device.devices, a list of maps with "Name" and "Mac" keys. Only
 * devices whose name starts with a fixed six-character prefix are kept. The MAC address is the
 * key: a known address has its name refreshed, and a new address is appended.
 */
package com.prilalix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 蓝牙设备发现调用
 */
class ScanCallback implements BluetoothAdapter.LeScanCallback {
	final BLEDevice device;

	ScanCallback(BLEDevice outer) {
		device = outer;
	}

	@Override
	public void onLeScan(BluetoothDevice bd, int rssi, byte[] scanRecord) {
		// 新设备发现
		if (null != bd) {
			// 获取设备名称
			String name = bd.getName();
			// 获取设备地址
			String mac = bd.getAddress();
			// majorClass stays 0 when the device reports no class; the value is only logged.
			int majorClass = 0;
			
			BluetoothClass deviceClass = bd.getBluetoothClass();
			if(deviceClass != null)
				majorClass = deviceClass.getMajorDeviceClass();
			
			Log.e("BLETooth", "Scan ---"+" Name: "+name+"  Mac:"+mac+"  Type:"+majorClass);
			
			// 名称不为空并且名称前缀为QDPOS_
			if(name != null && name.length() >= 6)
			{
				// The length check above guarantees that substring(0, 6) has six characters to
				// take.
				if(name.substring(0, 6).equals("QDPOS_"))
				{
					for (int i = 0; i < device.devices.size(); i++) {
						Map<String, String> map = device.devices.get(i);
						String knownName = map.get("Name");
						String knownMac = map.get("Mac");
						if (knownMac.equals(mac)) {
							// When the name changed, a new map replaces the old entry rather than
							// the old one being edited; the list position is kept.
							if (!knownName.equals(name)) {
								HashMap<String, String> item = new HashMap<String, String>();
								item.put("Name", name);
								item.put("Mac", mac);
								
								device.devices.set(i, item);
							}
							return;
						}
					}
					// 设备列表中没有设备
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("Name", name);
					item.put("Mac", mac);
					
					device.devices.add(item);
				}
			}
		}
	}
}
