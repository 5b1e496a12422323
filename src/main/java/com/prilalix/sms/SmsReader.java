/*
 * Queries the given SMS content URI newest first and returns the rows whose body contains a fixed
 * keyword, each copied into an SmsInfo.
 */
package com.prilalix.sms;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SmsReader {

	private Activity activity;
	private Uri uri;
	/**
	 * Kept as a field, so a second readMessages call on the same reader appends the matching rows
	 * again.
	 */
	List messages = new ArrayList();

	public SmsReader(Activity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}


	public List readMessages() {

		String[] projection = { "_id", "address", "person", "body", "date",
				"type", };

		Cursor cursor = activity.getContentResolver().query(uri,
				projection, null, null, "date desc"); // 按时间逆序排列，最后记录会到第一位

		// A null cursor yields the list unchanged, which is empty on a first call, rather than an
		// error.
		if (cursor != null) {
			int nameIndex = cursor.getColumnIndex("person");
			int addressIndex = cursor.getColumnIndex("address");
			int smsbodyIndex = cursor.getColumnIndex("body");
			int dateIndex = cursor.getColumnIndex("date");
			int typeIndex = cursor.getColumnIndex("type");
			while (cursor.moveToNext()) {
				String smsBody=cursor.getString(smsbodyIndex);
				// Rows without a body are skipped before the keyword test, so contains is never
				// called on null.
				if (smsBody == null) {
					continue;
				} else {
					if (smsBody.contains("钱袋")) {
						SmsInfo smsinfo = new SmsInfo();
						smsinfo.setPerson(cursor.getString(nameIndex));
						smsinfo.setDate(cursor.getString(dateIndex));
						smsinfo.setAddress(cursor.getString(addressIndex));
						smsinfo.setBody(cursor.getString(smsbodyIndex));
						smsinfo.setType(cursor.getString(typeIndex));
						messages.add(smsinfo);
					}
				}
			}
			cursor.close();
		}

		return messages;
	}
}
