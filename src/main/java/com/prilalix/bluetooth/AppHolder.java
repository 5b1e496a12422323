/*
 * Static helpers shared by the bluetooth classes. context stays null until BluetoothBase.afterInit
 * copies the reader's appContext into it.
 */
package com.prilalix.bluetooth;

import android.content.Context;
import android.util.Log;

import com.prilalix.util.AppUtils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * 蓝牙模块共用的上下文、日志和转换方法
 */
final class AppHolder {
	
	/** init 之后为读卡器的 appContext */
	static Context context = null;
	/** G2认证取随机数指令 (GET CHALLENGE) */
	static byte[] g2UpdateData = {0x00,(byte)0x84,0x00,0x00,0x08};
	
	static void log(String text){
		Log.d("BLETooth", text);
	}
	
	/** 小写十六进制 */
	static String bytesToHex(byte[] data){
		return AppUtils.bytesToHex(data);
	}
	
	/** 每两个字符一个字节，大小写均可 */
	static byte[] hexToBytes(String hex){
		// Takes two characters per byte. An odd trailing character is dropped, and non-hex text
		// throws NumberFormatException. Example: "ff" parses to 255, stored as byte -1.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte)Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
	
	static RSAPublicKey getPublicKey(String modulus, String exponent) throws Exception {
		// Both strings are parsed as decimal, not hex.
		RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent));
		return (RSAPublicKey)KeyFactory.getInstance("RSA").generatePublic(spec);
	}
}
