/*
 * Static helpers an Android app uses for network, device, cell and location details, app version
 * and manifest metadata, a two-button confirm dialog, and values kept in the private "common_db"
 * preferences file. Several helpers build on each other: getLocationJson joins the Baidu location
 * from the QDlocation singleton with the cell tower fields from getCellInfo, and getSplashList
 * parses a JSON string saved through the string pref setter and drops entries that have expired.
 * Most methods catch their own exceptions and return a fallback such as "", "1.0.0" or null rather
 * than throwing.
 */
package com.prilalix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.baidu.location.BDLocation;
import com.prilalix.callback.Callback;
import com.prilalix.codec.ByteStringEncoder;
import com.prilalix.framework.StringIds;
import com.prilalix.loc.QDlocation;
import com.prilalix.model.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

	/**
	 * Returns true only when the first two dot-separated parts parse as major 2 and a minor below
	 * 3, e.g. "2.2.9" gives true while "2.3" and "3.0" give false; null, text with no dot, or a
	 * non-numeric part give false.
	 */
	public static boolean isLegacyVersion(String ver) {

		boolean legacy = true;
		try {
			if (ver == null) {
				return false;
			}
			// Without this check split would yield a single part and parts[1] would throw; the
			// catch would still return false.
			if (ver.indexOf(".") == -1) {
				return false;
			}
			final String[] parts = ver.split("\\.");
			int major = Integer.parseInt(parts[0]);
			int minor = Integer.parseInt(parts[1]);
			legacy = major == 2 && minor < 3;
		} catch (final Exception e) {
			legacy = false;
		}
		return legacy;
	}

	/**
	 * Maps the active network to "wifi", "2g", "3g", "unknown" or "none", comparing the type and
	 * subtype names case-insensitively; "none" means there is no active network.
	 */
	public static String getNetworkType(Context context) {
		String networkType = "";
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (null != networkInfo) {
			final String type = networkInfo.getTypeName();
			if (type.toLowerCase().equals("wifi")) {
				networkType = "wifi";
			} else if (type.toLowerCase().equals("mobile")) {
				// For example a subtype of "HSPA" lowercases to "hspa" and gives "3g", any name
				// starting with "cdma" also gives "3g", and a subtype such as "LTE" falls through
				// to "unknown".
				final String strSubTypeName = networkInfo.getSubtypeName();
				if (strSubTypeName.toLowerCase().equals("gsm")
						|| strSubTypeName.toLowerCase().equals("gprs")
						|| strSubTypeName.toLowerCase().equals("edge")) {
					networkType = "2g";
				} else if (strSubTypeName.toLowerCase().startsWith("cdma")
						|| strSubTypeName.toLowerCase().equals("umts")
						|| strSubTypeName.toLowerCase().equals("1xrtt")
						|| strSubTypeName.toLowerCase().equals("ehrpd")
						|| strSubTypeName.toLowerCase().equals("hsupa")
						|| strSubTypeName.toLowerCase().equals("hsdpa")
						|| strSubTypeName.toLowerCase().equals("hspa")) {
					networkType = "3g";
				} else {
					networkType = "unknown";
				}
			} else {
				networkType = "unknown";
			}
		} else {
			networkType = "none";
		}

		return networkType;
	}

	/**
	 * The tag is lowercased before the lookup, so keys in the JSON must be lowercase to match; a
	 * missing key yields an empty string.
	 */
	public static String getJsonValue(JSONObject json, String tag) {
		String value = "";
		tag = tag.toLowerCase();
		try {
			value = json.getString(tag);
		} catch (final JSONException e) {

			e.printStackTrace();
			logDebug("key::" + tag + "  json:" + json.toString());
		}
		return value;
	}

	/**
	 * Each byte is masked to 0..255 and padded to two hex digits, e.g. byte -1 becomes "ff" and
	 * byte 10 becomes "0a"; an empty array gives "".
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		sb.append("");
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(bytes[i] & 0xff);
			if (hex.length() == 1) {
				sb.append("0");
				sb.append(hex);
			} else {
				sb.append(hex);
			}
		}
		return sb.toString().toLowerCase();
	}

	/**
	 * The left label goes on the positive button, which calls callback.onSuccess, and the right
	 * label on the negative button, which calls onFailure. The dialog is not cancelable and its
	 * key listener consumes back and search, so only a button press closes it.
	 */
	public static void showConfirmDialog(Context context, String title, String msg, String leftButton, String rightButton, Callback callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(
				leftButton,
				new PositiveClickListener(callback));
		builder.setNegativeButton(
				rightButton,
				new NegativeClickListener(callback));
		builder.setOnKeyListener(new DialogKeyListener());
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Queries the launcher2 favorites provider for rows whose title equals this app's trimmed
	 * app_name string; returns false when the provider gives no cursor or no rows.
	 */
	public static boolean hasLauncherShortcut(Context context, String localAppName) {
		final Uri contentUri = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
		final String[] projection = new String[] {
				"title", "iconResource" };
		final String selection = "title=?";
		final String[] selectionArgs = new String[] {
				context.getString(StringIds.app_name).trim() };
		Cursor c = context.getContentResolver().query(contentUri, projection,
				selection, selectionArgs, null);
		return null != c && c.getCount() > 0;
	}

	/**
	 * All pref helpers here and in PrefsWriter share the private "common_db" file; the
	 * given default comes back when the key is absent.
	 */
	public static String getStringPref(Context context, String key, String val) {
		SharedPreferences settings = context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
		return settings.getString(key, val);
	}

	public static boolean getBooleanPref(Context context, String key, boolean val) {
		SharedPreferences settings = context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
		return settings.getBoolean(key, val);
	}

	/**
	 * The stored int is boxed on return and falls back to val, so the result is never null.
	 */
	public static Integer getIntPref(Context context, String key, int val) {
		SharedPreferences settings = context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
		return settings.getInt(key, val);
	}

	public static Long getLongPref(Context context, String key, long val) {
		SharedPreferences settings = context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
		return settings.getLong(key, val);
	}

	/**
	 * commit writes the value synchronously before returning, so a following get sees it.
	 */
	public static void setStringPref(Context context, String key, String val) {
		SharedPreferences settings = context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, val);
		editor.commit();
	}

	public static void setBooleanPref(Context context, String key, boolean val) {
		SharedPreferences settings = context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}

	public static void setIntPref(Context context, String key, int val) {
		SharedPreferences settings = context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, val);
		editor.commit();
	}

	public static void setLongPref(Context context, String key, long val) {
		SharedPreferences settings = context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, val);
		editor.commit();
	}

	/**
	 * Removes the given key from "common_db".
	 */
	public static void clearPrefs(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}

	public static String randomUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Reads the bundled asset www/VERSION as text; if opening or reading it throws, "1.0.0" is
	 * returned instead.
	 */
	public static String readWebVersion(Context ctx, String uid) {
		String version;
		try {
			InputStream in = ctx.getResources().getAssets().open("www/VERSION");
			version = readStreamToString(in);
		} catch (Throwable e) {
			e.printStackTrace();
			version = "1.0.0";
		}
		logDebug("网页版本号：" + version);
		return version;
	}

	/**
	 * versionName comes from this app's own package info; "1.0.0" is returned only when that
	 * lookup throws NameNotFoundException.
	 */
	public static String getAppVersionName(Context context) {

		String version = "1.0.0";
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packInfo;
			packInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Sizes the buffer from stream.available() and fills it with one read call, then closes the
	 * stream and hands the bytes to ByteStringEncoder.
	 */
	public static String readStreamAsHex(InputStream stream) {

		if (stream == null) {
			return "";
		}

		byte[] buffer = null;
		try {
			buffer = new byte[stream.available()];
			stream.read(buffer);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ByteStringEncoder encoder = new ByteStringEncoder();
		return encoder.encode(buffer);
	}

	/**
	 * Copies the stream in 1024-byte chunks and decodes the bytes with the platform default
	 * charset; a read error is ignored and whatever was read before it is returned.
	 */
	private static String readStreamToString(InputStream in) {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte buffer[] = new byte[1024];
		int len = 0;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} catch (Throwable e) {

		}
		return out.toString();
	}

	/**
	 * Expects the JSON stored under key to hold a "splashList" array whose entries carry
	 * startTime, endTime, downloadUrl, md5 and id. These are packed into RequestParams setters
	 * whose names do not match: id goes to userId, startTime to token, endTime to orderNo,
	 * downloadUrl to amount and md5 to phone.
	 */
	public static List getSplashList(Context context, String key) {
		List<RequestParams> list = new ArrayList<RequestParams>();
		String jsonStr = getStringPref(context, key, null);

		// An absent key gives an empty list instead of a parse error.
		if (jsonStr == null) {
			return list;
		}

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("splashList")) {

				JSONArray jsonArray = jsonObject.getJSONArray("splashList");

				for (int i = 0; i < jsonArray.length(); i++) {

					RequestParams params = new RequestParams();
					JSONObject object = jsonArray.getJSONObject(i);

					String startDate = object.getString("startTime");
					String endDate = object.getString("endTime");
					String url = object.getString("downloadUrl");
					String md5 = object.getString("md5");
					String adId = object.getString("id");
					long now = System.currentTimeMillis() / 1000;

					params.setUserId(adId);
					params.setToken(startDate);
					params.setOrderNo(endDate);
					params.setAmount(url);
					params.setPhone(md5);

					// endTime is compared as epoch seconds: with endTime 500 and now 499 the entry
					// is kept, while with now 500 it is dropped and its image file
					// <filesDir>/<id>.png is deleted if present.
					if (now < Long.parseLong(params.getOrderNo())) {
						list.add(params);
					} else {
						File image = new File(context.getFilesDir() + "/"
								+ params.getUserId() + ".png");
						if(image.exists()){
							image.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any parse error, including a missing field or a non-numeric endTime, stops the loop;
			// entries added before it are still returned.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns the string meta-data value for key, or null when the key is absent, the app has no
	 * meta-data bundle, or the lookup throws.
	 */
	public static String getManifestMeta(String key, Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			return appInfo.metaData.getString(key);

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same lookup as getManifestMeta; getChannel calls this one.
	 */
	public static String getMetaData(String key, Context context)  {
		try{
			ApplicationInfo appInfo;
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			return appInfo.metaData.getString(key);
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Tries the telephony device id first; when it is null, empty or the call throws, it falls
	 * back to the Wi-Fi MAC address, and to "00000000" only when reading the MAC throws.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager teleMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = "";
		try {
			deviceId = teleMgr.getDeviceId();
		} catch (Exception e) {

		}
		if (null == deviceId || "".equals(deviceId)) {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			WifiInfo info = wifi.getConnectionInfo();

			deviceId = "00000000";
			try {
				deviceId = info.getMacAddress();
			} catch (Exception e) {

			}
		}
		logDebug("getIMEI() :" + deviceId);
		return deviceId;
	}

	/**
	 * Uses <external storage>/Android/data/<package>/cache/ when external storage is mounted,
	 * otherwise the app's internal cache directory, and creates the directory when it does not
	 * exist.
	 */
	public static String getCacheDirPath(Context context) {
		File dir = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/data/"
					+ context.getPackageName()
					+ "/cache/");
		} else {
			dir = context.getCacheDir();
		}

		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir.getAbsolutePath();
	}

	/**
	 * True only when the external storage volume reports zero available bytes, computed as
	 * available blocks times block size.
	 */
	public static boolean isExternalStorageFull(){
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return availCount * blockSize == 0;
	}

	/**
	 * For example {1, 2, 3} becomes "[1,2,3]" and an empty array becomes "[]".
	 */
	public static String intArrayToJson(int[] values) {
		JSONArray json = new JSONArray();
		for (int i = 0; i < values.length; i++) {
			json.put(values[i]);
		}
		return json.toString();
	}


	/**
	 * Returns the trimmed "channels" meta-data value; when it is missing, getMetaData returns
	 * null, trim throws, and the caught exception leaves channel as "".
	 */
	public static String getChannel(Context context) {
		String channel = "";
		try {
			channel = getMetaData("channels", context).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ("".equals(context.getPackageName())) {
			return context.getPackageName();
		}
		return channel;
	}

	// 获取设备硬件信息
	// @return 0 型号    1 系统版本
	public static String[] getDeviceModelInfo() {
		String[] model = new String[2];
		model[0] = "";
		model[1] = "";
		try {
			model[0] = Build.MODEL;
		} catch (Exception ignored) {
		}
		try {
			model[1] = Build.VERSION.RELEASE;
		} catch (Exception ignored) {
		}
		logDebug("Product Model: " + Build.MODEL + "," + Build.VERSION.RELEASE);
		return model;
	}

	/**
	 * bitmap转化为drawable
	 */
	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * 从InputStream获取位图
	 */
	public static Bitmap decodeBitmap(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}

	public static String nullToEmpty(String value) {
		if (value == null) {
			return "";
		} else {
			return value;
		}
	}


	/**
	 * 获取基站信息
	 * @return String[]
	 */
	public static String[] getCellInfo(Context context) {

		// Slots hold, in order: MCC, MNC, cell id, LAC (or CDMA network id), and one text line per
		// neighbouring cell.
		String[] cellInfo = {"","","","",""};
		String mcc = "";
		String mnc = "";
		int lac = 0;
		int cellID = 0;
		String adjacentCellInfo = "";

		try{

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = tm.getNetworkOperator();
			// The operator string is MCC followed by MNC, e.g. "31026" splits into "310" and "26";
			// shorter strings leave both empty.
			if (operator != null && operator.length() >= 3) //取前3位
			{
				mcc = operator.substring(0, 3);
				mnc = mnc + operator.substring(3);
			}

			CellLocation location = tm.getCellLocation();
			if (location instanceof GsmCellLocation) {
				GsmCellLocation gsmLocation = (GsmCellLocation) location;
				lac = gsmLocation.getLac();
				cellID = gsmLocation.getCid();
			} else if (location instanceof CdmaCellLocation) {
				CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
				lac = cdmaLocation.getNetworkId();
				cellID = cdmaLocation.getBaseStationId();
			}

			List<NeighboringCellInfo> infoList = tm.getNeighboringCellInfo();
			if (null != infoList) {
				StringBuffer sb = new StringBuffer();
				for (NeighboringCellInfo info : infoList) {
					sb.append(" LAC : " + info.getLac());
					sb.append(" CID : " + info.getCid());
					// Converts the reported signal in ASU to dBm as -113 + 2 * asu, e.g. asu 10
					// gives -93.
					sb.append(" BSSS : " + (-113 + 2 * info.getRssi()) + "\n");
				}
				adjacentCellInfo = sb.toString();
			}
		} catch (Throwable e) {
			// Any failure keeps whatever was gathered before it, so the slots below may be partly
			// filled.
			e.printStackTrace();
		}
		cellInfo[0] = mcc;
		cellInfo[1] = mnc;

		// 0 and -1 are treated as no cell id and leave slot 2 empty, while the LAC slot is always
		// filled and reads "0" when unknown.
		if(cellID != 0 && cellID != -1){
            cellInfo[2] = "" + cellID;
        }else{
            cellInfo[2] = "";
        }

		cellInfo[3] = lac + "";
		cellInfo[4] = adjacentCellInfo;
		return cellInfo;
	}

	/**
	 * Builds one JSON object, every value stored as a string, from the QDlocation Baidu location
	 * plus getCellInfo. When no location is available it reports zero coordinates for this call
	 * and starts the Baidu client so a later call can have one; "" is returned only if something
	 * throws.
	 */
	public static String getLocationJson(Context context) {

		double latitude = 0;
		double longitude = 0;
		String radius = "";
		String loctype = "";
		String province="";
		String city="";
		String district="";
		String mcc = "";
		String mnc = "";
		String cellID = "";
		String lac = "";
		String neighbourInfo = "";
		double altitude = 0;
		String addr = "";

		try {

			BDLocation location = QDlocation.getInstance().getBDLocation();


			if (location != null) {

				latitude = location.getLatitude();
				longitude = location.getLongitude();
				altitude = location.getAltitude();
				loctype = loctype + location.getLocType();
				if (location.hasRadius()) {
					// radius stays "" when the location reports none.
					radius = nullToEmpty(radius + location.getRadius());
				}

				// Province, city, district and address are filled only for network-based fixes;
				// other fix types leave them empty.
				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

					province=location.getProvince();
					city=location.getCity();
					district=location.getDistrict();
					addr=location.getAddrStr();

				}

			} else {
				logDebug("#########百度地理位置为空");
				QDlocation  qdLocation=QDlocation.getInstance();
				// The client is started only when none exists yet, so repeated calls do not start
				// it again.
				if(qdLocation.getLocationClient()==null){
					qdLocation.startBaiduLocation(context);
				}
			}


			String[] cellInfo = getCellInfo(context);
			mcc = cellInfo[0];
			mnc = cellInfo[1];
			cellID = cellInfo[2];
			lac = cellInfo[3];
			neighbourInfo = cellInfo[4];


			JSONObject json = new JSONObject();
			try {
				json.put("latitude", latitude + "");
				json.put("longitude", longitude + "");
				json.put("altitude", altitude + "");
				json.put("mcc", mcc);
				json.put("mnc", mnc);
				json.put("cellID", cellID);
				json.put("lac", lac);
				json.put("cellInfos", neighbourInfo);
				json.put("radius", radius + "");
				json.put("code", loctype + "");
				json.put("province",province);
				json.put("city", city);
				json.put("district",district);
				json.put("addr",addr);
				return json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Lists each installed package as appname, packagename, versionname and versioncode; a package
	 * whose JSON put throws is left out of the array.
	 */
	public static String getInstalledAppsJson(Context context){
		if (context == null) {
			return "";
		}
		JSONArray jsonArray = new JSONArray();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		PackageInfo packageInfo = null;
		for (int i = 0; i < installedPackages.size(); i++) {
			packageInfo = installedPackages.get(i);
			JSONObject json = new JSONObject();
			try {
				json.put("appname", packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
				json.put("packagename", packageInfo.packageName);
				json.put("versionname", packageInfo.versionName);
				json.put("versioncode", packageInfo.versionCode);
				jsonArray.put(json);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Removes every &, = and # from the serialized array, including ones inside app names and
		// version strings.
		return jsonArray.toString().replaceAll("&","").replaceAll("=","").replaceAll("#","");
	}

	public static void logDebug(String txt) {
	}

	public static void logWithTag(String tag, String msg) {
	}
}
