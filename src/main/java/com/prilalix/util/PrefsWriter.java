/*
 * Writes string and long values into the same private "common_db" preferences file that the
 * AppUtils getters read, using commit so each write is finished before the method returns.
 */
package com.prilalix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences写入
 *
 */
public class PrefsWriter {
	
	public static void saveStringPref(Context context, String key, String val) {
		SharedPreferences settings = context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, val);
		editor.commit();
	}
	
	/**
	 * The value can be read back with AppUtils.getLongPref under the same key.
	 */
	public static void saveLongPref(Context context, String key, long val) {
		SharedPreferences settings = context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, val);
		editor.commit();
	}

}
