/*
 * Computes a stream's MD5 as uppercase hex through a digit table. md5Hex reads to the end, closes
 * the stream, and returns null on any exception.
 */
package com.prilalix.util;

import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
	
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8',  
            '9', 'A', 'B', 'C', 'D', 'E', 'F' };  
	
	public static String md5Hex(InputStream is) {  
        try {
        	 MessageDigest digest = MessageDigest.getInstance("MD5");
             byte[] buffer = new byte[1024];
             int len = 0;  
             while ((len = is.read(buffer)) > 0) {  
                 digest.update(buffer, 0, len);  
             }
             is.close();
             return toHex(digest.digest());
         } catch (Exception e) {
             e.printStackTrace();
             return null;
         }
	}
	public static String toHex(byte[] bytes) {
		StringBuilder ret = new StringBuilder(bytes.length * 2);  
        for (int i = 0; i < bytes.length; i++) {  
            // The high nibble is masked and shifted unsigned, so a negative byte still indexes
            // 0..15; 0xF0 gives 'F' then '0'.
            ret.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);  
            ret.append(HEX_DIGITS[bytes[i] & 0x0f]);  
        }  
        return ret.toString();  
	}
}
