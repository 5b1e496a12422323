/*
 * Groups the connection handles, the last command with its wait flag, and the pending transaction,
 * display and update data in one object owned by a BLEDevice.
 */
package com.prilalix.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 当前连接的状态，连接线程、接收回调和超时线程共用
 */
class DeviceState {
	
	final BLEDevice device;
	volatile BluetoothGatt gatt = null;
	volatile BluetoothGattCharacteristic characteristic = null;
	/** 最后发送的指令：0版本 1显示 2交易 3发卡方结果 4签名 5手机号 6密码 7升级 8清除G2 */
	volatile int command = 0;
	/** 1 等待设备应答 */
	volatile int waitResponse = 0;
	volatile boolean runFlag = false;
	int statusFlag = 0;
	int trackType = 0;
	String amount = null;
	String otherAmount = null;
	String extra = null;
	String displayText = null;
	int displayTime = 0;
	String sendData = null;
	int updatePhase = 0;
	byte[] updateData = null;
	byte[] updateBuffer = null;
	
	DeviceState(BLEDevice device){
		this.device = device;
	}
	
	/**
	 * Clears only the connection handles and flags. Transaction, display and update fields keep
	 * their values until they are overwritten.
	 */
	void reset(){
		runFlag = false;
		gatt = null;
		characteristic = null;
		command = 0;
		waitResponse = 0;
	}
}
