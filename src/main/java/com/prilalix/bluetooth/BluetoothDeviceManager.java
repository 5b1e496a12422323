/*
 * Public facade over BLEDevice: each method forwards to a BLEDevice operation and returns its
 * result unchanged.
 */
package com.prilalix.bluetooth;

import android.content.Context;

import java.util.List;

/**
 * 读卡器对外接口，结果经 onMessage 返回
 */
public abstract class BluetoothDeviceManager extends BLEDevice {
	
	@Override
	public boolean init(Context context){
		return super.init(context);
	}
	
	/** 扫描 secs 秒，找到的设备 {Name,Mac} 放入 out */
	public boolean scan(int secs, List out){
		return scanDevices(secs, out);
	}
	
	/** 阻塞直到连接结束 */
	public boolean connect(String mac){
		return startConnect(mac);
	}
	
	/**
	 * Arguments pass through to startTrack in the same order.
	 */
	public boolean sendCommand(int times, int trackType, String amount, String otherAmount, String extra){
		return startTrack(times, trackType, amount, otherAmount, extra);
	}
	
	/** false：断开当前连接并停止扫描 */
	public void setActive(boolean active){
		// setActive(true) does nothing here; only false reaches closeAdapter.
		if (!active) {
			closeAdapter(false);
		}
	}
	
	public void release(){
		destroy();
	}
}
