package com.prilalix.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5Util {
	
	 private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8',  
         '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	 
	 public static String md5OfFile(String filePath) {
		 Log.d("debug", "filePaht:>>>"+filePath);
	     int bytesRead;  
	     byte[] buffer = new byte[8192];  
	     InputStream inputStream = null;  
	     String result = null;
	     try {  
	    	 // strip the "file://" scheme prefix
	    	 if (filePath.contains("file://")) {
	    		 filePath = filePath.substring(7);
	    	 }
	    	 File file = new File(filePath);
	    	 if (file.exists()) {
	             inputStream = new FileInputStream(file); 
	             MessageDigest digest = MessageDigest.getInstance("MD5");  
	             // Reads in 8192-byte chunks, so the whole file is never held in memory.
	             while ((bytesRead = inputStream.read(buffer)) != -1) {  
	                 digest.update(buffer, 0, bytesRead);  
	             }  
	             byte[] byteArray = digest.digest();  
	             StringBuffer hexString = new StringBuffer();  
	             for (int i = 0; i < byteArray.length; i++) {  
	                 // Masking with 0xFF turns a negative byte into 0..255, and a single digit
	                 // gets a leading zero: 0x0A gives "a", then "0a", so every byte gives two
	                 // characters.
	                 String hex = Integer.toHexString(0xFF & byteArray[i]);  
	                 if (hex.length() == 1) {  
	                     hexString.append('0');  
	                 }  
	                 hexString.append(hex);  
	             }  
	             result = hexString.toString();
	    	 } else {
	    		 Log.d("debug", "file not exists");
	    		 result = null;
	    	 }
	     } catch (FileNotFoundException e) {  
	         e.printStackTrace();  
	     } catch (NoSuchAlgorithmException e) {  
	         e.printStackTrace();  
	     } catch (IOException e) {  
	         e.printStackTrace();  
	     } finally {  
	         if (inputStream != null) {  
	             try {  
	            	 inputStream.close();  
	             } catch (IOException e) {  
	                 e.printStackTrace();  
	             }  
	         }  
	     }

	     return result;  
	}  
}
