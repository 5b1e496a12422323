/*
 * Tests UtilPlugin's calls as a page makes them. verificationCode waits for an SMS and answers
 * with the code it contains, while checkapp, start_status, openautostart, autostart and clearData
 * answer or act at once. An SMS reaches the plugin in one of two ways: receiveSms broadcasts
 * SMS_RECEIVED with PDUs built by pdu, and SmsStore is a provider under the sms authority that
 * notifies observers on insert. listening reports whether the plugin still holds a receiver or an
 * observer, so each test can check that listening stops once the code is answered.
 */
package com.prilalix.framework;

import static com.prilalix.framework.RootPluginActionsTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import cn.net.caldaria.Page;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilPluginTest {
	/**
	 * Action string of the SMS-received broadcast, used both to send it and to look up receivers.
	 */
	static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	/** The SMS store: rows inserted by the test, newest first, with the change notified. */
	public static class SmsStore extends ContentProvider {
		/**
		 * Each row holds, in order, an id equal to the row's index, the address, a null, the body,
		 * the date and a constant 1. MatrixCursor rejects a row whose length differs from the
		 * projection, so a query must ask for exactly six columns.
		 */
		final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Walking backwards puts the newest row first: after two inserts, the row with id 1
			// comes out before the row with id 0.
			for (int i = rows.size() - 1; i >= 0; i--) {
				cursor.addRow(rows.get(i));
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(new Object[] { rows.size(), values.get("address"), null, values.get("body"), values.get("date"), 1 });
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A GSM SMS-DELIVER PDU from 10690000 with the text in UCS-2. */
	static byte[] pdu(String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// A fixed header, the same for every test, comes before the length byte and the text.
		pdu.write(new byte[] { 0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08,
				0x62, 0x21, 0x51, 0x21, 0x43, 0x65, 0x23 });
		byte[] body = text.getBytes("UTF-16BE");
		// write(int) keeps only the low eight bits, so the UTF-16BE text must be at most 255
		// bytes, which is 127 characters.
		pdu.write(body.length);
		pdu.write(body);
		return pdu.toByteArray();
	}

	static void receiveSms(String... parts) throws Exception {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = pdu(parts[i]);
		}
		// All parts travel in one pdus array of a single broadcast, so a code split across parts
		// can be read only by joining them. The idle that follows lets the receiver run before the
		// caller asserts.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SMS_RECEIVED).putExtra("pdus", pdus));
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean listening(Page page) {
		return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(SMS_RECEIVED))
				|| !shadowOf(page.activity.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty();
	}

	@Test
	public void verificationCodeAnswersTheCodeOfTheFirstKeywordSms() throws Exception {
		Page page = Page.launch();
		String id = page.exec("UtilPlugin", "verificationCode", "[]");
		assertTrue(listening(page));

		// This message has digits but lacks the bracketed prefix the next one carries, and must
		// draw no answer. String.valueOf covers a null last script.
		receiveSms("您的快递已到 8888");
		assertFalse(String.valueOf(page.lastScript()).contains(id));
		receiveSms("【钱袋】验证码 204816，五分钟内有效");
		assertEquals(answer(id, true, "\"204816\""), page.lastScript());
		// Once it has answered, the plugin must have dropped its receiver and observer.
		assertFalse(listening(page));
	}

	@Test
	public void verificationCodeJoinsTheSmsPartsAndAnswersItsOwnCall() throws Exception {
		Page page = Page.launch();
		String id = page.exec("UtilPlugin", "verificationCode", "[]");
		// A second plugin call made while the code is pending must not take over the answer, which
		// still goes to id.
		page.exec("UtilPlugin", "start_status", "[]");
		// The digits begin only in the second part, so the code is found only if both parts are
		// joined.
		receiveSms("【钱袋】您的验证码为", "731942，五分钟内有效");
		assertEquals(answer(id, true, "\"731942\""), page.lastScript());
		assertFalse(listening(page));
	}

	@Test
	public void verificationCodeReadsTheCodeFromTheSmsStore() throws Exception {
		// The provider is registered before the launch so that the plugin finds an sms provider
		// when it starts watching.
		Robolectric.buildContentProvider(SmsStore.class).create("sms");
		Page page = Page.launch();
		String id = page.exec("UtilPlugin", "verificationCode", "[]");
		ContentValues sms = new ContentValues();
		sms.put("address", "10690000");
		sms.put("body", "【钱袋】验证码 5731");
		sms.put("date", System.currentTimeMillis());
		// No looper idle follows this insert, so the answer must already exist when insert
		// returns.
		page.activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
		assertEquals(answer(id, true, "\"5731\""), page.lastScript());
		assertFalse(listening(page));
	}

	@Test
	public void appToolsAnswerThePage() throws Exception {
		Page page = Page.launch();
		// cn.net.caldaria is the app's own package, as the clearData URI below shows, so it counts
		// as installed.
		String id = page.exec("UtilPlugin", "checkapp", "[{\"packageName\":\"cn.net.caldaria\"}]");
		assertEquals(answer(id, true, "{\"oninstall\":true}"), page.lastScript());
		id = page.exec("UtilPlugin", "checkapp", "[{\"packageName\":\"com.example.none\"}]");
		assertEquals(answer(id, true, "{\"oninstall\":false}"), page.lastScript());
		id = page.exec("UtilPlugin", "checkapp", "[{}]");
		// A missing packageName fails the call, answering with the JSONException text.
		assertEquals(answer(id, false, "\"org.json.JSONException: No value for packageName\""), page.lastScript());

		// Autostart reads false at first. openautostart answers null and turns it on, and
		// autostart with false answers with the new, off state.
		id = page.exec("UtilPlugin", "start_status", "[]");
		assertEquals(answer(id, true, "{\"onautostart\":false}"), page.lastScript());
		id = page.exec("UtilPlugin", "openautostart", "[{\"openautostart\":0}]");
		assertEquals(answer(id, true, "null"), page.lastScript());
		id = page.exec("UtilPlugin", "start_status", "[]");
		assertEquals(answer(id, true, "{\"onautostart\":true}"), page.lastScript());
		id = page.exec("UtilPlugin", "autostart", "[{\"autostart\":false}]");
		assertEquals(answer(id, true, "{\"onautostart\":false}"), page.lastScript());

		page.exec("UtilPlugin", "clearData", "[]");
		// clearData opens the system's app details screen for the app's own package.
		Intent details = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:cn.net.caldaria", details.getDataString());
	}
}
