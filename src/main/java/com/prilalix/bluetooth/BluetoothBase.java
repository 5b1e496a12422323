/*
 * Shared base for the card reader: it holds frame and tag templates, computes the frame CRC,
 * writes a communication log and converts hex. The templates are static, so every instance shares
 * and rewrites the same arrays. afterInit publishes appContext to AppHolder, so calling it before
 * appContext is set publishes null.
 */
package com.prilalix.bluetooth;

import android.content.Context;

import java.io.FileOutputStream;
import java.util.concurrent.Semaphore;

/**
 * 读卡器基类：帧头和各标签、CRC、十六进制转换和日志。
 * 帧格式：5A 5A LEN 数据(TLV) CRC高 CRC低，CRC 为 CRC-16/CCITT(多项式 0x1021，初值 0xFFFF)。
 */
public abstract class BluetoothBase {
	
	Context appContext = null;
	/** 同一时刻只允许一个连接/交易 */
	final Semaphore trackLock = new Semaphore(1);
	
	/* 帧头与各标签，发送前只改写其中的值字节 */
	static byte[] packetHead = {0x5A,0x5A,0x00};
	static byte[] commandTag = {0x03,0x01,0x00};
	static byte[] versionTag = {0x04,0x02,0x20,0x20};
	static byte[] displayTimeTag = {0x07,0x01,0x00};
	static byte[] displayExtraTag = {0x09,0x01,0x00};
	static byte[] updateKeyTag = {0x0a,0x01,0x00};
	static byte[] resendTag = {0x0d,0x01,0x01};
	static byte[] signPackageTag = {0x06,0x02,0x00,0x00};
	static byte[] responseTag = {0x00,0x00,0x00,0x00,0x00};
	static byte[] trackHead = {0x00,0x00,0x00,0x00,0x00};
	static byte[] dateTag = {(byte)0x9A,0x03,0x00,0x00,0x00};
	static byte[] timeTag = {(byte)0x9F,0x21,0x03,0x00,0x00,0x00};
	static byte[] typeTag = {(byte)0x9C,0x01,0x00};
	static byte[] amountTag = {(byte)0x9F,0x02,0x06,0x00,0x00,0x00,0x00,0x00,0x00};
	static byte[] otherAmountTag = {(byte)0x9F,0x03,0x06,0x00,0x00,0x00,0x00,0x00,0x00};
	/** 断开指令 0x08，整帧含CRC */
	static byte[] disconnectCommand = {0x5A,0x5A,0x03,0x03,0x01,0x08,(byte)0xDB,(byte)0xAF};
	/* 升级用APDU头 */
	static byte[] challengeCommand = AppHolder.g2UpdateData;
	static byte[] authCommandHead = {0x00,(byte)0x82,0x00,0x00,0x08};
	static byte[] writeCommandHead = {0x00,(byte)0xD6,0x00,0x00,0x00};
	static byte[] verifyCommandHead = {(byte)0x80,0x20,0x00,0x00,0x03};
	static byte[] readCommand = {0x00,(byte)0xB0,0x00,0x00,0x00};
	static byte[] g2AuthHead = {0x00,(byte)0x82,0x00,0x01,0x08};
	
	/**
	 * CRC-16/CCITT，从 off 起共 n 个字节
	 */
	static short calcCrc(byte[] buf, int off, int n){
		// crc is never masked to 16 bits, but only bit 0x8000 is tested and left shifts never move
		// higher bits down, so the final short cast still yields the right 16-bit value.
		int crc = 0xffff;
		for (int i = off; i < off + n; i++) {
			// Each byte is xored into the high byte. Eight steps then shift left, xoring in the
			// polynomial whenever bit 15 was set before the shift.
			crc ^= (buf[i] & 0xff) << 8;
			for (int j = 0; j < 8; j++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return (short)crc;
	}
	
	static String bytesToHex(byte[] data){
		return AppHolder.bytesToHex(data);
	}
	
	static byte[] hexToBytes(String hex){
		return AppHolder.hexToBytes(hex);
	}
	
	void log(String text){
		AppHolder.log(text);
	}
	
	/**
	 * 通讯记录追加到应用目录下的 BT.log
	 */
	void writeLog(String text){
		// Without a context the log line is dropped silently; write failures are only printed.
		if (appContext == null) {
			return;
		}
		try {
			// The file is opened and closed on every call, appending to what earlier calls wrote.
			FileOutputStream out = appContext.openFileOutput("BT.log", Context.MODE_APPEND);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 外部认证：读卡器的认证密钥不在本工程中，升级流程不可用
	 */
	byte[] encrypt(byte[] challenge){
		throw new UnsupportedOperationException("reader key not available");
	}
	
	static boolean isPhoneNumber(String phone){
		// null gives false; 13800000000 passes and 23800000000 fails.
		return phone != null && phone.matches("1\\d{10}");
	}
	
	void afterInit(){
		AppHolder.context = appContext;
	}
}
