/*
 * Appends a line of text to a named file in a fixed folder on external storage, creating the
 * folder and the file when they are missing. It returns without writing when storage is not
 * mounted, and any exception while writing is only logged.
 */
package com.prilalix.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;

public class FileLogger {
	
	public static void writeLog(String content, String fileName) {
		String str = content + "\n";
		if (!(Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
			Log.d("TestFile", "SD card is not avaiable/writeable right now.");
			return;
		}
		try {
			String pathName = "/sdcard/qdlog/";
			String fullPath = "/sdcard/qdlog/" + fileName;
			File path = new File(pathName);
			File file = new File(fullPath);
			if (!path.exists()) {
				Log.d("TestFile", "Create the path:" + pathName);
				path.mkdir();
			}
			if (!file.exists()) {
				Log.d("TestFile", "Create the file:" + fileName);
				file.createNewFile();
			}
			// append to the end of the file
			RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
			// Seeking to the current length before writing keeps earlier lines; the bytes use the
			// platform default charset.
			long fileLength = file.length();
			randomFile.seek(fileLength);
			randomFile.write(str.getBytes());
			randomFile.close();
		} catch (Exception e) {
			Log.e("TestFile", "Error on writeFilToSD.");
		}
	}
}
