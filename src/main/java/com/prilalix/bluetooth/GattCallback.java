/*
 * Receives BLE GATT events for one BLEDevice and updates the state it shares with it. A connect
 * starts service discovery. Discovery turns on notifications for one fixed characteristic, and the
 * descriptor-write callback then stores that characteristic in device.state. Each notification
 * appends bytes to device.recvBuffer under recvLock. A write completion releases sendLock, and a
 * disconnect of the connection held in device.state.gatt clears connected and runFlag.
 */
package com.prilalix.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.UUID;

/**
 * 蓝牙数据传输接收
 */
class GattCallback extends BluetoothGattCallback {
	final BLEDevice device;

	GattCallback(BLEDevice outer) {
		device = outer;
	}

	/**
	 * A disconnect of any other gatt object is only logged and leaves device state unchanged.
	 */
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		if (null != gatt) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// 连接到GATT
				// 开始服务发现
				gatt.discoverServices();
				Log.i("BLETooth", "Attempting to start service discovery");
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.e("BLETooth", "DEVICE disconnected "+gatt.getDevice().getName());
				// Only a disconnect of the connection held in device.state.gatt changes state.
				// Clearing runFlag ends ResolveThread's loop.
				if(gatt != null)
				if(device.state.gatt != null)
				if(gatt.equals(device.state.gatt)) // 当前连接的设备断开
				{ 
					device.connected = false;
					device.state.runFlag = false; //断开连接 线程停掉
					AppHolder.log("device is disconnect");
				}
				
			}
		}

	}

	@Override
	// New services discovered
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (null == gatt) {
			return;
		}

		// If discovery fails, or the service or characteristic is absent, no descriptor write is
		// issued, so device.state.characteristic is not filled for this connection.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			/**
			 * 处理服务发现完成
			 */
			Log.i("BLETooth", "Discovered Gatt Success");
			BluetoothGattService service = gatt
					.getService(UUID
							.fromString("E7810A71-73AE-499D-8C15-FAA9AEF0C3F2"));
			if (service != null) {
				Log.i("BLETooth", "Find Service Over");
				BluetoothGattCharacteristic characteristic = service
						.getCharacteristic(UUID
								.fromString("BEF8D6C9-9C21-4C9E-B632-BD58C1009F9F"));
				if (characteristic != null) {
					Log.i("BLETooth", "Find kCharacteristic Over");
					// Notifications need both the local setCharacteristicNotification call and a
					// write of ENABLE_NOTIFICATION_VALUE to the client characteristic
					// configuration descriptor; the result of that write arrives in
					// onDescriptorWrite.
					gatt.setCharacteristicNotification(
							characteristic, true);
					BluetoothGattDescriptor descriptor = characteristic
							.getDescriptor(UUID
									.fromString("00002902-0000-1000-8000-00805f9b34fb"));
					descriptor
							.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);
					// This is logged as soon as the descriptor write is queued, before its result
					// comes back.
					AppHolder.log(gatt.getDevice().getName()+
						"connect Ok");
				}
			}
		}
	}

	@Override
	// Result of a characteristic read operation
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		// Read results are only logged; nothing is stored on the device.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			byte[] buf = characteristic.getValue();
			/**
			 * 处理读取特定Characteristic
			 */
			Log.w("BLETooth", "read Data: "+AppHolder.bytesToHex(buf));
		}
	}

	/**
	 * Appends each notification's bytes to recvBuffer, keeping its position strictly below 1024:
	 * at position 1000 a 24-byte chunk (total 1024) is dropped whole, while a 23-byte chunk is
	 * stored. Empty chunks are skipped.
	 */
	@Override
	// Characteristic notification
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		byte[] buf = characteristic.getValue();
		try {

			device.recvLock.acquire();
			if (buf.length > 0 &&  device.recvBuffer.position() + buf.length < 1024) {
				device.recvBuffer.put(buf, 0, buf.length);
			}
			// 释放读取锁
			device.recvLock.release();
		}
		catch (InterruptedException e) {
			// If acquire is interrupted, no permit is held and nothing was appended, so skipping
			// the release keeps the lock count right.
			e.printStackTrace();
		}
	}

	@Override
	// Descriptor read operation complete
	public void onDescriptorRead(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log.v("BLETooth", "DescriptorRead success : "+ AppHolder.bytesToHex(descriptor.getValue()));
		}
	}

	@Override
	// Descriptor write operation complete
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		Log.v("BLETooth", "onDescriptorWrite: " + status);
		// The characteristic is stored whatever the status is; this is the point where the
		// notifying characteristic reaches device.state.
		device.state.characteristic = descriptor.getCharacteristic();
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		// The permit is released only while none is available, so a write completion never adds a
		// permit when one is already free.
		Log.v("BLETooth", "onCharacteristicWrite: " + status);
			//发送锁 释放 
		if (device.sendLock.availablePermits() == 0)
			device.sendLock.release();
	}

}
