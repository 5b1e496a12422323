/*
 * Drives a Bluetooth LE card terminal over one GATT characteristic: it scans, connects, builds
 * CRC-protected command frames and parses the device's tagged replies. Each send method starts a
 * frame from packetHead and commandTag, sets byte 2 to the length and appends a two-byte CRC. Most
 * also record the expected reply kind in state.command, then hand the bytes to writeData, which
 * splits them into 20-byte writes. connectDevice sends a version query and then blocks in
 * resolveLoop, which rebuilds frames from recvBuffer and passes each valid one to handleResponse.
 * handleResponse picks the next command from state.command and state.statusFlag, and onMessage is
 * the only way results reach the subclass.
 */
package com.prilalix.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

@SuppressLint("NewApi")
public abstract class BLEDevice extends BluetoothBase{
	
	static{           
	    // The load error is swallowed, so the class still works without the native library; only a
	    // call to GetKeys, made in update step 8, then throws UnsatisfiedLinkError.
	    try { System.loadLibrary("myLib"); } catch (UnsatisfiedLinkError e) { }
	}
	/**
	 * Takes the device's 8-byte challenge as hex and returns hex; handleResponse decodes the
	 * result and places its first 8 bytes after g2AuthHead.
	 */
	private static native String GetKeys(String kData);

	
	/**
	 * Set in init and cleared in destroy; each send method returns without writing unless it is
	 * non-null and enabled.
	 */
	private BluetoothAdapter adapter = null;
	/**
	 * Filled during scanDevices and during the rescan in startConnect; scanDevices copies it to
	 * the caller's list and then empties it.
	 */
	List<Map<String, String>> devices = new ArrayList<Map<String, String>>();
	/**
	 * Raw received bytes, accessed under recvLock; resolveLoop drains them into its own frame
	 * buffer.
	 */
	ByteBuffer recvBuffer = ByteBuffer.allocate(1024);

	private boolean scanning = false; 
	private boolean connecting = false; 
	/**
	 * Shared by every send method and by handleResponse; created once in init and set to null in
	 * destroy.
	 */
	DeviceState state = null;
	/*交易参数设置用成员*/
	int trackTimes = 0;
	/**
	 * trackTimes counts the rounds still to run, and each finished round decrements it only while
	 * it is positive. startTrack sets timesExhausted when started with times ≤ 0. sendTrackType
	 * stops at 0 only while this flag is false, so such a start repeats without limit.
	 */
	boolean timesExhausted = false;
	/**
	 * connectDevice polls this after closing the link, waiting for reset to clear it.
	 */
	volatile boolean connected = false;
	int signErrorCount = 0;
	/**
	 * Signature packets accumulate here; handleResponse rejects any packet that would bring the
	 * total to 20*1024 bytes or more.
	 */
	private ByteArrayOutputStream signBuffer = new ByteArrayOutputStream(20*1024);
	/**
	 * Number of the next signature packet expected; tag06[1] of each reply must equal it.
	 */
	byte packageNum = 0;//签名数据包包号
	/**
	 * Read and cleared under stateLock; when true together with cardMode 3, the next version reply
	 * starts the firmware update.
	 */
	boolean busy = false;
	/**
	 * Set by resend and cleared by every frame that passes handleResponse's checks.
	 */
	boolean resending = false;
	/**
	 * yyMMdd text of the last round started; reused in the TLV string appended to track data whose
	 * head is ffff.
	 */
	private String date = null;//设定交易时间用日期
	/**
	 * Saved copies of the startTrack parameters; resend restores state.trackType from trackType,
	 * and trackPending copies them all back into state.
	 */
	private int trackType = 0;
	private String amount = null;
	private String otherAmount = null;
	private String extra = null;
	private int initTimes = 0;
	/**
	 * When set, sendTrackType first copies the saved parameters into state and restarts trackTimes
	 * from initTimes.
	 */
	private boolean trackPending = false;
	/**
	 * Held from the first init that finds an adapter; destroy unregisters the receiver and
	 * releases it only while it is held.
	 */
	private final Semaphore initLock = new Semaphore(1);
	/**
	 * Guards recvBuffer between the code that fills it and resolveLoop.
	 */
	final Semaphore recvLock = new Semaphore(1);
	/**
	 * Released when update step 7 finishes the read-back, and by reset.
	 */
	final Semaphore stepLock = new Semaphore(1);
	/**
	 * Guards busy; every place that clears busy takes this permit first.
	 */
	final Semaphore stateLock = new Semaphore(1);
	/**
	 * writeData takes a permit per 20-byte chunk; reset gives it back so a stalled write loop can
	 * continue.
	 */
	final Semaphore sendLock = new Semaphore(1);
	private File sdcardDir = Environment.getExternalStorageDirectory();
	/**
	 * Data sent in update steps 1 and 2, read from position to limit in 200-byte pieces, then
	 * compared in step 7.
	 */
	private ByteBuffer writeBuffer = ByteBuffer.allocate(2048);
	/**
	 * Collects bytes read back in update steps 6 and 7, without their 9000 trailer, for comparison
	 * with writeBuffer.
	 */
	private ByteBuffer readBackBuffer = ByteBuffer.allocate(2048);
	/**
	 * Last update command sent; reset clears it and the version handler starts with it null.
	 */
	byte[] pendingData = null;
	/**
	 * Mode 3 enables the progress bar, the mask tag and the update start after a version reply;
	 * mode 2 moves the read-back offset to 600 from 2648. The value is also written into byte 5 of
	 * the verify command.
	 */
	byte cardMode = 0;
	/**
	 * Open on the key file while update step 10 sends one line per accepted reply.
	 */
	BufferedReader keyReader = null;
	String keyFilePath = null;
	/**
	 * Number of key file lines after the two skipped ones; the divisor of the progress bar in
	 * sendUpdate.
	 */
	private int totalSteps = 0;
	/**
	 * Count of key file lines acknowledged in update step 10.
	 */
	int updateIndex = 0;
	int retryCount = 0;
	/**
	 * Starts true; becomes false when a version reply's serial field holds a 0xff byte or G2
	 * authentication succeeds, and is then saved under the device address.
	 */
	boolean g2Flag = true;//是否有G2文件
	/**
	 * Filled from the version reply under HV, SV, GV, SN, BT, plus a fixed DV entry; sendUpdate
	 * compares SV.
	 */
	Map versionInfo = new HashMap();//蓝牙设备版本信息
	/**
	 * Each callback object is built with a reference to this instance.
	 */
	private final BroadcastReceiver stateReceiver = new StateReceiver(this);
	private BluetoothAdapter.LeScanCallback scanCallback = new ScanCallback(this);
	private final BluetoothGattCallback gattCallback = new GattCallback(this);
	
	
	
	/**
	 * Logs the frame, then writes it in chunks of at most 20 bytes, each after taking a sendLock
	 * permit. A 45-byte frame goes out as 20, 20 and 5 bytes. Returns without writing if the
	 * adapter is off or any argument is null.
	 */
	private void writeData(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic,byte[] data){
		if (adapter == null || !adapter.isEnabled() || gatt == null
				|| characteristic == null || data == null){
			return;
		}
		Log.d("BLETooth","S> "+bytesToHex(data));
		// Each outgoing frame is also reported to onMessage as what 4 with its hex, the same form
		// resolveLoop uses for received frames.
		Message message = Message.obtain();
		message.what = 4;
		message.obj = "S> "+bytesToHex(data);
		onMessage(message);
		writeLog("SendMsg:: "+bytesToHex(data)+"\n\n");
		boolean sendFlag = true;
		int offset = 0;
		int copyLen = 0;
		while(sendFlag){
			
			// The chunk is copied and written only after a permit is taken; otherwise the loop
			// sleeps 10 ms and retries. The next chunk therefore waits until the permit is given
			// back.
			if(sendLock.tryAcquire()){
				//每包最多20字节
				copyLen = data.length - offset;
				if (copyLen > 20) {
					copyLen = 20;
				}
				byte[] buffer = new byte[copyLen];
				for (int pos = 0; pos < copyLen; pos++,offset++) {
					buffer[pos] = data[offset];
				}
				characteristic.setValue(buffer);
				gatt.writeCharacteristic(characteristic);
			}
			else{
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			// offset advances only inside the permit branch, so the loop ends right after the last
			// chunk is written.
			if(offset >= data.length){
				sendFlag = false;
			}
		}
		// Returns the permit held by the last chunk, if it is still held, so the next frame can
		// start.
		if(sendLock.availablePermits() == 0){
			sendLock.release();
		}
	}
	
	/**
	 * Builds a frame with command byte 0x09 and versionTag, whose bytes 2 and 3 are set to 0x20,
	 * and records command 0 so handleResponse reads the reply as version data.
	 */
	private void sendGetVersion(DeviceState state){
		if (adapter == null || !adapter.isEnabled() || state == null
				|| state.gatt == null || state.characteristic == null){
			return;
		}
		int pos = 0;
		byte[] bluetoothData = new byte[512];
		for (int i = 0; i < packetHead.length; i++,pos++){
			bluetoothData[pos] = packetHead[i];
		}
		// commandTag is shared by all send methods, so byte 2 is set right before each copy.
		commandTag[2] = 0x09;
		for (int i = 0; i < commandTag.length; i++,pos++){
			bluetoothData[pos] = commandTag[i];
		}
		versionTag[2] = 0x20;
		versionTag[3] = 0x20;
		for (int i = 0; i < versionTag.length; i++,pos++){
			bluetoothData[pos] = versionTag[i];
		}
		// Byte 2 counts the bytes after it, CRC excluded, so the whole frame is byte 2 plus 5, as
		// resolveLoop expects. With pos 10, byte 2 is 7 and the frame is 12 bytes.
		bluetoothData[2] = (byte)((pos -3)&0xff);
		byte[] buffer = new byte[pos+2];
		for(int i = 0;i<buffer.length-2;i++){
			buffer[i] = bluetoothData[i];
		}
		// The CRC covers everything before it and is stored high byte first, the order resolveLoop
		// and handleResponse check.
		short crc = calcCrc(buffer,0,buffer.length-2);
		byte crcByte = (byte)((crc>>8)&0xff);
		buffer[buffer.length-2] = crcByte;
		crcByte = (byte)(crc&0xff);
		buffer[buffer.length-1] = crcByte;
		// waitResponse 1 marks a reply as outstanding; the version handler ignores a second reply
		// once it has set this to 0.
		state.command = 0;
		state.waitResponse = 1;
		writeLog(">-------------get version"+"\n");
		writeData(state.gatt,state.characteristic,buffer);

	}
	/**
	 * 构造响应数据，发送至蓝牙设备
	 * @param state 设备连接状态
	 * @param data 响应数据（十六进制字符串）
	 */
	void sendIssuerResponse(DeviceState state, String data) {
		// Parses a hex reply of TLV items ending in a two-byte response code, keeps tags 91, 71
		// and 72, and sends them as tag 2 under command byte 0x07.
		if (adapter == null || !adapter.isEnabled() || state == null
				|| state.gatt == null || state.characteristic == null){
			return;
		}
		int pos = 0,len = 0,tagLen = 0;
		byte[] bluetoothData = new byte[512];

		for (int i = 0; i < packetHead.length; i++,pos++){
			bluetoothData[pos] = packetHead[i];
		}
		commandTag[2] = 0x07;
		for (int i = 0; i < commandTag.length; i++,pos++){
			bluetoothData[pos] = commandTag[i];
		}
		int tags = 0;
		byte[] issuerAuthData = null;
		byte[] issuerScript1 = null;
		byte[] issuerScript2 = null;
		byte[] responseCode = new byte[2];
		byte[] newdata = hexToBytes(data);
		len = newdata.length;
		if(pos < 2){
			return;
		}
		// The scan stops two bytes early because the last two bytes are the response code; each
		// tag length is read as one signed byte.
		for(int i = 0;i < len-2; i++){
			// Tag 0x91 is copied whole (tag, length, value) and sets bit 0x01; the i-- undoes the
			// copy loop's last increment so the outer i++ lands right after the item.
			if(newdata[i] == (byte)0x91){
				tags |= 0x01;
				tagLen = newdata[i+1];
				issuerAuthData = new byte[tagLen+2];
				for(int j = 0;j < tagLen+2; j++,i++){
					issuerAuthData[j] = newdata[i];
				}
				i--;
			}
			else if(newdata[i] == (byte)0x9f && newdata[i+1] == 0x36){
				tagLen = newdata[i+2];
				byte[] tagName = new byte[tagLen+3];
				for(int j = 0;j < tagLen+3; j++,i++){
					tagName[j] = newdata[i];
				}
				i--;
			}
			else if(newdata[i] == (byte)0x71){
				tags |= 0x02;
				tagLen = newdata[i+1];
				issuerScript1 = new byte[tagLen+2];
				for(int j = 0;j < tagLen+2; j++,i++){
					issuerScript1[j] = newdata[i];
				}
				i--;
			}
			else if(newdata[i] == (byte)0x72){
				tags |= 0x04;
				tagLen = newdata[i+1];
				issuerScript2 = new byte[tagLen+2];
				for(int j = 0;j < tagLen+2; j++,i++){
					issuerScript2[j] = newdata[i];
				}
				i--;
			}
		}
		responseCode[0] = newdata[len-2];
		responseCode[1] = newdata[len-1];
		String sendData = null;
		// Without a 0x91 item the response code is sent as 8A02 plus the code; data ending in 9000
		// with no other tags gives 8A029000.
		if((tags & 0x01) == 0x01){
			sendData = bytesToHex(issuerAuthData);
		}
		else{
			sendData = "8A02"+bytesToHex(responseCode);
		}
		if((tags & 0x02) == 0x02){
			sendData += bytesToHex(issuerScript1);
		}
		if((tags & 0x04) == 0x04){
			sendData += bytesToHex(issuerScript2);
		}
		newdata = hexToBytes(sendData);
		// Tag 2's length is the payload plus 5, and responseTag byte 4 carries the payload length
		// itself, so the device sees both lengths.
		bluetoothData[pos++] = 2;
		bluetoothData[pos++] = (byte)((newdata.length+5)&0xff);
		responseTag[4] = (byte)(newdata.length&0xff);
		for (int i = 0; i < responseTag.length; i++,pos++){
			bluetoothData[pos] = responseTag[i];
		}
		for (int i = 0; i < newdata.length; i++,pos++){
			bluetoothData[pos] = newdata[i];
		}
		bluetoothData[2] = (byte)((pos -3)&0xff);
		byte[] buffer = new byte[pos+2];
		for(int i = 0;i<buffer.length-2;i++){
			buffer[i] = bluetoothData[i];
		}
		short crc = calcCrc(buffer,0,buffer.length-2);
		byte crcByte = (byte)((crc>>8)&0xff);
		buffer[buffer.length-2] = crcByte;
		crcByte = (byte)(crc&0xff);
		buffer[buffer.length-1] = crcByte;
		// The outstanding command is recorded as 3; resend rebuilds command byte 0x07 from it.
		this.state.command = 3;
		this.state.waitResponse = 1;
		log("sendResponse");
		writeData(state.gatt,state.characteristic,buffer);
	}
	/**
	 * Compares the strings byte by byte: 1 if version1 is greater, -1 if smaller, 0 if equal, -2
	 * if either is null or empty. "SV1.5" against "SV1.10" returns 1, because '5' beats '1' at
	 * index 4; when one string is a prefix of the other, the shorter is smaller.
	 */
	private static int compareVersion(String version1, String version2){
		int result = 0;
		if(version1 == null || version1.length() == 0 || version2 == null || version2.length() == 0){
			result = -2;
			return result;
		}
		byte[] version1Array = version1.getBytes();
		byte[] version2Array = version2.getBytes();
		for(int i = 0;i < version1.length() && i < version2.length(); i++){
			if(version1Array[i]!= version2Array[i]){
				if(version1Array[i]> version2Array[i]){
					result = 1;
				}
				else {
					result = -1;
				}
				return result;
			}
		}
		if(version1.length()>version2.length()){
			result = 1;
		}
		else if(version1.length()<version2.length()){
			result = -1;
		}
		
		return result;
	}
	/**
	 * Sums unsigned bytes in [offset, end), wrapping at 16 bits; EF 01 sums to 0x00F0.
	 */
	private static short checksum(byte[] data, int offset, int end) {
		short checksum = 0;
		for(int i = offset;i < end; i++){
			checksum += data[i]&0xff;
		}
		return checksum;

	}
	
	/**
	 * Starts the next round of the current transaction, or ends the run when no rounds remain;
	 * handleResponse calls it again after each round finishes.
	 */
	void sendTrackType(DeviceState state) {
		if (adapter == null || !adapter.isEnabled() || state == null
				|| state.gatt == null || state.characteristic == null)
		{
			return;
		}
		
		// Restores the parameters saved by startTrack and reports the type to onMessage as what
		// 43531.
		if(trackPending){
			trackPending = false;
			if(initTimes <= 0){
				timesExhausted = true;
			}
			else{
				timesExhausted = false;
			}
			trackTimes = initTimes;
			
			state.amount = amount;
			state.otherAmount = otherAmount;
			state.extra = extra;
			state.trackType = trackType;
			
			Message message = Message.obtain();
			message.what = 43531;
			message.arg1 = state.trackType;
			onMessage(message);
		}
		// Example: startTrack with times 2 runs two rounds; after the second decrement trackTimes
		// is 0 and timesExhausted is false, so a version query is sent instead and what 43532
		// reports the end.
		if(trackTimes <= 0 && !timesExhausted){
			sendGetVersion(state);
			state.trackType = 0;
			Message message = Message.obtain();
			message.what = 43532;
			onMessage(message);
		}
		else if(state.trackType == 4){
			if(state.extra != null){
				state.displayText = state.extra;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	
			}
			else{
				state.displayText = " 该设备将被绑定     确认/取消";
			}
			state.displayTime = 60;
			sendDisplay(state);
			
		}
		else{
			// Date and time are formatted as six digits and decoded as hex, so each byte holds two
			// decimal digits; a decode that yields a length other than 3 leaves the tag bytes as
			// they were.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");//设置日期格式
			SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");//设置时间格式
			date = dateFormat.format(new Date());// new Date()为获取当前系统时间
			String time = timeFormat.format(new Date());
			byte[] dateBytes = hexToBytes(date);
			byte[] timeBytes = hexToBytes(time);
			int pos = 0,len = 0,sendPos = 0;
			byte[] bluetoothData = new byte[512];
			byte[] sendData = new byte[100];
			for (int i = 0; i < packetHead.length; i++,pos++){
				bluetoothData[pos] = packetHead[i];
			}
			// Maps type 1 to command byte 0x04, 2 to 0x03, and 3 or 5 to 0x05; other types log and
			// return without sending, leaving state.command unchanged.
			if(state.trackType == 1){
				commandTag[2] = 0x04;
			}
			else if(state.trackType == 2){
				commandTag[2] = 0x03;
				writeLog(">------------consume"+"\n");
				
			}
			else if(state.trackType == 3 || state.trackType == 5){
				commandTag[2] = 0x05;
			}
			else{
				Log.e("BLETooth","交易类型错误");
				log("TrackType is Error");
				return;
			}
			for (int i = 0; i < commandTag.length; i++,pos++){
				bluetoothData[pos] = commandTag[i];
			}
			// Types 3 and 5 carry prompt text as tag 1, GBK-encoded and cut to 32 bytes.
			if(state.trackType == 5 || state.trackType == 3){
				String _Data;
				if(state.extra != null){
					_Data = state.extra;
				}
				else{
					 _Data = "消费金额：";
				}
				byte[] gbkData;
				try {
					gbkData = _Data.getBytes("GBK");
				if(gbkData == null){
					return;
				}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					return;
				}
				len = gbkData.length;
				if(len > 32){
					len = 32;
				}
				bluetoothData[pos++] = 1;
				bluetoothData[pos++] = (byte)(len & 0xff);
				for (int i = pos; i < pos+len; i++){
					bluetoothData[i] = gbkData[i-pos];
				}
				pos = pos + len;
			}
			writeLog(">-------------first message 00BB"+"\n");
			// The inner record is built in sendData: trackHead, dateTag, timeTag, then for types 3
			// and 5 amountTag and otherAmountTag, and typeTag last.
			for (int i = 0; i < trackHead.length; i++,sendPos++){
				sendData[sendPos] = trackHead[i];
			}
			if(dateBytes.length == 3){
				dateTag[2] = dateBytes[0];
				dateTag[3] = dateBytes[1];
				dateTag[4] = dateBytes[2];
			}
			for (int i = 0; i < dateTag.length; i++,sendPos++){
				sendData[sendPos] = dateTag[i];
			}
			if(timeBytes.length == 3){
				timeTag[3] = timeBytes[0];
				timeTag[4] = timeBytes[1];
				timeTag[5] = timeBytes[2];
			}
			for (int i = 0; i < timeTag.length; i++,sendPos++){
				sendData[sendPos] = timeTag[i];
			}
			// typeTag byte 2 is 0x31 for type 1 and 0x00 for every other type.
			if(state.trackType == 1){
				typeTag[2] = 0x31;
			}
			else{
				typeTag[2] = 0x00;
				if(state.trackType == 3 || state.trackType == 5){
					byte[] buffer;
					// An amount must be exactly 12 hex characters, giving 6 bytes at offsets 3 to
					// 8. An invalid amount sends zeros, while an invalid other amount leaves
					// otherAmountTag's bytes as they are.
					if(state.amount != null && state.amount.length() == 12){
						buffer = hexToBytes(state.amount);
					}
					else{
						buffer = hexToBytes("000000000000");
					}
					for(int i = 0;i<6;i++){
						amountTag[i+3] = buffer[i];
					}
					for (int i = 0; i < amountTag.length; i++,sendPos++){
						sendData[sendPos] = amountTag[i];
					}
					if(state.otherAmount != null && state.otherAmount.length() == 12){
						buffer = hexToBytes(state.otherAmount);
						for(int i = 0;i<6;i++){
							this.otherAmountTag[i+3] = buffer[i];
						}
					}
					for (int i = 0; i < this.otherAmountTag.length; i++,sendPos++){
						sendData[sendPos] = this.otherAmountTag[i];
					}
				}
			}
			for (int i = 0; i < typeTag.length; i++,sendPos++){
				sendData[sendPos] = typeTag[i];
			}
			// Byte 4 of the record counts the bytes after its first five; with sendPos 40 it
			// becomes 35.
			sendData[4] = (byte)(sendPos-5);
			// The record is wrapped as tag 2 with a one-byte length.
			bluetoothData[pos++] = (byte)0x02;
			bluetoothData[pos++] = (byte)(sendPos & 0xff);
		
			for (int i = 0; i < sendPos; i++,pos++){
				bluetoothData[pos] = sendData[i];
			}
			bluetoothData[2] = (byte)((pos -3)&0xff);
			byte[] buffer = new byte[pos+2];
			for(int i = 0;i < pos; i++){
				buffer[i] = bluetoothData[i];
			}
			short crc = calcCrc(buffer,0,buffer.length-2);
			byte crcByte = (byte)((crc>>8)&0xff);
			buffer[buffer.length-2] = crcByte;
			crcByte = (byte)(crc&0xff);
			buffer[buffer.length-1] = crcByte;
			// Command 2 routes the reply to the track branch of handleResponse; resend rebuilds
			// the same command byte from trackType.
			state.command = 2;
			state.waitResponse = 1;
			log("SetTrackType");
			writeData(state.gatt,state.characteristic,buffer);
		}

	}
	
	/**
	 * Sends one update step's data as a masked tag 2 frame under command byte 11. It returns
	 * false, sending nothing, when the link is not ready or state.command is neither 0 nor 7;
	 * callers then set waitResponse or abandon the update.
	 */
	boolean sendUpdate(DeviceState state, byte[] data) {
		if (adapter == null || !adapter.isEnabled())
		{
			return false;
		}
		if (state == null)
		{
			return false;
		}
		if (state.gatt == null || state.characteristic == null)
		{
			return false;
		}
		if(state.command != 0 && state.command != 7){
			return false;
		}
		int pos = 0,len = 0;
		byte[] bluetoothData = new byte[512];

		for (int i = 0; i < packetHead.length; i++,pos++){
			bluetoothData[pos] = packetHead[i];
		}
		commandTag[2] = 11;
		for (int i = 0; i < commandTag.length; i++,pos++){
			bluetoothData[pos] = commandTag[i];
		}
		String _Data;
		byte[] gbkData;
		try {
			_Data = "   系统更新中   ";
			// In card mode 3 a 14-cell bar is appended; with totalSteps 28 and updateIndex 7,
			// 7*14/28 gives 3 stars and 11 dashes. A zero totalSteps leaves all cells as dashes.
			if(cardMode==3){
				//进度条
				_Data += "[";
		        for(int i=0;i<14;i++){
		            if(totalSteps > 0 && i<updateIndex*14/totalSteps){
		                _Data += "*";
		            }
		            else{
		                _Data += "-";
		            }
		        }
		        _Data += "]";
			}
			gbkData = _Data.getBytes("GBK");
			if(gbkData == null){
				return false;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return false;
		}
		len = gbkData.length;
		if(len > 32){
			len = 32;
		}
		bluetoothData[pos++] = 1;
		bluetoothData[pos++] = (byte)(len & 0xff);
		for (int i = pos; i < pos+len; i++){
			bluetoothData[i] = gbkData[i-pos];
		}
		pos = pos + len;
		
		// The mask tag is added only in card mode 3 when the device's SV is not below "SV1.5" by
		// compareVersion, so res ≤ 0 but not -2.
		int res = compareVersion("SV1.5",(String) versionInfo.get("SV"));
		if(cardMode == 3 && res<=0 && res!=-2){
			//随机异或掩码
			updateKeyTag[2] = (byte)Math.round(Math.random() * 255);
			for (int i = 0; i < updateKeyTag.length; i++,pos++){
				bluetoothData[pos] = updateKeyTag[i];
			}
		}
		bluetoothData[pos++] = (byte)0x02;
		bluetoothData[pos] = (byte)(data.length&0xff);
		pos++;
		for(int i = 0; i < data.length; i++,pos++){
			bluetoothData[pos] = (byte)(data[i]^updateKeyTag[2]);
		}
		bluetoothData[2] = (byte)((pos -3)&0xff);
		byte[] buffer = new byte[pos+2];
		for(int i = 0;i<buffer.length-2;i++){
			buffer[i] = bluetoothData[i];
		}
		short crc = calcCrc(buffer,0,buffer.length-2);
		byte crcByte = (byte)((crc>>8)&0xff);
		buffer[buffer.length-2] = crcByte;
		crcByte = (byte)(crc&0xff);
		buffer[buffer.length-1] = crcByte;
		this.state.command = 7;
		this.state.waitResponse = 1;
		writeData(state.gatt,state.characteristic,buffer);
		log("setUpdate");
		// The mask is reset to 0 after each send, so a later frame sent without the tag XORs its
		// data with 0.
		updateKeyTag[2] = 0;
		return true;

	}
	

	
	
	//重置当前交易状态
	private void reset(){
		// Clears the transaction, scan and update fields of this instance. Clearing connecting
		// ends startConnect's reconnect loop and connectDevice's wait, and clearing scanning ends
		// scanDevices early. Held stepLock and sendLock permits are returned so no waiter stays
		// blocked, and busy is cleared under stateLock.
		devices.clear();

		trackTimes = 0;
		timesExhausted = false;
		connecting = false;
		connected = false;


		signErrorCount = 0;
		signBuffer.reset();
		packageNum = 0;
		resending = false;
		date = null;
		trackType = 0;
		amount = null;
		otherAmount = null;
		extra = null;
		initTimes = 0;
		trackPending = false;
		scanning = false;
		writeBuffer.clear();
		readBackBuffer.clear();
		pendingData = null;
		cardMode = 0;
		keyReader = null;
		keyFilePath = null;
		totalSteps = 0;
		updateIndex = 0;
		retryCount = 0;
		if(stepLock.availablePermits() == 0){
			stepLock.release();
		}

		if(sendLock.availablePermits() == 0){
			sendLock.release();
		}
		
		try {
			stateLock.acquire();
			if(busy){
				busy = false;
			}
			stateLock.release();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests PIN entry with command byte 0x0a and no payload; command 6 routes the reply.
	 */
	void sendGetPin(DeviceState state) {
		if (adapter == null || !adapter.isEnabled() || state == null
				|| state.gatt == null || state.characteristic == null){
			return;
		}
		int pos = 0;
		byte[] bluetoothData = new byte[512];
		for (int i = 0; i < packetHead.length; i++,pos++){
			bluetoothData[pos] = packetHead[i];
		}
		commandTag[2] = 0x0a;
		for (int i = 0; i < commandTag.length; i++,pos++){
			bluetoothData[pos] = commandTag[i];
		}
		bluetoothData[2] = (byte)((pos -3)&0xff);
		byte[] buffer = new byte[pos+2];
		for(int i = 0;i<buffer.length-2;i++){
			buffer[i] = bluetoothData[i];
		}
		short crc = calcCrc(buffer,0,buffer.length-2);
		byte crcByte = (byte)((crc>>8)&0xff);
		buffer[buffer.length-2] = crcByte;
		crcByte = (byte)(crc&0xff);
		buffer[buffer.length-1] = crcByte;
		state.command = 6;
		state.waitResponse = 1;
		log("setGetPin");
		writeData(state.gatt,state.characteristic,buffer);

	}
	
	/**
	 * Runs on the connecting thread until state.runFlag goes false, moving received bytes into a
	 * local frame buffer and handing each complete, CRC-valid frame to handleResponse. A
	 * ResolveThread runs alongside it.
	 */
	private void resolveLoop(){
		ByteBuffer packageBuffer = ByteBuffer.allocate(1024);
		if(state == null || state.gatt == null || state.characteristic == null){
			return;
		}
		
		packageBuffer.clear();
		// The thread is given this instance; its resetRequested flag is set after each frame
		// handleResponse accepts.
		ResolveThread resolve = new ResolveThread(this);
		resolve.start();
		int count = 0;
		byte[] buffer = null;
		while(state != null && state.runFlag == true){
			
			if(recvLock.tryAcquire()){
				// Bytes are moved only when both buffers together stay under 1024, so
				// packageBuffer never overflows; otherwise they wait in recvBuffer.
				if(recvBuffer.position()>0 && recvBuffer.position()+packageBuffer.position()<1024){//剩余空间足够时才取出接收数据
					recvBuffer.flip();
					buffer = new byte[recvBuffer.limit()];
					recvBuffer.get(buffer);
					recvBuffer.compact();
					recvBuffer.clear();
					packageBuffer.put(buffer,0, buffer.length);
				}
				recvLock.release();
			}
			
			// More than three bytes are needed to read the 5a 5a header and the length byte.
			if(packageBuffer.position() > 3){
				buffer = new byte[3];
				packageBuffer.flip();//已存数据进行翻转，方便get函数读取数据
				packageBuffer.get(buffer);
				packageBuffer.position(0);//复位到0，重新读取整包
				if(buffer[0] == 0x5a && buffer[1] == 0x5a){
					count++;
					// Frame size is the length byte plus 5; a length byte of 0x07 means a 12-byte
					// frame.
					int len = (buffer[2]&0xff) + 5;
					if(len <= packageBuffer.limit()){
						buffer = new byte[len];
						packageBuffer.get(buffer);
						short crc = calcCrc(buffer,0,buffer.length-2);
						// On a CRC mismatch the buffer skips to the next 5a 5a inside the bad
						// frame, or to its last byte when there is none, so a false header costs
						// little.
						if(buffer[buffer.length-2] != (byte)((crc>>8)&0xff) || buffer[buffer.length-1] != (byte)(crc&0xff)){
							//校验失败，跳到下一个包头
							int i;
							for(i = 1;i <buffer.length-1;i++){
								if(buffer[i] == 0x5a && buffer[i+1] == 0x5a){
									break;
								}
							}
							packageBuffer.position(i);
						}
						else{
							Log.d("BLETooth","R>: "+bytesToHex(buffer));
							Message message = Message.obtain();
							message.what = 4;
							message.obj = "R>: "+bytesToHex(buffer);
							onMessage(message);
							if(handleResponse(state, buffer) == 0){
								// resetRequested is set only when handleResponse accepted the frame,
								// which means it returned 0.
								resolve.resetRequested = true;
							}
						}
						// count measures passes spent waiting for the rest of a frame whose header
						// has arrived.
						count = 0;	
					}//包数据不完整时等待后续数据
					else if(count >= 50)//多次未获取到完整响应，重新发送数据
					{
						packageBuffer.position(1);
						switch(state.command){
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
							resend(state);
							break;
						default:
							break;
						}
						Log.e("BLETooth","--------------数据发送失败，重发-----------------------");
						log("Recv timeOut resend");
						count = 0;
					}	
				}
				else{
					// A non-header byte is dropped one at a time until 5a 5a is found.
					packageBuffer.position(1);
					count = 0;
				}
				// compact discards bytes before position and leaves the buffer ready for new
				// bytes; in the waiting case position is 0, so everything is kept.
				packageBuffer.compact();
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Reached once runFlag is false; what 43532 tells the subclass the loop ended.
		Log.w("BLETooth", "I'm Out");
		packageBuffer.clear();
		Message message = Message.obtain();
		message.what = 43532;
		onMessage(message);
		writeLog("ResolveThread is Out"+"\n\n");

	}
	
	
	/**
	 * Shows state.displayText with command byte 0x06, returning without sending when the text is
	 * null. displayExtraTag is included once, when its byte 2 is positive, and then cleared. The
	 * text goes as GBK tag 1 of at most 32 bytes, followed by displayTimeTag.
	 */
	void sendDisplay(DeviceState state) {
		if (adapter == null || !adapter.isEnabled() || state == null
				|| state.gatt == null || state.characteristic == null || state.displayText == null){
			return;
		}
		int pos = 0,len = 0;
		byte[] bluetoothData = new byte[512];

		for (int i = 0; i < packetHead.length; i++,pos++){
			bluetoothData[pos] = packetHead[i];
		}
		
		commandTag[2] = 0x06;
		for (int i = 0; i < commandTag.length; i++,pos++){
			bluetoothData[pos] = commandTag[i];
		}
		if(displayExtraTag[2]>0){
			for (int i = 0; i < displayExtraTag.length; i++,pos++){
				bluetoothData[pos] = displayExtraTag[i];
			}
			displayExtraTag[2] = 0;
		}
		String _Data = state.displayText;
		byte[] gbkData;
		try {
			gbkData = _Data.getBytes("GBK");
			if(gbkData == null){
				return;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		len = gbkData.length;
		if(len > 32){
			len = 32;
		}
		bluetoothData[pos++] = 1;
		bluetoothData[pos++] = (byte)(len & 0xff);
		for (int i = pos; i < pos+len; i++){
			bluetoothData[i] = gbkData[i-pos];
		}
		pos = pos + len;
		displayTimeTag[2] = (byte)(state.displayTime&0xff);
		// displayTime 60 is sent as 59; as a signed byte, values from 60 to 127 are all capped to
		// 59.
		if(displayTimeTag[2] >= 60){
			displayTimeTag[2] = 59;
		}
		for (int i = pos; i < pos+ displayTimeTag.length; i++){
			bluetoothData[i] = displayTimeTag[i-pos];
		}
		pos = pos + displayTimeTag.length;
		bluetoothData[2] = (byte)((pos -3)&0xff);
		byte[] buffer = new byte[pos+2];
		for(int i = 0;i<buffer.length-2;i++){
			buffer[i] = bluetoothData[i];
		}
		short crc = calcCrc(buffer,0,buffer.length-2);
		byte crcByte = (byte)((crc>>8)&0xff);
		buffer[buffer.length-2] = crcByte;
		crcByte = (byte)(crc&0xff);
		buffer[buffer.length-1] = crcByte;
		// Command 1 routes the reply to the display branch, where statusFlag decides what follows.
		state.command = 1;
		state.waitResponse = 1;
		writeLog("command display"+"\n\n");
		writeData(state.gatt,state.characteristic,buffer);

	}
	/**
	 * Sends command byte 0x01 for signature capture. With displayText set, only the text is sent.
	 * With it null, a default text goes together with signPackageTag carrying packageNum, which
	 * asks for the next signature packet.
	 */
	void sendSign(DeviceState state) {
		if (adapter == null || !adapter.isEnabled() || state == null
				|| state.gatt == null || state.characteristic == null)
		{
			return;
		}
		int pos = 0,len = 0;
		byte[] bluetoothData = new byte[512];
	
		for (int i = 0; i < packetHead.length; i++,pos++){
			bluetoothData[pos] = packetHead[i];
		}
		commandTag[2] = 0x01;
		for (int i = 0; i < commandTag.length; i++,pos++){
			bluetoothData[pos] = commandTag[i];
		}
		String _Data;
		byte[] gbkData;
		if(state.displayText != null){
			try {
				_Data = state.displayText;
				gbkData = _Data.getBytes("GBK");
				if(gbkData == null){
					return;
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return;
			}
		}
		else{
			try {
				_Data = "   签名处理中       请稍候...";
				gbkData = _Data.getBytes("GBK");
				if(gbkData == null){
					return;
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return;
			}
			signPackageTag[3] = (byte)(packageNum&0xff);
			for (int i = pos; i < pos+ signPackageTag.length; i++){
				bluetoothData[i] = signPackageTag[i-pos];
			}
			pos = pos + signPackageTag.length;
		}

		len = gbkData.length;
		if(len > 32){
			len = 32;
		}
		bluetoothData[pos++] = 1;
		bluetoothData[pos++] = (byte)(len & 0xff);
		for (int i = pos; i < pos+len; i++){
			bluetoothData[i] = gbkData[i-pos];
		}
		pos = pos + len;
		
		bluetoothData[2] = (byte)((pos -3)&0xff);
		byte[] buffer = new byte[pos+2];
		for(int i = 0;i<buffer.length-2;i++){
			buffer[i] = bluetoothData[i];
		}
		short crc = calcCrc(buffer,0,buffer.length-2);
		byte crcByte = (byte)((crc>>8)&0xff);
		buffer[buffer.length-2] = crcByte;
		crcByte = (byte)(crc&0xff);
		buffer[buffer.length-1] = crcByte;
		this.state.command = 4;
		this.state.waitResponse = 1;
		log("setSign packageNum: "+packageNum);
		Log.e("BLETooth", "setSign packageNum: "+packageNum);
		writeData(state.gatt,state.characteristic,buffer);

	}
	
	/**
	 * Asks the device for a phone number with command byte 0x02 and a GBK prompt of at most 32
	 * bytes; command 5 routes the reply.
	 */
	void sendTelNum(DeviceState state) {
	    if (adapter == null || !adapter.isEnabled() || state == null
	            || state.gatt == null || state.characteristic == null){
	        return;
	    }
	    int pos = 0,len = 0;
	    String _Data;
	    byte[] gbkData;
	    byte[] bluetoothData = new byte[512];
	
	    for (int i = 0; i < packetHead.length; i++,pos++){
	        bluetoothData[pos] = packetHead[i];
	    }
	    commandTag[2] = 0x02;
	    for (int i = 0; i < commandTag.length; i++,pos++){
	        bluetoothData[pos] = commandTag[i];
	    }
	    try {
	        if(state.displayText != null){
	            _Data = state.displayText;
	
	        }
	        else{
	            _Data = " 输手机号获小票:";
	        }
	        gbkData = _Data.getBytes("GBK");
	        if(gbkData == null){
	            return;
	        }
	    } catch (UnsupportedEncodingException e1) {
	        e1.printStackTrace();
	        return;
	    }
	    len = gbkData.length;
	    if(len > 32){
	        len = 32;
	    }
	    bluetoothData[pos++] = 1;
	    bluetoothData[pos++] = (byte)(len & 0xff);
	    for (int i = pos; i < pos+len; i++){
	        bluetoothData[i] = gbkData[i-pos];
	    }
	    pos = pos + len;
	    bluetoothData[2] = (byte)((pos -3)&0xff);
	    byte[] buffer = new byte[pos+2];
	    for(int i = 0;i<buffer.length-2;i++){
	        buffer[i] = bluetoothData[i];
	    }
	    short crc = calcCrc(buffer,0,buffer.length-2);
	    byte crcByte = (byte)((crc>>8)&0xff);
	    buffer[buffer.length-2] = crcByte;
	    crcByte = (byte)(crc&0xff);
	    buffer[buffer.length-1] = crcByte;
	    this.state.command = 5;
	    this.state.waitResponse = 1;
	    log("setTelNum");
	    writeData(state.gatt,state.characteristic,buffer);
	}
		/**
		 * Connects to one address and blocks for the whole session; it returns only after
		 * resolveLoop ends and the link is closed. The Name/Mac map goes to onMessage as what
		 * 43527, with arg1 2 on failure, 1 once connected and 0 after closing.
		 */
		private boolean connectDevice(String address){
			if (adapter == null || !adapter.isEnabled() || address == null || state == null)
			{
				log("BlueTooth is not Ready");
				return false;
			}
	
			final BluetoothDevice device = adapter.getRemoteDevice(address);
			if (device == null) {
				Log.e("BLETooth", "Device not found.  Unable to connect.");
				return false;
			}
			final Map deviceInfo = new HashMap();
			deviceInfo.put("Name", device.getName());
			deviceInfo.put("Mac",device.getAddress());

			// state is reset before connecting so a stale characteristic cannot end the wait below
			// early.
			state.reset();
			
			BluetoothGatt gatt = device.connectGatt(appContext, false, gattCallback);
			if(gatt != null)
			{
				state.gatt = gatt;
				
				//等待特征值就绪，最多1000次
				int count = 0;
				while(state.characteristic == null)
				{
					count++;
					if(count <= 1000 && connecting == true)
					{
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					else
					{
						if(gatt != null)
						{
							if(state.characteristic != null){
								writeLog("time out UNCONNECT"+"\n\n");
								writeData(gatt,state.characteristic,disconnectCommand);
							}
							gatt.disconnect();
							gatt.close();
						}
						Message message = Message.obtain();
						message.what = 43527;
						message.arg1 = 2;
						message.obj = deviceInfo;
						onMessage(message);
						state.reset();
						writeLog("BLE connect time out"+"\n\n");
						return false;
					}

				}
				
				BluetoothGattCharacteristic characteristic = state.characteristic;
	
				Log.e("BLETooth",device.getName() + "连接成功");	
				// If connecting was cleared just as the characteristic arrived, the link is closed
				// quietly and true is returned without a connected message.
				if(connecting != true || state == null)
				{
					if(state != null){
						state.reset();
					}
					if(gatt != null){
						if(characteristic != null){
							writeLog("track runFlag is false UNCONNECT"+"\n\n");
							writeData(gatt,characteristic,disconnectCommand);
						}
						gatt.disconnect();
						gatt.close();
					}
					state.reset();
					return true;
				}
				writeLog("BLE connect success"+"\n\n");
				connected = true;
				Message message = Message.obtain();
				message.what = 43527;
				message.arg1 = 1;
				message.obj = deviceInfo;
				onMessage(message);


				// runFlag keeps resolveLoop running; the version query goes first, so
				// handleResponse's case 0 sees the first reply.
				state.runFlag = true;


				state.statusFlag = 0;
				sendGetVersion(state);
				// Blocks until something clears state.runFlag.
				resolveLoop();
				if(gatt != null){
					if(characteristic != null){
						writeLog("resolve thread out UNCONNECT"+"\n\n");
						writeData(gatt,characteristic,disconnectCommand);
						gatt.setCharacteristicNotification(characteristic , false);
						gatt.disconnect();
						gatt.close();
					}
				}
				if(state != null){
					state.reset();
				}
					

	
				// After closing, waits up to 30 × 100 ms for connected to be cleared, then 2 s
				// more, before reporting arg1 0.
				int delay = 0;
				while(connected == true && delay < 30)
				{
					delay++;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	
				message = Message.obtain();
				message.what = 43527;
				message.arg1 = 0;
				message.obj = deviceInfo;
				onMessage(message);
				log("connect is close");
				return true;
			}
			else{
				Message message = Message.obtain();
				message.what = 43527;
				message.arg1 = 2;
				message.obj = deviceInfo;
				onMessage(message);
			}
			log("socket connect failed");
	
			return false;
		}
		
		/**
		 * Asks the device to repeat its last reply: the command byte is rebuilt from state.command
		 * and resendTag with byte 2 set to 1 is added, with no payload. Command 1 maps to 0x06, 2
		 * follows trackType, 3 to 0x07, 4 to 0x01, 5 to 0x02, 6 to 0x0a, and anything else to
		 * 0x00.
		 */
		final void resend(DeviceState state) {
			if (adapter == null || !adapter.isEnabled() || state == null
					|| state.gatt == null || state.characteristic == null){
				return;
			}
			int pos = 0;
			byte[] bluetoothData = new byte[512];
			for (int i = 0; i < packetHead.length; i++,pos++){
				bluetoothData[pos] = packetHead[i];
			}
			if(state.command == 1){
				commandTag[2] = 0x06;
			}
			else{
				switch(state.command){
				case 2:
					// state.trackType is restored from the saved trackType, so a resend uses the
					// type given to startTrack.
					state.trackType = trackType;
					if(state.trackType == 1){
						commandTag[2] = 0x04;
					}
					else if(state.trackType == 2){
						commandTag[2] = 0x03;
					}
					else if(state.trackType == 3 || state.trackType == 5){
						commandTag[2] = 0x05;
					}
					else{
						commandTag[2] = 0x00;
					}
					break;
				case 3:
					commandTag[2] = 0x07;
					break;
				case 4:
					commandTag[2] = 0x01;
					break;
				case 5:
					commandTag[2] = 0x02;
					break;
				case 6:
					commandTag[2] = 0x0a;
					break;
				default:
					commandTag[2] = 0x00;
					break;
				}
			}
		
			for (int i = 0; i < commandTag.length; i++,pos++){
				bluetoothData[pos] = commandTag[i];
			}
			resendTag[2] = 0x01;
			for (int i = 0; i < resendTag.length; i++,pos++){
				bluetoothData[pos] = resendTag[i];
			}
			bluetoothData[2] = (byte)((pos -3)&0xff);
			byte[] buffer = new byte[pos+2];
			for(int i = 0;i<buffer.length-2;i++){
				buffer[i] = bluetoothData[i];
			}
			short crc = calcCrc(buffer,0,buffer.length-2);
			byte crcByte = (byte)((crc>>8)&0xff);
			buffer[buffer.length-2] = crcByte;
			crcByte = (byte)(crc&0xff);
			buffer[buffer.length-1] = crcByte;
			resending = true;
			writeLog("command resend");
			writeData(state.gatt,state.characteristic,buffer);
	
		}

	
	/**
	 * 清除设备G2文件
	 * @param state 设备连接状态
	 */
	final boolean clearG2(DeviceState state){
		// Sends command byte 0x0c with no payload and records command 8; the reply branch sets
		// command back to 0.
		if (adapter == null || !adapter.isEnabled())
		{
			return false;
		}
		if (state == null)
		{
			return false;
		}
		if (state.gatt == null || state.characteristic == null)
		{
			return false;
		}
		int pos = 0;
		byte[] bluetoothData = new byte[512];
		for (int i = 0; i < packetHead.length; i++,pos++){
			bluetoothData[pos] = packetHead[i];
		}
		commandTag[2] = 0x0c;
		for (int i = 0; i < commandTag.length; i++,pos++){
			bluetoothData[pos] = commandTag[i];
		}
		bluetoothData[2] = (byte)((pos -3)&0xff);
		byte[] buffer = new byte[pos+2];
		for(int i = 0;i<buffer.length-2;i++){
			buffer[i] = bluetoothData[i];
		}
		short crc = calcCrc(buffer,0,buffer.length-2);
		byte crcByte = (byte)((crc>>8)&0xff);
		buffer[buffer.length-2] = crcByte;
		crcByte = (byte)(crc&0xff);
		buffer[buffer.length-1] = crcByte;
		this.state.command = 8;
		this.state.waitResponse = 1;
		writeData(state.gatt,state.characteristic,buffer);
		log("setClearG2");
		return true;

		
	}
    /**
     * closeAdapter runs first so waiting loops are released before the receiver is unregistered
     * and state and adapter are set to null.
     */
    protected void destroy() {
		closeAdapter(false);
		if(initLock.availablePermits() == 0){
			appContext.unregisterReceiver(stateReceiver);
			log("unregisterReceiver Broadcast");
			initLock.release();
		}
		state = null;

		adapter = null;
		log("BLEDestory");
		
    }
    
    /**
     * Every result and event leaves through this method; it is called on whichever thread is
     * running the sender, resolveLoop or the scan.
     */
    protected abstract void onMessage(Message message);

    /**
     * Resets the connection state when a GATT exists, then this instance's transaction fields; the
     * adapter is switched off only when isCloseBT is true.
     */
    protected void closeAdapter(boolean isCloseBT)
    {
		if (state != null && state.gatt != null) {
			state.reset();
		}
        reset();
        
        if (isCloseBT && adapter != null)
        {
        	adapter.disable();
        	log("close BlueTooth");
		}

    }
    
    /**
     * Starts a transaction only when the link is ready and state.command is 0, the value left by
     * the version query and by a clearG2 reply. It saves the parameters for later rounds and
     * resends, then sends the first round; times ≤ 0 means rounds repeat until stopped.
     */
    protected boolean startTrack(int times,int type,
			String amount,String otherAmount,String extra)
    {
    	if (adapter == null || !adapter.isEnabled() || state == null
    			|| state.gatt == null || state.characteristic == null || state.command != 0)
		{
			return false;
		}  	
    	/*
    	 * 保存交易参数
    	 */ 
    	trackType = type;
    	this.amount = amount;
    	this.otherAmount = otherAmount;
    	initTimes = times;
    	this.extra = extra;
    	trackTimes = initTimes;
    	log("startTrack times: "+trackTimes+" TrackType: "+type);
    	if(trackTimes <= 0){
    		timesExhausted = true;
    	}
    	state.trackType = type;
    	state.amount = amount;
    	state.otherAmount = otherAmount;
    	state.extra = extra;
    	sendTrackType(state);
    	log("startTrack Type "+type);
    	return true;
    }
    
    /**
     * Scans for at least 5 seconds, in 1 s steps, ending early if reset clears scanning. It sends
     * what 43526 with arg1 1 at the start and 0 at the end, then copies the collected devices into
     * found when it is not null.
     */
    protected boolean scanDevices(int seconds,List found)
    {
    	if(appContext == null)
    	{
    		return false;
    	}
        if (adapter == null || !adapter.isEnabled()) {
			return false;
		}  	
    	devices.clear();
    	
    	if (seconds <= 5) {
			seconds = 5;
		}

		if (!scanning) {
    		adapter.startLeScan(scanCallback);
			scanning = true;
	    	log("Start scan Device..");
		}
		
		Message message = Message.obtain();
		message.what = 43526;
		message.arg1 = 1;
		onMessage(message);
    	
		try
		{
			while (seconds > 0 && scanning)
			{
				Thread.sleep(1000);
				seconds--;
			}
		}
		catch (Exception e)
		{
			log("BTStart Sleep Exception:" + e.getMessage());
		}
    	
		adapter.stopLeScan(scanCallback);
		scanning = false;
		
		message = Message.obtain();
		message.what = 43526;
		message.arg1 = 0;
		onMessage(message);
		log("stop Scan Device,Device number "+devices.size());
		if(found != null)
		{
			found.addAll(devices);
		}
		devices.clear();
		return true;
    }
    
	/**
	 * Stores the context and, on the first call that finds an adapter, turns Bluetooth on,
	 * registers the state receiver and creates state. afterInit runs on every successful call.
	 */
	protected boolean init(Context context) {
		// get a reference to BluetoothAdapter through BluetoothManager.
		appContext = context;
		if (appContext == null) {
			return false;
		}
		// initLock stays taken after the first init that finds an adapter, so later calls skip
		// adapter setup and receiver registration. They still run afterInit.
		if(initLock.tryAcquire()){
			BluetoothManager bluetoothManager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
			adapter = bluetoothManager.getAdapter();

			// Checks if Bluetooth is supported on the device.
			if (adapter == null) {
				Log.e("BLETooth", "Bluetooth is not available");
				log("Bluetooth is not available");
				initLock.release();
				return false;
			}
			if(!adapter.isEnabled())
			{
				// Polls up to 20 times at 500 ms, about 10 s; setup continues even if the adapter
				// is still off.
				adapter.enable();
				int count = 0;
				while(adapter.isEnabled() != true){
					count++;
					// 最多等待20次，每次500ms
					if(count>20){
						Log.e("BLETooth","BlueTooth is not Enable");
						log("BlueTooth is not Enable");
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
		
			}
			log("BLEinitavailable acquire");
			IntentFilter stateFilter = new IntentFilter(
					BluetoothAdapter.ACTION_STATE_CHANGED);
			appContext.registerReceiver(stateReceiver, stateFilter);
			state = new DeviceState(this);
			log("registerReceiver Broadcast");
		}			
		afterInit();
		return true;
	}
    
	/**
	 * Takes trackLock, trying 50 times at 10 ms intervals, then reconnects in a loop until
	 * connecting is cleared. It returns false without trying when the lock stays taken.
	 */
	protected boolean startConnect(String mac) {

		
		if (adapter == null || mac == null) {
			Log.e("BLETooth",
					"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		boolean result = false;
		boolean acquired = false;
		int count = 0;
		do{
			acquired = trackLock.tryAcquire();
			if(acquired == true){
				break;
			}
			count++;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}while(count < 50);

        if (acquired == true) {
        	log("BTTrackavailable acquire");
        	
    		connecting = true;
    		
    		// Each pass blocks in connectDevice for a whole session; the result returned is that
    		// of the last pass.
    		while(connecting)
    		{
    			result = connectDevice(mac);
    			try {
    				if (connecting)
    				{
    					//连接断开后重新扫描再连接
    					devices.clear();
    					// Between attempts the scan runs for 5 s before connecting again.
    					adapter.startLeScan(scanCallback);
    	    			Thread.sleep(5000);
    	    			if (adapter != null && adapter.isEnabled())
    	    			{
    	    				adapter.stopLeScan(scanCallback);
    	    			}
    				}
    				
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    		} 
        }
        else{
        	Log.e("BLETooth", "当前交易未退出，无法启动新交易");
        	log("Can't get BTTrackavailable");
        	return false;
        }     
		Log.d("BLETooth", "connect Thread is Out");
		log("connect is Out");
        if (trackLock.availablePermits() == 0) {
			trackLock.release();
        	log("BTTrackavailable release");
		}
		return result;
	}
	
	/**
	 * 处理设备返回数据
	 * @param device 设备连接状态
	 * @param buffer 设备返回数据
	 * @return 0 处理成功，1 数据错误
	 */
	private int handleResponse(DeviceState device, byte[] buffer) {
		// Returns 0 for a frame that passes header, length, CRC and tag checks, and 1 otherwise. A
		// frame failing the first checks triggers a resend for commands 2 to 6. Tags 02, 03, 05,
		// 06, 08 and 0b are collected into bits 0x02, 0x04, 0x10, 0x20, 0x80 and 0x400.
		int tags = 0,len = 0;
		byte[] tag02 = null;
		byte[] tag03 = null;
		byte[] tag05 = null;
		byte[] tag06 = null;
		byte[] tag08 = null;
		byte[] tag0b = null;
		byte[]tagArray = null;
		
		if(device == null){
			return 1;
		}
		int error = 0;
		if(buffer == null){
			log("Data buf is null");
			error = 1;
		}
		else if(buffer.length < 4 || buffer.length != (buffer[2]&0xff) + 5){
			Log.e("BLETooth","数据长度不足");
			log("Data shortage of length");
			error = 1;
		}
		else if(buffer[0]!=(byte)0x5a || buffer[1]!=(byte)0x5a){
			Log.e("BLETooth","数据头不正确");
			log("Incorrect data head");
			error = 1;
		}
		else{
			short crc = calcCrc(buffer,0,buffer.length-2);
			if(buffer[buffer.length-2] != (byte)((crc>>8)&0xff) || buffer[buffer.length-1] != (byte)(crc&0xff)){
				Log.e("BLETooth","CRC验证失败");
				log("CRC is ERROR");
				error = 1;
			}
		}
		if(error == 1){
			//数据有误，重发当前指令
			switch(device.command){
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				resend(device);
				break;
			default:
				break;
			}
			return 1;
		}
		
		/*
		 * 数据标签：标签号、长度、数据
		 */
		int count = buffer[2]&0xff;
		// Items are tag byte, length byte, value. i sits on the length byte when checked, and the
		// value must end before the CRC. With byte 2 equal to 5 and the item 03 01 06 at offset 3,
		// i is 4 and 4 + 1 < 8, so it passes.
		for(int i = 3;i<count+3;i++){
			byte tag = buffer[i];
			i++;
			len = buffer[i]&0xff;
			if(i + len >= count+3){
				Log.e("BLETooth","数据长度不足");
				log("Data shortage of length");
				return 1;
			}
			tagArray = new byte[len];
			for(int j = 0 ;j<len;j++){
				i++;
				tagArray[j] = buffer[i];
			}
			switch(tag){
			case 0x02:
				tag02 = tagArray;
				tags |= 0x02;
				break;
			case 0x03:
				tag03= tagArray;
				tags |= 0x04;
				break;
			case 0x05:
				tag05= tagArray;
				tags |= 0x10;
				break;
			case 0x06:
				tag06= tagArray;
				tags |= 0x20;
				break;
			case 0x08:
				tag08 = tagArray;
				tags |= 0x80;
				break;
			case 0x0b:
				tag0b= tagArray;
				tags |= 0x400;
				break;
	    	default:
	    		break;

			}
		}
		String tagLog = "ReceTag: ";
		for(int i = 0; i < 8;i++)
		{
			int value = (tags & (1<<i));
			if(value > 0){
				tagLog += "TAG_0"+(i+1);
			}
			
		}
		log(tagLog);
		// Tag 03 is required; its first byte echoes the command byte the reply answers.
		if((tags & 0x04) != 0x04){
			Log.e("BLETooth","缺少关键域TAG_03");
			log("There is no TAG_03");
			return 1;
		}
		// Present tags must carry data: tag 06 needs two bytes, since the signature branch reads
		// both.
		if(tag03.length == 0
				|| ((tags & 0x10) == 0x10 && tag05.length == 0)
				|| ((tags & 0x20) == 0x20 && tag06.length < 2)
				|| ((tags & 0x80) == 0x80 && tag08.length == 0)){
			Log.e("BLETooth","数据长度不足");
			log("Data shortage of length");
			return 1;
		}
		if((tags & 0x80) == 0x80){
			Message message = Message.obtain();
			message.what = 4;
			message.obj = "电量："+(int)(tag08[0])+"0%";
		}
		
		// Tag 0b is forwarded as hex with what 43534 and arg1 0, whatever the command.
		if((tags & 0x0400) == 0x0400){

			byte[] data = new byte[tag0b.length];
			for(int i = 0; i<tag0b.length;i++){
				data[i] = tag0b[i];
			}
			Message message = Message.obtain();
			message.what = 43534;
			message.arg1 = 0;
			message.obj = bytesToHex(data);
			onMessage(message);
		}
		resending = false;
		// Tag 05 value 4 shows a 5 s retry prompt and sets statusFlag 3, except during a type 4
		// round; type 1 gets its own text.
		if((tags & 0x10) == 0x10 && tag05[0] == 4)
		{
			if(trackType != 4){
				log("setDisPlay: TimeOut 3s after restart");
				Message message = Message.obtain();
				message.what = 43523;
				onMessage(message);
				if(trackType == 1)
				{
					device.displayText = "    操作超时      请重新刷/插卡";
				}
				else{
					device.displayText = "    操作超时     请重新输入金额";
				}
				device.displayTime = 5;
	
				device.statusFlag = 3;
				sendDisplay(device);
			}


		}
		switch(device.command)
		{
		case 0://获取版本信息
			if(tag03[0] == (byte)0x09){
				// 0x86 means tags 02, 03 and 08 are present and neither 05 nor 06 is.
				if((tags & 0xff) == 0x86)
				{
					// A repeated version reply is accepted but ignored once waitResponse is 0.
					if(device.waitResponse == 0){
						return 0;
					}
					device.waitResponse = 0;
					//解析版本信息，以逗号分隔
					byte[] versionData = tag02;
					int pos1 = 0, i = 0;
					String result = "";
					String[] str = new String[5];
					
					// Splits tag02 at commas into at most five fields; the last field has no
					// trailing comma and is stored after the loop. Fields that never appear stay
					// null in versionInfo.
					for(i = 0; i<versionData.length && pos1<5; i++)
					{
						if(versionData[i] == ','){
							str[pos1++] = result;
							result = "";
						}
						else if(pos1 == 3){
							byte value = versionData[i];
							// While g2Flag is true, each serial byte updates it and saves it under
							// the device address, so 0xff anywhere turns it off for later
							// connections.
							if(g2Flag)
							{
								if(versionData[i] == (byte)0xff){
									g2Flag = false;
									log("there is no G2");
								}
								else{
									g2Flag = true;
								}
								SharedPreferences preferences = appContext.getSharedPreferences("BTdeviceConfig", Context.MODE_PRIVATE);
								BluetoothDevice btDevice = device.gatt.getDevice();
								SharedPreferences.Editor editor = preferences.edit();
								editor.putBoolean(btDevice.getAddress(), g2Flag);
								editor.commit();// 提交修改
							}
							
							if((versionData[i] & 0x0f) == 0x0f){
								result += ((versionData[i] & 0xf0) >> 4);
							}
							else{
								result += Integer.toString((value&0xff) + 0x100, 16).substring(1);
							}
						}
						else{
							result += (char)versionData[i];
						}
					}
					if(pos1 <5)
					{
						str[pos1] = result;
					}
					versionInfo.put("HV", str[0]);
					versionInfo.put("SV", str[1]);
					versionInfo.put("GV", str[2]);
					versionInfo.put("SN",str[3]);
					versionInfo.put("BT", str[4]);
					versionInfo.put("DV", "V2.7.0");
					log("Get Version Ok");
					Message message = Message.obtain();
					message.what = 43520;
					message.obj = versionInfo;
					onMessage(message);
					// A version reply with busy set and cardMode 3 starts the update: G2 devices
					// begin with a challenge at statusFlag 8, others send the third key file line
					// at statusFlag 10.
					if(busy && cardMode == 3){
						pendingData = null;
						// The progress bar's total is the number of key file lines after the two
						// skipped ones.
						totalSteps = -2;
						try {
							BufferedReader lines = new BufferedReader(new InputStreamReader(new FileInputStream(keyFilePath)));
							while(lines.readLine() != null){
								totalSteps++;
							}
							lines.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(g2Flag){
							state.statusFlag = 8;
							pendingData = challengeCommand;
						}
						else{
							state.statusFlag = 10;
							FileInputStream keyInput = null;
							try {
								keyInput = new FileInputStream( keyFilePath );
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							if(keyInput != null){
								keyReader = new BufferedReader( new InputStreamReader(keyInput));
								if(keyReader != null){
									String line = null;
									try{
										//跳过前两行
										for(int i1 = 0; i1 < 2; i1++){
											line = keyReader.readLine();
											if(line == null){
												break;
											}
										}
										line = keyReader.readLine();
									}
									catch(IOException e){
										e.printStackTrace();
										line = null;
									}
									if(line != null){
										pendingData = hexToBytes(line);

									}
								}
							}
							
						}
						// If the first update step cannot be sent, busy is cleared and
						// sendTrackType runs with trackTimes 0, which sends a version query
						// instead of a round.
						if(pendingData != null){
							state.command = 7;
							updateIndex = 0;
							if(!sendUpdate(state, pendingData)){
								try {
									stateLock.acquire();
									if(busy){
										busy = false;
									}
									stateLock.release();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								//更新失败，重新开始交易
								trackTimes = 0;
								timesExhausted = false;
								sendTrackType(state);
	
							}
						}
						
					}

				}
				else{
					Log.e("BLETooth", "缺少关键域");
					return 1;
				}
			}
			
			break;
		case 1:
			// Tag 05 value 5 during statusFlag 1, 2, 4 or 0x0c ends the transaction: what 43523,
			// statusFlag 3, and a 5 s message.
			if((tags & 0x10) == 0x10 && tag05[0] == 5){
				switch(device.statusFlag){
				case 1:
				case 2:
				case 4:
				case 0x0c:
					Message message = Message.obtain();
					message.what = 43523;
					onMessage(message);
					device.statusFlag = 3;
					device.displayText = " 银行卡已经拔出    交易已取消";
					device.displayTime = 5;
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					sendDisplay(device);
					break;
				default:
					break;
				}
			}
			if(tag03[0]==6){
				device.waitResponse = 0;
				// 0x94 means tags 03, 05 and 08 are present; tag 05 then holds the user's key
				// result.
				if((tags & 0xff) == 0x94)
				{
					log("step = 1,statusFlag = "+device.statusFlag+",Tag_05 = "+tag05[0]);
					
					// For a type 4 round, what 43529 reports arg1 1 when tag 05 is 1 and 0
					// otherwise, then the next round starts.
					if(device.trackType == 4)
					{
				        Message message = Message.obtain();
						message.what = 43529;
						if(tag05[0]==(byte)0x01){
							message.arg1 = 1;
						}
						else{
							message.arg1 = 0;
						}
						onMessage(message);
						if(trackTimes>0){
							trackTimes--;
						}
						sendTrackType(device);
					}
					else if(tag05[0] == (byte)0x01)
					{
						// Tag 05 value 1 continues the flow chosen by statusFlag: phone entry, PIN
						// entry, signature, or the next round.
						switch (device.statusFlag) {
						case 9:
						case 0x0b:
							device.displayText = " 输手机号获小票:  ";
							sendTelNum(device);
							break;
						case 1:
							
							break;
						case 2:
						case 0x0c:
							device.displayText = null;
							sendGetPin(device);
									
							break;
						case 3:
							if(trackTimes>0){
								trackTimes--;
							}
							sendTrackType(device);
							break;
						case 4: break;
						case 5:
							if(device.trackType ==1 || device.trackType == 5)
							{
								if(trackTimes>0){
									trackTimes--;
								}
								sendTrackType(device);
							}
							else{
								device.displayText = "  请使用手写笔    在此清晰签名  ";
								sendSign(device);
							}
							break;
						case 6:
							if(trackTimes>0){
								trackTimes--;
							}
							sendTrackType(device);
							break;
						case 7:
							
							break;
						case 8:
							device.displayText = "  请使用手写笔    在此清晰签名  ";
							sendSign(device);
							break;
						case 10:
							break;
						default:
							break;
						}
						
					}
					else if(tag05[0] == (byte)0x02)
					{
						Message message;
						switch (device.statusFlag) {
						case 2:
						case 0x0c:
							message = Message.obtain();
							message.what = 43523;
							onMessage(message);
							device.statusFlag = 3;
							device.displayText = "   交易已取消";
							device.displayTime = 5;
							
							sendDisplay(device);
							break;
						case 3:
							if(trackTimes>0){
								trackTimes--;
							}
							sendTrackType(device);
							break;
						case 7:
							
							break;
						case 8:
							device.displayText = "  请使用手写笔    在此清晰签名  ";
							sendSign(device);
							break;
						case 9:
						case 0x0b:
							device.displayText = " 输手机号获小票:";
							sendTelNum(device);
							break;
						default:
							break;
						}

					}
					else if(tag05[0] == (byte)0x03)
					{
						Message message;
						switch (device.statusFlag) {
						case 2:
						case 0x0c:
							device.displayText = "   交易已取消";
							message = Message.obtain();
							message.what = 43523;
							onMessage(message);
							device.statusFlag = 3;
							device.displayTime = 5;
							
							sendDisplay(device);
							break;
						case 3:
							if(trackTimes>0){
								trackTimes--;
							}
							sendTrackType(device);
							break;
						case 6:
							if(trackTimes>0){
								trackTimes--;
							}
							sendTrackType(device);
							break;
						case 5:
							if(device.trackType ==1 || device.trackType == 5)
							{
								if(trackTimes>0){
									trackTimes--;
								}
								sendTrackType(device);
							}
							else{
								device.displayText = "  请使用手写笔    在此清晰签名  ";
								sendSign(device);
							}
							break;
						case 7:
							log("setDisPlay: Sign Updata timeOut");
							message = Message.obtain();
							message.what = 43523;
							onMessage(message);
							device.statusFlag = 3;
							device.displayText = "  签名处理超时    取消当前交易";
							device.displayTime = 5;

							sendDisplay(device);
							break;

						case 8:
							device.displayText = "  请使用手写笔    在此清晰签名  ";
							sendSign(device);
							break;
						case 9:
						case 0x0b:
							device.displayText = " 输手机号获小票:";
							sendTelNum(device);
							break;
						case 10:
							log("setDisPlay: Tel Updata timeOut");
							device.statusFlag = 11;
							device.displayText = "  小票发送超时       请重试";
							device.displayTime = 5;
							sendDisplay(device);
							break;
						default:
							break;
						}
					}
				}

			}
			break;
		case 2:

			// Accepts command bytes 3, 4 and 5, the ones sendTrackType uses for types 2, 1, and 3
			// or 5.
			if(tag03[0] == 3 || tag03[0] == 4 || tag03[0] == 5){
				device.waitResponse = 0;
				if((tags & 0xff) == 0x86)
				{
					// tag02 holds a head, a big-endian length at bytes 2–3 with that many bytes
					// after it, then a count byte and that many amount bytes. With length 0x0010,
					// the count sits at index 20 and the amount bytes start at 21.
					if(tag02.length < 4){
						log("Data shortage of length");
						return 1;
					}
					len = ((tag02[2]&0xff)<<8)|(tag02[3]&0xff);//磁道数据长度
					if(len + 5 > tag02.length){
						log("Data shortage of length");
						return 1;
					}
					// The count byte is read signed, so a negative value is rejected with the
					// overruns.
					int trackLength = tag02[len+4];
					if(trackLength < 0 || len + 5 + trackLength > tag02.length){
						log("Data shortage of length");
						return 1;
					}
					byte[] trackMeta = new byte[len+4];
					for(int i = 0;i<len+4; i++)
					{
						trackMeta[i] =  tag02[i];
					}
					String str = bytesToHex(trackMeta);
					String head = str.substring(0,4);
					byte[] amountFields = new byte[trackLength];
					for(int i = 0;i<trackLength; i++)
					{
						amountFields[i] = tag02[len+5+i];
					}
					String amountHex = bytesToHex(amountFields);
					// When the first two bytes render as "ffff", terminal TLVs are appended; type
					// 1 uses zero amounts, and other types use the amount bytes returned by the
					// device.
					if(head.substring(0, 4).equals("ffff")){
						if(device.trackType == 1){
							str += "5F2A0201569F1A0201569F02060000000000009F03060000000000009A03"+date
							+"9C01319F34030203009F3501229F09020000";
						}
						else{
							str += "5F2A0201569F1A020156"+amountHex+"9A03"+date+"9C01009F34030203009F3501229F09020000";
	                    }
					}
                   
					byte[] info = hexToBytes(str);
					
					// The result is the rebuilt head and body, then tag02 from the count byte to
					// the end, plus two CRC bytes over all before them.
					byte[] metaTarget = new byte[info.length+tag02.length-(len+4)+2];
					metaTarget[0] = info[0];
					metaTarget[1] = info[1];
					// The length is written big-endian, as it is read above. A body of 300 bytes is
					// written as 01 2C.
					metaTarget[2] = (byte) (((info.length-4)>>8)&0xff);
					metaTarget[3] = (byte) ((info.length-4)&0xff);
					int j = 4;
					for(int i = 4;i < info.length;i++,j++){
						metaTarget[j] = info[i];
					}
					for(int i = len+4;i < tag02.length;i++,j++){
						metaTarget[j] = tag02[i];
					}
					short target = calcCrc(metaTarget,0,metaTarget.length-2);
					byte crcByte = (byte)((target>>8)&0xff);
					metaTarget[metaTarget.length-2] = crcByte;
					crcByte = (byte)(target&0xff);
					metaTarget[metaTarget.length-1] = crcByte;
					log("Get Track Data Ok");
					log("setDisPlay: Online verification");			
					// statusFlag 1 marks the online step; what 43521 carries the whole record as
					// hex.
					device.statusFlag = 1;
					device.displayText = "  联网中,请稍候";
					device.displayTime = 0;
					sendDisplay(device);
					Message message = Message.obtain();
					message.what = 43521;
					message.obj = bytesToHex(metaTarget);
					onMessage(message);
					

				}
				else if((tags & 0x10) == 0x10) 
				{
					// Tag 05 value 2 is a cancel and value 6 a read failure; both show a 5 s
					// message and set statusFlag 3.
					if(tag05[0] == (byte)0x02)
					{
						log("setDisPlay: Track Exit the current transaction");			
						device.statusFlag = 3;
						device.displayText = "   交易已取消";
						device.displayTime = 5;
						
						sendDisplay(device);
					}
					else if(tag05[0] == (byte)0x06)
					{
						device.displayText = "获取磁卡数据失败     请重试";
						device.displayTime = 5;
						device.statusFlag = 3;
						sendDisplay(device);
						
					}
				}
			}
			break;
		case 3:
			
			// The reply to sendIssuerResponse: 0x86 sends tag02 as hex with what 43522, tag 05
			// value 6 sends what 43525, and value 5 reports card removal.
			if(tag03[0] == 7){
				device.waitResponse = 0;
				if((tags & 0xff) == 0x86)
				{
					log("Gets the second ciphertext");

					Message message = Message.obtain();
					message.what = 43522;
					message.obj = bytesToHex(tag02);
					onMessage(message);
				}
				else if((tags & 0x10) == 0x10) 
				{
					if(tag05[0] == (byte)0x06)
					{
						log("setDisPlay: SetResponse Error,Cancel Track");
						//结果发送失败，通知客户端
						Message message = Message.obtain();
						message.what = 43525;
						message.obj = "写入发卡方验证结果失败!";
						onMessage(message);
						device.displayText = "写入验证结果失败    交易取消";
						device.displayTime = 5;
						device.statusFlag = 3;
						sendDisplay(device);
					}
					else if(tag05[0] == (byte)0x05){
						Message message = Message.obtain();
						message.what = 43523;
						onMessage(message);
						device.statusFlag = 3;
						device.displayText = " 银行卡已经拔出    交易已取消";
						device.displayTime = 5;
						
						sendDisplay(device);
					}
					
				}

			}
			break;
		case 4:
			if(tag03[0] == 1){

				// 0xa6 means tags 02, 03, 06 and 08 are present: a signature packet with its flags
				// in tag 06.
				if((tags & 0xff) == 0xa6){
						if(packageNum == tag06[1]){
							if(signBuffer.size() + tag02.length < 20 * 1024){
								signBuffer.write(tag02, 0, tag02.length);
							}
							else{
								Log.e("BLETooth", "数据超出缓冲区大小");
								return 1;
							}
						}
						else{
							Log.e("BLETooth", "包号错误");
							log("packageNum is Error");
							return 1;
						}
					
					// tag06[0] equal to 1 marks the last packet.
					if(tag06[0] == 1){
						//最后一包
						device.waitResponse = 0;
						packageNum = 0;
						byte[] signData = signBuffer.toByteArray();
						
						// Non-empty data is sent as what 43528 with arg1 1 and arg2 1, and
						// statusFlag 7 waits for the outcome.
						if(signData != null && signData.length>0){
							log("setDisPlay: Sign Data updata Ok");
							signErrorCount = 0;
							device.displayText = "   签名处理中       请稍候...";
							device.statusFlag = 7;
							device.displayTime = 60;
							sendDisplay(device);
							
							Message message = Message.obtain();
							message.what = 43528;
							message.arg1 = 1;
							message.arg2 = 1;
							message.obj = signData;
							onMessage(message);
							signBuffer.reset();


						}
						else{
							// Empty data asks again up to three times, then reports arg2 0 with no
							// data.
							if(signErrorCount >= 3){
								signErrorCount = 0;
								log("setDisPlay: Sign Error");
								device.displayText = "   签名处理中       请稍候...";
								device.statusFlag = 7;
								device.displayTime = 60;
								sendDisplay(device);
								
								Message message = Message.obtain();
								message.what = 43528;
								message.arg1 = 1;
								message.arg2 = 0;
								message.obj = null;
								onMessage(message);
								
							}
							else{

								signErrorCount++;
								log("setDisPlay: Sign Data ResolveData is Error");
								
								device.displayText = "    识别失败     请重新在此签名";
								sendSign(device);
								signBuffer.reset();

								
							}
						}
	
					}
					else{
						// Any other packet advances packageNum and asks for the next one, with
						// sendSign's null-text form.
						packageNum++;
						device.displayText = null;
						sendSign(device);
	
					}
				}
				else if((tags & 0xff) == 0x84){
					device.waitResponse = 0;
				}
				else{
					device.displayText = null;
					
				}
			}
			break;
		case 5://输入手机号
			if(tag03[0] == 2){
				device.waitResponse = 0;
				if((tags & 0xff) == 0x86){
					//手机号数据，去掉前导0
					int leading = 1;
					String result = "";
					for(int i2 = 0;i2<tag02.length; i2++)
					{
						if(((tag02[i2] == 0) && (leading == 1)))
						{
						}
						else
						{
							if(leading == 1)
							{
								leading = 0;
								if ((tag02[i2]&0xf0) == 0) {
									result += tag02[i2];
								}
								else {
									result += Integer.toString((tag02[i2]&0xff) + 0x100, 16).substring(1);
								}
							}
							else
							{
								result += Integer.toString((tag02[i2]&0xff) + 0x100, 16).substring(1);
							}
						}
					}
					// An invalid number shows a 5 s message with statusFlag 11 and still returns
					// 0.
					if (!isPhoneNumber(result)) {
						log("setDisPlay: upData TelNum is ERROR");
						device.statusFlag = 11;
						device.displayText = "手机号格式不正确 确认后重新输入";
						device.displayTime = 5;
						sendDisplay(device);
						return 0;
					}
					
					device.displayText = "   小票发送中        请稍候";
					// A valid number goes to onMessage as what 43528, arg1 2, and statusFlag 10
					// waits for the outcome.
					device.statusFlag = 10;
					device.displayTime = 60;
					sendDisplay(device);
					log("setDisPlay: upData TelNum is Ok");
					Message message = Message.obtain();
					message.what = 43528;
					message.arg1 = 2;
					message.arg2 = 1;
					message.obj = result;
					onMessage(message);
	
				}
				else if((tags & 0x10) == 0x10 && tag05[0] == 0x02){
					log("setDisPlay: Cancel TelNum");
					device.statusFlag = 3;
					device.displayText = " 电子凭条被取消";
					device.displayTime = 5;
					sendDisplay(device);
				}
				
				
			}
			break;
		case 6:
			// A PIN reply, 0x86, goes to onMessage as hex with what 43530; any tag 05 reply here
			// also sends what 43523.
			if(tag03[0] == 10){
				device.waitResponse = 0;
				if((tags & 0xff) == 0x86){
					log("Get Pin Ok");
					log("setDisPlay: Online trading");
					device.statusFlag = 4;
					device.displayText = "  联网中,请稍候";
					device.displayTime = 0;
					sendDisplay(device);
					Message message = Message.obtain();
					message.what = 43530;
					message.obj = bytesToHex(tag02);
					onMessage(message);
				}
				else if((tags & 0x10) == 0x10) 
				{
					if(tag05[0] == (byte)0x02)
					{
						log("setDisPlay: Pin Exit the current transaction");
						device.statusFlag = 3;
						device.displayText = "   交易已取消";
						device.displayTime = 5;
						
						sendDisplay(device);
					}
					else if(tag05[0] == (byte)0x06)
					{
						device.displayText = "获取PIN数据失败     交易取消";
						device.displayTime = 5;
						device.statusFlag = 3;
						sendDisplay(device);
					}
					else if(tag05[0] == (byte)0x05){
						device.statusFlag = 3;
						device.displayText = " 银行卡已经拔出    交易已取消";
						device.displayTime = 5;
						
						sendDisplay(device);
					}
					Message message = Message.obtain();
					message.what = 43523;
					onMessage(message);
				}
			}
			break;
		case 7://系统更新
			// An update reply needs tags 02 and 03 (bits 0x06). waitResponse is set back to 1
			// whenever a step's reply is rejected or its next command is not sent.
			if(tag03[0] == 11 && (tags & 0x06) == 0x06){
				device.waitResponse = 0;

				switch(device.statusFlag){
				// Step 0: the first 8 bytes of a 10-byte challenge reply are encrypted and sent
				// after authCommandHead.
				case 0:
					if(tag02.length != 10){
						device.waitResponse = 1;
					}
					else{
						byte[] challenge = new byte[8];
						for(int i = 0;i<8;i++){
							challenge[i] = tag02[i];
						}
						byte[] cryptogram = encrypt(challenge);
						byte[] authCommand = new byte[authCommandHead.length+cryptogram.length];
						
						for(int i = 0;i < authCommandHead.length; i++){
							authCommand[i] = authCommandHead[i];
						}
						for(int i = authCommandHead.length;i < authCommandHead.length+cryptogram.length; i++){
							authCommand[i] = cryptogram[i-authCommandHead.length];
						}

						device.statusFlag = 1;
						pendingData = authCommand;
						if(!sendUpdate(device,authCommand)){							
							device.waitResponse = 1;
						}
					}
				break;
				case 1:
					if(tag02.length != 2){
						device.waitResponse = 1;
					}
					else
					{
						if(tag02[0] == (byte)0x90 && tag02[1] == 0x00){
							//按每包200字节写入数据
							int pos = writeBuffer.position();
							byte[] writeCommand = null;
							if(writeBuffer.limit()-pos > 200){
								writeCommandHead[2] = (byte) ((pos>>8)&0xff);
								writeCommandHead[3] = (byte) (pos&0xff);
								writeCommandHead[4] = (byte) 0xc8;
								writeCommand = new byte[writeCommandHead.length+200];
								for(int i = 0;i < writeCommandHead.length; i++){
									writeCommand[i] = writeCommandHead[i];
								}
								writeBuffer.get(writeCommand, writeCommandHead.length, 200);
								device.statusFlag = 1;
							}
							else{
								int remain = writeBuffer.limit() - pos;
								writeCommandHead[2] = (byte) ((pos>>8)&0xff);
								writeCommandHead[3] = (byte) (pos&0xff);
								writeCommandHead[4] = (byte) (remain & 0xff);
								writeCommand = new byte[(writeCommandHead.length+remain) & 0xff];
								for(int i = 0;i < writeCommandHead.length; i++){
									writeCommand[i] = writeCommandHead[i];
								}
								writeBuffer.get(writeCommand, writeCommandHead.length, remain & 0xff);
								device.statusFlag = 2;
							}
							pendingData = writeCommand;
							if(!sendUpdate(device,writeCommand)){
								device.waitResponse = 1;
							}
						}
						else{
							device.waitResponse = 1;
						}
					}
					break;
				case 2:
					if((tag02.length) != 2){
						device.waitResponse = 1;
					}
					else
					{
						if(tag02[0] == (byte)0x90 && tag02[1] == 0x00){
							// Step 2: the CRC of all of writeBuffer and the card mode go into the
							// verify command.
							writeBuffer.position(0);
							byte[] written = new byte[writeBuffer.limit()];
							writeBuffer.get(written);

							short target = calcCrc(written,0,written.length);
							byte crcByte = (byte)((target>>8)&0xff);

							byte[] verifyCommand = new byte[8];
							for(int i = 0;i < verifyCommandHead.length; i++){
								verifyCommand[i] = verifyCommandHead[i];
							}
						
							verifyCommand[5] = cardMode;
							verifyCommand[6] = crcByte;
							crcByte = (byte)(target&0xff);
							verifyCommand[7] = crcByte;
							device.statusFlag = 3;
							pendingData = verifyCommand;
							if(!sendUpdate(device,verifyCommand)){
								
								device.waitResponse = 1;
							}
						}
						else{
							device.waitResponse = 1;
						}
					}
					break;
				case 3:
					if((tag02.length) != 2){
						device.waitResponse = 1;
					}
					else
					{
						// Step 3: the verify was accepted, so a new challenge is requested for
						// step 4.
						if(tag02[0] == (byte)0x90 && tag02[1] == 0x00){
							device.statusFlag = 4;
							pendingData = challengeCommand;
							if(!sendUpdate(state,challengeCommand)){
								
								device.waitResponse = 1;
							}
						}
						else
						{
							device.waitResponse = 1;
						}
					}
					break;
				case 4:
					if(tag02.length != 10){
						device.waitResponse = 1;
					}
					else{
						// Step 4 authenticates again as in step 0, then moves to the read-back.
						byte[] challenge = new byte[8];
						for(int i = 0;i<8;i++){
							challenge[i] = tag02[i];
						}
						byte[] cryptogram = encrypt(challenge);
						byte[] authCommand = new byte[authCommandHead.length+cryptogram.length];
						
						for(int i = 0;i < authCommandHead.length; i++){
							authCommand[i] = authCommandHead[i];
						}
						for(int i = authCommandHead.length;i < authCommandHead.length+cryptogram.length; i++){
							authCommand[i] = cryptogram[i-authCommandHead.length];
						}
						device.statusFlag = 5;
						pendingData = authCommand;
						if(!sendUpdate(device,authCommand)){							
							device.waitResponse = 1;
						}
					}
					break;
				case 5:
					if((tag02.length) != 2){
						device.waitResponse = 1;
					}
					else
					{
						if(tag02[0] == (byte)0x90 && tag02[1] == 0x00){
							// Step 5 reads 200 bytes back starting at 2648, or at 600 in card mode
							// 2.
							int pos = 2648;
							if (cardMode == 2) {
								pos = 600;
							}
							device.statusFlag = 6;
							readCommand[2] = (byte) (pos>>8&0xff);
							readCommand[3] = (byte) (pos&0xff);
							readCommand[4] = (byte)0xc8;
							pendingData = readCommand;
							if(!sendUpdate(device,readCommand)){
								
								device.waitResponse = 1;
							}
						}
					}
					break;
				case 6:
					// Step 6 stores each read without its 9000 trailer and asks for the next
					// block. With a limit of 450, reads start at offsets 2648 and 2848; then 50
					// bytes remain, so the last read asks for 50 and moves to step 7.
					len = tag02.length;
					if(len < 2 || len - 2 > readBackBuffer.remaining()){
						device.waitResponse = 1;
					}
					else if(tag02[len-2] == (byte)0x90 && tag02[len-1] == 0x00){
						Log.e("BLETooth","pos: "+readBackBuffer.position()+ "data:"+bytesToHex(tag02));
						readBackBuffer.put(tag02, 0, len-2);
						int pos = 2648+readBackBuffer.position();
						int limit = writeBuffer.limit();
						if (cardMode == 2) {
							pos = 600+readBackBuffer.position();
						}
						readCommand[2] = (byte) (pos>>8&0xff);
						readCommand[3] = (byte) (pos&0xff);
						readCommand[4] = (byte)0xc8;
						if(limit-readBackBuffer.position() < 200){
							readCommand[4] = (byte) (limit-readBackBuffer.position()&0xff);
							device.statusFlag = 7;
						}
						pendingData = readCommand;
						if(!sendUpdate(device,readCommand)){
							
							device.waitResponse = 1;
						}

					}
					else{
						device.waitResponse = 1;
					}
					break;
				case 7:
					len = tag02.length;
					if(len < 2 || len - 2 > readBackBuffer.remaining()){
						device.waitResponse = 1;
					}
					else{
						if(tag02[len-2] == (byte)0x90 && tag02[len-1] == 0x00){
							Log.e("BLETooth","pos: "+readBackBuffer.position()+ "data:"+bytesToHex(tag02));
							readBackBuffer.put(tag02, 0, len-2);
							writeBuffer.position(0);
							readBackBuffer.flip();

							//读回数据与写入数据一致则完成
							if(readBackBuffer.limit()>=writeBuffer.limit()){
								byte[] written = new byte[writeBuffer.limit()];
								byte[] readBack = new byte[writeBuffer.limit()];
								writeBuffer.get(written, 0, writeBuffer.limit());
								readBackBuffer.get(readBack, 0, writeBuffer.limit());
								String writtenHex = bytesToHex(written);
								String readBackHex = bytesToHex(readBack);
								if(writtenHex.equals(readBackHex)){
									device.statusFlag = 0x0b;
								}
							}
							if(stepLock.availablePermits() == 0){
								stepLock.release();
							}
							try {
								stateLock.acquire();
								if(busy){
									busy = false;
								}
								stateLock.release();
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
						else{
							device.waitResponse = 1;
						}

					}
					break;
				case 8:
					// Step 8: a 10-byte reply ending in 9000 supplies the challenge for GetKeys.
					len = tag02.length;
					if(len != 10||tag02[8] != (byte)0x90 || tag02[9] != 0x0){
						device.waitResponse = 1;
					}
					else
					{
						byte[] challenge = new byte[8];
						for(int i = 0;i<8;i++){
							challenge[i] = tag02[i];
						}
						String keys = GetKeys(bytesToHex(challenge));
						byte[] cryptogram = hexToBytes(keys);
						byte[] authCommand = new byte[g2AuthHead.length+8];
						
						for(int i = 0;i < g2AuthHead.length; i++){
							authCommand[i] = g2AuthHead[i];
						}
						for(int i = g2AuthHead.length;i < g2AuthHead.length+8; i++){
							authCommand[i] = cryptogram[i-g2AuthHead.length];
						}
						device.statusFlag = 9;
						pendingData = authCommand;
						if(!sendUpdate(device,authCommand)){							
							device.waitResponse = 1;
						}
					}
					break;
				case 9:
					if((tag02.length) != 2){
						device.waitResponse = 1;
					}
					else
					{
						if(tag02[0] == (byte)0x90 && tag02[1] == 0x00){
							// After G2 authentication succeeds, g2Flag false is stored under this
							// device's address. The key file, not opened on the G2 path, is then
							// opened and streamed line by line from step 10.
							g2Flag = false;
							SharedPreferences preferences = appContext.getSharedPreferences("BTdeviceConfig", Context.MODE_PRIVATE);
							BluetoothDevice btDevice = device.gatt.getDevice();
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean(btDevice.getAddress(), g2Flag);
							editor.commit();// 提交修改
							
							try {
								keyReader = new BufferedReader(new InputStreamReader(new FileInputStream(keyFilePath)));
								//跳过前两行
								for(int j = 0;j < 2; j++){

									String line = keyReader.readLine();
									if(line == null){
										break;
									}
								}
								String line = keyReader.readLine();
								if(line != null){
									device.statusFlag = 10;
									pendingData = hexToBytes(line);
									if(!sendUpdate(device,pendingData)){							
										device.waitResponse = 1;
									}
								}
								else{
									try {
										stateLock.acquire();
										if(busy){
											busy = false;
										}
										stateLock.release();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									return 1;
								}

							} catch (IOException e) {
								e.printStackTrace();
							}

						}
						else
						{
							device.waitResponse = 1;
						}
					}
					break;
				case 10:
					len = tag02.length;
					if(len < 4){
						device.waitResponse = 1;
					}
					else{
						// Step 10 needs the sum of all but the last two bytes, stored low byte
						// first: a sum of 0x0123 must end the reply with 23 01.
						short checkSum = checksum(tag02, 0, tag02.length-2);
						byte[] target = new byte[2];
						target[0] = (byte) ((checkSum>>8)&0xff);
						target[1] = (byte) ((checkSum)&0xff);
						
						//校验和低字节在前
						if(target[0] == tag02[tag02.length-1] && target[1] == tag02[tag02.length-2]){
							// A reply starting EF 01 with byte 3 zero counts as acknowledged, and
							// the next key file line is sent.
							if(tag02[0] == (byte)0xef && tag02[1] == 0x01 && tag02[3] == 0){
								updateIndex++;
								Log.e("BLETooth","UpdataIndex = "+updateIndex);

								try {
									String line  = keyReader.readLine();
									// End of file sets statusFlag 11 and clears busy, ending the
									// update.
									if(line == null){
										device.statusFlag = 11;
										try {
											stateLock.acquire();
											if(busy){
												busy = false;
											}
											stateLock.release();
										} catch (InterruptedException e4) {
											e4.printStackTrace();
										}
										break;
									}
									pendingData = hexToBytes(line);
									if(!sendUpdate(state,pendingData)){							
										device.waitResponse = 1;
									}
								} catch (IOException e4) {
									e4.printStackTrace();
								}
							}
							else{
								// Any other checked reply clears busy without sending another
								// line.
								try {
									stateLock.acquire();
									if(busy){
										busy = false;
									}
									stateLock.release();
								} catch (InterruptedException e4) {
									e4.printStackTrace();
								}
							}
						}
						else
						{
							device.waitResponse = 1;
							log("UpdataIndexG2: "+updateIndex);
							return 1;
						}
					}
					break;
				default:
					break;
				}
			}
			break;

		case 8://清除G2
			// arg1 starts at 1; a 0x86 reply changes it to 2 when tag02 starts with 1 and to 4
			// otherwise, and resets command to 0 so startTrack and sendUpdate accept new work.
			if(tag03[0] == 12){
				Message message = new Message();
				message.what = 43534;
				message.arg1 = 1;
				if((tags & 0xff) == 0x86)
				{
					device.waitResponse = 0;
					if(tag02.length > 0 && tag02[0] == 1){
						message.arg1 = 2;
					}
					else{
						message.arg1 = 4;
					}
					device.command = 0;
				}
				onMessage(message);
			}
			break;

		default:
			break;
		
		}
		// Any frame that passed the checks returns 0, even if no branch acted on it; resolveLoop
		// then sets resetRequested.
		return 0;
	}
		
}
