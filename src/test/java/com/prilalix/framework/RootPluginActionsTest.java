/*
 * Runs RootPlugin actions through Page.exec and compares the callback script each one leaves with
 * the answer it should give. Input comes from shadowed telephony, network and location services, a
 * fake contacts provider registered under the contacts authority, and files written into a
 * temporary folder. Actions that open screens are checked through the intents they start, and the
 * exit actions through the application's broadcast log.
 */
package com.prilalix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.widget.ImageView;

import cn.net.caldaria.Page;

import com.prilalix.loc.QDlocation;
import com.prilalix.prieview.PrieviewActivity;
import com.prilalix.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RootPluginActionsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The contacts app's provider: contact 7 with the numbers the test sets. */
	public static class Contacts extends ContentProvider {
		/**
		 * Set by each test case before the pick, and read when the plugin queries the phone
		 * numbers.
		 */
		static String[] numbers;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A contact URI answers one row whose id is its last path segment.
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
				contact.addRow(new Object[] { uri.getLastPathSegment() });
				return contact;
			}
			// Any other query is taken as the phones query: one row per number when the first
			// selection argument is the picked contact's id, 7, otherwise an empty cursor.
			MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			for (int i = 0; "7".equals(args[0]) && i < numbers.length; i++) {
				phones.addRow(new Object[] { numbers[i] });
			}
			return phones;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Builds the expected callback; message must already be JSON text, such as a quoted string or
	 * an object.
	 */
	static String answer(String id, boolean ok, String message) {
		return "cordova.callbackFromNative(\"" + id + "\"," + ok + "," + message + ");";
	}

	/**
	 * The broadcast log holds every broadcast sent since the application started, so the count
	 * grows from call to call.
	 */
	static int exitBroadcasts(Application app) {
		int n = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			n += "com.prilalix.xqd.intent.aciton.mpos.exit".equals(sent.getAction()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void deviceAndAppFactsAnswerThePage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted so the plugin can read the device id and the location.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		CdmaCellLocation cdma = new CdmaCellLocation();
		// A CDMA cell with base station 3012 and network id 7; loc reports these as cellID and
		// lac.
		cdma.setCellLocationData(3012, 0, 0, 13824, 7);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cdma);
		// A connected mobile network of EDGE subtype, which nettype answers as 2g.
		NetworkInfo edge = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				TelephonyManager.NETWORK_TYPE_EDGE, true, true);
		ReflectionHelpers.setField(edge, "mTypeName", "MOBILE");
		ReflectionHelpers.setField(edge, "mSubtypeName", "EDGE");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(edge);
		// Cleared so a new location instance is built for this test's page.
		QDlocation.instance = null;
		Page page = Page.launch();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		String id = page.exec("RootPlugin", "deviceid", "[]");
		assertEquals(answer(id, true, "{\"deviceid\":\"860000000000001\"}"), page.lastScript());
		id = page.exec("RootPlugin", "shellVersion", "[]");
		assertEquals(answer(id, true, "\"1.0.0\""), page.lastScript());
		id = page.exec("RootPlugin", "appVersion", "[]");
		// appVersion answers the text of the bundled www/VERSION asset.
		assertEquals(answer(id, true, "\"" + new String(app.getAssets().open("www/VERSION").readAllBytes(), "UTF-8") + "\""), page.lastScript());
		id = page.exec("RootPlugin", "nettype", "[]");
		assertEquals(answer(id, true, "\"2g\""), page.lastScript());
		id = page.exec("RootPlugin", "channels", "[]");
		assertEquals(answer(id, true, "{\"channels\":\"com.prilalix.xqd\",\"terminalno\":\"\"}"), page.lastScript());
		id = page.exec("RootPlugin", "loc", "[]");
		String script = page.lastScript();
		// Cuts the JSON result out of the callback: it starts six characters after ",true," and
		// ends before the trailing ");".
		JSONObject loc = new JSONObject(script.substring(script.indexOf(",true,") + 6, script.length() - 2));
		assertEquals("31.25", loc.getString("latitude"));
		assertEquals("121.5", loc.getString("longitude"));
		assertEquals("61", loc.getString("code"));
		assertEquals("3012", loc.getString("cellID"));
		assertEquals("7", loc.getString("lac"));

		// installapp answers what the start recorded (ShellInitThread)
		for (int i = 0; i < 200 && "".equals(AppUtils.getStringPref(app, "installapp", "")); i++) {
			// Waits at most 200 times 100 ms, about 20 s, for the start to record the installed
			// apps.
			Thread.sleep(100);
		}
		id = page.exec("RootPlugin", "installapp", "[]");
		assertEquals(answer(id, true, JSONObject.quote(AppUtils.getInstalledAppsJson(app))), page.lastScript());
	}

	@Test
	public void contactAnswersTheNumberTheChosenOneOrACancel() throws Exception {
		// Registers the fake provider under the contacts authority so queries for
		// com.android.contacts reach it.
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		Page page = Page.launch();
		ShadowActivity shadow = shadowOf(page.activity);
		// The pick result the contacts screen would return, pointing at contact 7.
		Intent picked = new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7"));

		// With one number the plugin answers it at once.
		Contacts.numbers = new String[] { "13800000001" };
		String id = page.exec("RootPlugin", "contact", "[]");
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, picked);
		assertEquals(answer(id, true, "{\"phoneNumber\":\"13800000001\",\"_message\":\"成功\"}"), page.lastScript());

		// With two numbers the plugin shows a chooser; clicking item 1 answers the second number
		// and closes the dialog.
		Contacts.numbers = new String[] { "13800000001", "13900000002" };
		id = page.exec("RootPlugin", "contact", "[]");
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(1);
		assertEquals(answer(id, true, "{\"phoneNumber\":\"13900000002\",\"_message\":\"成功\"}"), page.lastScript());
		assertFalse(chooser.isShowing());

		id = page.exec("RootPlugin", "contact", "[]");
		// A cancelled pick still answers success, with code 0 and the cancel message.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(answer(id, true, "{\"_code\":0,\"_message\":\"取消\"}"), page.lastScript());
	}

	@Test
	public void unzipWritesTheEntriesUnderDestAndNoneOutside() throws Exception {
		File dir = tmp.newFolder();
		File zip = new File(dir, "www.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("index.html"));
		out.write("<p>".getBytes());
		// This entry's name climbs out of the destination folder; the test checks it is not
		// written next to the zip.
		out.putNextEntry(new ZipEntry("../evil.js"));
		out.write("x".getBytes());
		out.putNextEntry(new ZipEntry("js/app.js"));
		out.write("ok".getBytes());
		out.close();
		File dest = new File(dir, "www");
		dest.mkdirs();

		Page page = Page.launch();
		String id = page.exec("RootPlugin", "unzip", "[" + new JSONObject().put("src", zip.getPath()).put("dest", dest.getPath()) + "]");
		// A finished unzip answers success with null.
		assertEquals(answer(id, true, "null"), page.lastScript());
		assertEquals("<p>", new String(Files.readAllBytes(new File(dest, "index.html").toPath())));
		assertEquals("ok", new String(Files.readAllBytes(new File(dest, "js/app.js").toPath())));
		assertFalse(new File(dir, "evil.js").exists());

		// A missing zip file answers with a failure callback.
		id = page.exec("RootPlugin", "unzip", "[" + new JSONObject().put("src", new File(dir, "none.zip").getPath()).put("dest", dest.getPath()) + "]");
		assertTrue(page.lastScript().startsWith("cordova.callbackFromNative(\"" + id + "\",false,"));
	}

	@Test
	public void previewPicShowsThePictureAndBackClosesIt() throws Exception {
		File png = tmp.newFile("p.png");
		FileOutputStream out = new FileOutputStream(png);
		// A real 4x4 PNG, so the preview screen has a picture it can decode into a drawable.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Page page = Page.launch();
		page.exec("RootPlugin", "previewPic", "[{\"imgUrl\":\"file://" + png.getPath() + "\"}]");
		Intent intent = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(PrieviewActivity.class.getName(), intent.getComponent().getClassName());

		// Built from the intent the plugin started, as the system would start it.
		PrieviewActivity preview = Robolectric.buildActivity(PrieviewActivity.class, intent).setup().get();
		assertNotNull(((ImageView) preview.findViewById(ViewIds.iv_photo)).getDrawable());
		assertFalse(preview.isFinishing());
		preview.findViewById(ViewIds.nav_btn_back).performClick();
		assertTrue(preview.isFinishing());
	}

	@Test
	public void userAndAppActionsDoWhatTheCodeHas() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Page page = Page.launch();
		String id = page.exec("RootPlugin", "setUserInfo", "[{\"userId\":\"u1\"}]");
		assertEquals(answer(id, true, "null"), page.lastScript());
		assertEquals("u1", AppUtils.getStringPref(app, "userId", ""));
		id = page.exec("RootPlugin", "fileBackup", "[{\"filePath\":\"/sdcard/a.txt\"}]");
		// fileBackup answers with the path it was given.
		assertEquals(answer(id, true, JSONObject.quote("/sdcard/a.txt")), page.lastScript());
		id = page.exec("RootPlugin", "deleteBackupFile", "[]");
		assertEquals(answer(id, true, "null"), page.lastScript());

		page.exec("RootPlugin", "reload", "[]");
		// reload reloads the web view once.
		assertEquals(1, shadowOf(page.webView).getReloadInvocations());
		page.exec("RootPlugin", "logout", "[]");
		// logout sends the exit broadcast but leaves the page running, while exit sends another
		// and finishes the page.
		assertEquals(1, exitBroadcasts(app));
		assertFalse(page.activity.isFinishing());
		page.exec("RootPlugin", "exit", "[]");
		assertEquals(2, exitBroadcasts(app));
		assertTrue(page.activity.isFinishing());
	}
}
