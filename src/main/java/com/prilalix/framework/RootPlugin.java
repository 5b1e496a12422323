/*
 * Bridges JavaScript calls from a Cordova web view to native Android features. execute picks a
 * branch by the action string. Most branches answer at once through the callback context. Contact
 * picking, capture and signing instead launch an activity, and onActivityResult answers later,
 * matched on request codes 1 to 4. The callbackContext field is overwritten on every execute call,
 * so a deferred result goes to whichever call arrived last. The capture branch must fill
 * subFrameIndexes before startCapture or startCaptureV2 read it.
 */
package com.prilalix.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.prilalix.api.RequestBuilder;
import com.prilalix.api.http.PostRequest;
import com.prilalix.cache.AppHelper;
import com.prilalix.capture.CaptureActivity;
import com.prilalix.capture.CaptureActivityV2;
import com.prilalix.capture.image.CameraUtils;
import com.prilalix.net.HttpHelper;
import com.prilalix.prieview.PrieviewActivity;
import com.prilalix.sign.FrameworkSignActivity;
import com.prilalix.util.AppUtils;
import com.prilalix.util.ReflectUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootPlugin extends CordovaPlugin {
	/**
	 * Replaced at the start of every execute call; onActivityResult, sendSuccess and sendError all
	 * reply through whatever context it holds at that moment.
	 */
	CallbackContext callbackContext;
	/**
	 * Sized from the "indexs" array of the latest capture call; if an element is not an int, the
	 * fill loop stops and the remaining slots stay 0.
	 */
	private int[] subFrameIndexes;
	private String captureFileName = "test.jpg";
	private AlertDialog.Builder dialogBuilder;
	Dialog dialog;
	/**
	 * Bound to the main looper, so messages posted to it run on the UI thread whichever thread
	 * posts them.
	 */
	public Handler mhandler =new UpdateHandler(this, Looper.getMainLooper());
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		if ("md5".equalsIgnoreCase(action)) {
			AppUtils.logDebug("md5" + args.toString());
			try {
				// A missing first argument gives null here; the exception that follows is caught
				// below and reported through error.
				JSONObject object = args.optJSONObject(0);

				String data = object.getString("data");
				String key = "MD5_SALT_PLACEHOLDER";
				// The fixed key is appended after the data, so the digest is taken over data
				// followed by key, e.g. "abc" plus the key, never the key first.
				String signData = data + key;
				MessageDigest digest = MessageDigest
						.getInstance("MD5");
				// getBytes() uses the platform default charset, so non-ASCII input is hashed in
				// that encoding.
				digest.update(signData.getBytes());
				byte[] digestBytes = digest.digest();
				// The 16-byte MD5 digest is turned into a hex string before it is returned under
				// "data".
				String hashString = AppUtils.bytesToHex(digestBytes);
				JSONObject result = new JSONObject();
				result.put("data", hashString);
				callbackContext.success(result);
			} catch (Exception e) {
				callbackContext.error(e.getMessage());
			}

			return true;
		} else if ("contact".equalsIgnoreCase(action)) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setData(Uri.parse("content://com.android.contacts/contacts"));
			// 以startActivityForResult的方式启动一个activity用来返回联系人信息
			cordova.startActivityForResult(this, intent, 1);
			return true;
		} else if ("loc".equalsIgnoreCase(action)) {
			String locjson = AppUtils.getLocationJson(cordova.getActivity());
			// A malformed location string throws JSONException out of execute instead of calling
			// error.
			JSONObject result = new JSONObject(locjson);
			callbackContext.success(result);
			return true;
		} else if ("exit".equalsIgnoreCase(action)) {
			AppUtils.logDebug("退出程序");

			try {
				// instance is a static field; if it or the manager is missing, the exception is
				// swallowed so the exit broadcast and finish still run.
				if (ShellActivity.instance.getNotificationManager() != null) {
					ShellActivity.instance.getNotificationManager().cancel(0);
				}
			} catch (Exception e) {
			}
			Intent exitIntent = new Intent();
			exitIntent.setAction("com.prilalix.xqd.intent.aciton.mpos.exit");
			// The same broadcast action is sent for logout below, but only exit also finishes the
			// activity.
			cordova.getActivity().sendBroadcast(exitIntent);
			cordova.getActivity().finish();
			return true;
		} else if ("logout".equalsIgnoreCase(action)) {
			AppUtils.logDebug("登出账号");
			Intent exitIntent = new Intent();
			exitIntent.setAction("com.prilalix.xqd.intent.aciton.mpos.exit");
			cordova.getActivity().sendBroadcast(exitIntent);
			return true;
		} else if ("unzip".equalsIgnoreCase(action)) {
			String zipName = ((JSONObject) args.get(0)).getString("src");
			String dest = ((JSONObject) args.get(0)).getString("dest");
			ZipInputStream zipIn = null;
			try {
				zipIn = new ZipInputStream(new FileInputStream(zipName));
				// 输入源zip路径
				ZipEntry entry;
				// Entries are streamed one at a time; directory entries are skipped because parent
				// folders are created from each file's path.
				while ((entry = zipIn.getNextEntry()) != null) {
					if (entry.isDirectory()) {
						// 目录，暂时不处理
					} else {
						// Backslash-separated entry names are converted so they still create
						// nested folders.
						String entryName = entry.getName().replace("\\",
								File.separator);
						// 跳过会解压到目标目录之外的条目
						File target = new File(dest, entryName);
						// For example, with dest "/data/x" the entry "../y.txt" resolves to
						// "/data/y.txt", which lacks the "/data/x/" prefix and is skipped; the
						// trailing separator also rejects a sibling such as "/data/xy".
						if (!target.getCanonicalPath().startsWith(
								new File(dest).getCanonicalPath() + File.separator)) {
							continue;
						}
						File dir = new File(dest);
						// Peels off one path segment per pass, e.g. "a/b/c.txt" creates dest/a and
						// then dest/a/b, leaving "c.txt" as the file name.
						while (entryName.indexOf(File.separator) >= 0) {
							dir = new File(dir, entryName.substring(0,
									entryName.indexOf(File.separator)));
							dir.mkdirs();
							entryName = entryName.substring(entryName
									.indexOf(File.separator) + 1);
						}
						File file = new File(dir, entryName);
						FileOutputStream fout = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int len = 0;
						// read returns -1 at the end of the current entry, not the end of the
						// archive.
						while ((len = zipIn.read(buffer)) != -1) {
							fout.write(buffer, 0, len);
						}
						fout.close();
					}
				}
				// Success carries no payload and is sent only after every entry; an exception part
				// way leaves the files already written in place.
				callbackContext.success();
			} catch (Exception e) {
				callbackContext.error(e.getMessage());
			} finally {
				if (zipIn != null) {
					try {
						zipIn.close();
					} catch (IOException e) {
					}
				}
			}
			return true;
		} else if ("deviceid".equalsIgnoreCase(action)) {
			try {
				JSONObject result = new JSONObject();
				result.put("deviceid",
						AppUtils.getDeviceId(cordova.getActivity()));
				callbackContext.success(result);
			} catch (Exception e) {
				callbackContext.error(e.getMessage());
			}
			return true;
		} else if ("shellVersion".equalsIgnoreCase(action)) {
			AppUtils.logDebug("shellVersion");
			callbackContext.success(AppUtils.getAppVersionName(
					cordova.getActivity()).toString());
			return true;
		} else if ("appVersion".equalsIgnoreCase(action)) {
			callbackContext.success(AppUtils.readWebVersion(
					cordova.getActivity(), "root").toString());
			return true;
		} else if ("capture".equalsIgnoreCase(action)) {
			AppUtils.logDebug("CAPTURE:capture");
			captureFileName = AppUtils.randomUuid() + ".jpg";
			JSONObject object = args.optJSONObject(0);
			AppUtils.logDebug("options" + object.toString());

			// getInt and getJSONArray throw when a key is missing, which ends execute before any
			// capture activity starts.
			int interval = object.getInt("i");
			JSONArray jsonArray = object.getJSONArray("indexs");

			// The full-storage toast is only a warning; capture still goes ahead.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)
					&& AppUtils.isExternalStorageFull()) {
				Toast.makeText(cordova.getActivity(), "SD卡已满", Toast.LENGTH_SHORT)
						.show();
			}
			try {
				subFrameIndexes = new int[jsonArray.length()];
				for (int i = 0; i < subFrameIndexes.length; i++) {
					subFrameIndexes[i] = jsonArray.getInt(i);
				}
			} catch (Exception e) {
			}
			// The legacy CaptureActivity is used below Gingerbread or when the release string
			// counts as legacy, otherwise V2. The two report back under request codes 2 and 4.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				startCapture(interval);
			}else {
				if(AppUtils.isLegacyVersion(Build.VERSION.RELEASE)) {
					startCapture(interval);
				} else {
					startCaptureV2(interval);
				}
			}
			
		} else if ("sign".equalsIgnoreCase(action)) {
			AppUtils.logDebug("签名");
			Intent intent = new Intent(cordova.getActivity(),
					FrameworkSignActivity.class);
			cordova.startActivityForResult(this, intent, 3);
			return true;
		} else if ("previewPic".equalsIgnoreCase(action)) {
			AppUtils.logDebug("预览图片");
			JSONObject object = args.optJSONObject(0);
			String url = object.getString("imgUrl");
			// The scheme may appear anywhere in the string. Otherwise execute returns false
			// without calling the callback, and Cordova reports an invalid action.
			if (url.indexOf("file://") == -1) {
				return false;
			}

			Intent intent = new Intent(cordova.getActivity(),
					PrieviewActivity.class);

			intent.putExtra("imgPath", url);
			// Started without a request code, so no result is ever delivered for this action.
			cordova.getActivity().startActivity(intent);

		} else if ("check_shell_version".equalsIgnoreCase(action)) {
			AppUtils.logDebug("checkframework");
			// While a download is running, check_status "1" is reported and no second check
			// starts.
			if(ShellActivity.instance.isDownloading()){
				Toast.makeText(cordova.getActivity(), "正在下载中", Toast.LENGTH_SHORT)
				.show();
				try {
					JSONObject result = new JSONObject();
					result.put("check_status", "1");
					sendSuccess(result);
				} catch (Exception e) {}

				return false;
			}
			// Nothing is sent here; the request runs asynchronously and execute falls through to
			// return true.
			checkFramework();
		} else if ("channels".equalsIgnoreCase(action)) {
			try {
				JSONObject result = new JSONObject();
				String jsonStr = AppUtils.getManifestMeta("channels",cordova.getActivity());
				// An empty preference means the terminal number has not been resolved yet; once a
				// value is stored, later calls skip the lookup.
				String terminalno = AppUtils.getStringPref(cordova.getActivity(), "terminalno", "");
				result.put("channels",jsonStr);
				if("".equals(terminalno)){
					try {
						// Looked up by class name at run time; if the class or method is missing,
						// the trace is printed and an empty string is stored, so the next call
						// tries again.
						Class<?>driverClass = Class.forName("com.prilalix.qdpayplugin.ui.view.QDDrveSo");
						Object driver=driverClass.newInstance();
						terminalno=(String)ReflectUtil.invokeMethod(driver, "getTerminalno", new Class<?>[]{String.class}, new Object[]{jsonStr});
					} catch (Exception e) {
						e.printStackTrace();
					}
					AppUtils.setStringPref(cordova.getActivity(), "terminalno", terminalno);	
				}
				result.put("terminalno",terminalno);
				callbackContext.success(result);
			} catch (Exception e) {
				callbackContext.error(e.getMessage());
			}
			return true;
		}else if ("showAppLog".equalsIgnoreCase(action)) {
			 return false;
		}else if ("reload".equalsIgnoreCase(action)) {
			 webView.reload();
			 return true;
		}else if ("cache_data".equalsIgnoreCase(action)) {	
			String dataKey = ((JSONObject) args.get(0)).getString("name");
			// Returns whatever AppHelper has cached under the given name.
			callbackContext.success(AppHelper.getCacheJson(cordova.getActivity(), dataKey));
			return false;
		}else if ("clear_cache_data".equalsIgnoreCase(action)) {	
			String dataKey = ((JSONObject) args.get(0)).getString("name");
			// Clearing "menu", for example, empties "menu" and resets "menu_version" to 0.
			AppUtils.setStringPref(cordova.getActivity(), dataKey, "");
			AppUtils.setIntPref(cordova.getActivity(), dataKey+"_version", 0);
			callbackContext.success();
			return false;
		}else if ("fileBackup".equalsIgnoreCase(action)) {	
			String filePath = ((JSONObject) args.get(0)).getString("filePath");
			callbackContext.success(filePath);
			return false;
		}else if ("deleteBackupFile".equalsIgnoreCase(action)) {	
			callbackContext.success();
			return false;
		}else if ("installapp".equalsIgnoreCase(action)) {	
			String installapp=AppUtils.getStringPref(cordova.getActivity(), "installapp", "");
			callbackContext.success(installapp);
			return true;
		}else if ("nettype".equalsIgnoreCase(action)) {
			String netName=AppUtils.getNetworkType(cordova.getActivity());
			callbackContext.success(netName);
			return true;
		}
		else if ("setUserInfo".equalsIgnoreCase(action)) {
			JSONObject params = args.optJSONObject(0);
			// Only when userId is present are the preference stored and success sent; otherwise no
			// reply is made.
			if(params.has("userId"))
			{
				String userId=params.getString("userId");
				AppUtils.setStringPref(cordova.getActivity(), "userId", userId);
				callbackContext.success();
			}
			return true;
		}
		else {
			callbackContext.error("操作未知");
			return false;
		}
		// Reached by the capture, previewPic and check_shell_version branches.
		return true;
	}
	/**
	 * Launches the legacy capture screen with fixed frame sizes; the image bytes come back in
	 * extras under request code 2.
	 */
	public void startCapture(int interval) {
		Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);
		intent.putExtra("capture_mode", "normal");
		intent.putExtra("capture_interval", interval);
		intent.putExtra("main_width", 400);// 400
		intent.putExtra("main_height", 300);// 300
		intent.putExtra("sub_width", 400);// 400
		intent.putExtra("sub_height", 200);// 200
		// Reads the array parsed in execute, so it must run after that step.
		intent.putExtra("sub_frame_index", subFrameIndexes);
		intent.putExtra("cut_window_width", 250);// 250
		intent.putExtra("cut_window_height", 200);// 200
		cordova.startActivityForResult(this, intent, 2);
	}
	/**
	 * Same extras as startCapture, but the result arrives under request code 4 as file paths
	 * instead of bytes.
	 */
	public void startCaptureV2(int interval) {
		Intent intent = new Intent(cordova.getActivity(), CaptureActivityV2.class);
		intent.putExtra("capture_mode", "normal");
		intent.putExtra("capture_interval", interval);
		intent.putExtra("main_width", 400);// 400
		intent.putExtra("main_height", 300);// 300
		intent.putExtra("sub_width", 400);// 400
		intent.putExtra("sub_height", 200);// 200
		intent.putExtra("sub_frame_index", subFrameIndexes);
		intent.putExtra("cut_window_width", 250);// 250
		intent.putExtra("cut_window_height", 200);// 200
		cordova.startActivityForResult(this, intent, 4);
	}
	
	/**
	 * For example, (0, "取消") gives {"_code":0,"_message":"取消"}; put cannot fail for a non-null key
	 * with an int or String value.
	 */
	private JSONObject buildResult(int code, String message) {
		JSONObject result = new JSONObject();
		try {
			result.put("_code", code);
			result.put("_message", message);
		} catch (JSONException e) {

		}
		return result;
	}

	/**
	 * 成功返回数据通知客户端
	 * 
	 * @param jsonInfo
	 */
	public void sendSuccess(JSONObject jsonInfo) {
		callbackContext.success(jsonInfo);
	}

	/**
	 * 错误返回数据通知客户端
	 * 
	 * @param jsonInfo
	 */
	public void sendError(JSONObject jsonInfo) {
		callbackContext.error(jsonInfo);
	}
	/**
	 * Returns null when there is no intent, no URI or no readable contact row, and an empty list
	 * when the contact id is empty. Otherwise it queries the phone table filtered by that
	 * CONTACT_ID and collects every non-empty number.
	 */
	public List readContactPhones(Intent data) {
		if (data == null) {
			return null;
		}
		Uri contactData = data.getData();
		if (contactData == null) {
			return null;
		}
		List phones = null;
		Cursor cursor = cordova.getActivity().getContentResolver()
				.query(contactData, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			phones = new ArrayList();
			String contactid = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			if ("".equals(contactid)) {
				return phones;
			}

			Cursor phoneCursor = cordova.getActivity()
					.getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
							new String[] { contactid }, null);
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(phoneCursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				if (phoneNumber != null && !"".equals(phoneNumber)) {
					phones.add(phoneNumber);
				}

			}

			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return phones;
	}
	/**
	 * Builds the request from the channel, shell version, web version, device id and the second
	 * element of the model info. It posts the request as the form field "req" and lets
	 * UpdateCheckListener, which holds this plugin, handle the reply.
	 */
	private void checkFramework() {
		AppUtils.logDebug("doNetCheckFramework");
		String jsonStr = RequestBuilder.buildCheckShellVersionJson(
				cordova.getActivity(), AppUtils.getChannel(cordova.getActivity()),
				AppUtils.getAppVersionName(cordova.getActivity()),
				AppUtils.readWebVersion(cordova.getActivity(), "root"),
				AppUtils.getDeviceId(cordova.getActivity()),
				AppUtils.getDeviceModelInfo()[1]);	
		PostRequest request = new PostRequest(cordova.getActivity());
		request.setUrl("https://update.shellhost.example/entry.php");
		request.addParam("req", jsonStr);
		AppUtils.logDebug("jsonStr:"+jsonStr);
		HttpHelper.getInstance().sendAsync(request,
				new UpdateCheckListener(this));
	}
	/**
	 * Used only when a contact has more than one number; the first item is preselected and the
	 * listener receives the same items array, so it can map a choice back by index.
	 */
	private void showPhoneChooser(List phones) {
		if (phones != null) {
			String[] items = (String[]) phones
					.toArray(new String[phones.size()]);
			dialogBuilder = new AlertDialog.Builder(cordova.getActivity());
			dialogBuilder.setTitle("请选择电话号码");
			dialogBuilder.setSingleChoiceItems(items, 0 /* default checked */,
					new PhoneNumberClickListener(this, items));
			dialogBuilder.create();
			dialog = dialogBuilder.show();
		}
	}
	/**
	 * RESULT_OK branches by request code; a cancel is answered as success with _code 0 rather than
	 * as an error, and any other result code as an error with _code -1.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		/** 处理调用摄像头返回的图片数据 */

		// 根据返回码分别进行操作
		JSONObject result = null;
		try {
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 1) {
					// 处理通讯录返回的数据
					result = new JSONObject();
					List phones = readContactPhones(intent);
					AppUtils.logDebug("phoneNumber:" + (phones != null ? phones.size() : 0));
					String phoneNumber = "";
					// With several numbers no reply is sent yet; with none or one, success carries
					// that number or an empty string.
					if (phones != null && phones.size() > 1) {

						showPhoneChooser(phones);
					} else {
						phoneNumber = (phones != null && phones.size() == 1) ? (String) phones
								.get(0) : "";
						result.put("phoneNumber", phoneNumber);
						result.put("_message", "成功");
						callbackContext.success(result);
					}
				} else if (requestCode == 2) {
					// 处理拍照返回数据
					AppUtils.logDebug("拍照回调");

					byte[] base64PhotoByts = intent
							.getByteArrayExtra("uploadImgdata");
					byte[] previewPhotoByts = intent
							.getByteArrayExtra("previewImgdata");
					// Without upload bytes it returns without calling the callback.
					if (base64PhotoByts == null || base64PhotoByts.length <= 0) {
						return;
					}
					String fileName = AppUtils.randomUuid() + ".qdimg";
					String cacheDirPath = CameraUtils.getInternalImageCachePath(cordova
							.getActivity());
					String previewFileFullPath=cacheDirPath+"/"+AppUtils.randomUuid() + ".jpg";
					int process_x = intent.getIntExtra("process_x", 0);
					int process_y = intent.getIntExtra("process_y", 0);
					int process_w = intent.getIntExtra("process_w", 0);
					int process_h = intent.getIntExtra("process_h", 0);
					int imgSize = base64PhotoByts.length;
					// 保存base64照片
					File file = new File(cacheDirPath, fileName);
					file.getParentFile().mkdirs();
					if (file.exists()) {
						file.delete();
					}
					try {
						File imageFile = new File(
								cacheDirPath,
								fileName);
						OutputStream outStream = new FileOutputStream(imageFile);
						DataOutputStream dos = new DataOutputStream(outStream);
						// File layout: the 10-byte ASCII marker, a 4-byte big-endian length, then
						// the payload, so a 1000-byte payload gives a 1014-byte file.
						dos.write("QDIMG_DATA".getBytes());
						dos.writeInt(base64PhotoByts.length);
						dos.write(base64PhotoByts);
						outStream.close();
						dos.close();

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					//保存原图片
					FileOutputStream fos;
					try {
						if(previewPhotoByts!=null&&previewPhotoByts.length>0) {
						fos = new FileOutputStream(previewFileFullPath);
						fos.write(previewPhotoByts);
						fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					JSONArray fullPath = new JSONArray();
					fullPath.put(cacheDirPath + "/" + fileName);
					// The preview path is listed even when no preview bytes came back and nothing
					// was written there.
					fullPath.put(previewFileFullPath);
					result = new JSONObject();
					result.put("WIDTH", process_w);
					result.put("HEIGHT", process_h);
					result.put("X", process_x);
					result.put("Y", process_y);
					result.put("IMGFORMAT", "jpg");
					// SIZE counts only the payload bytes, not the marker and length header.
					result.put("SIZE", imgSize);
					result.put("fullPath", fullPath);
					callbackContext.success(result);
				}  else if (requestCode == 4) {
					String previewPath=intent.getStringExtra("preview_path");
					 String uploadPath=intent.getStringExtra("upload_path");
					 
					 JSONArray fullPath = new JSONArray();
					 fullPath.put(uploadPath);
					 fullPath.put(previewPath);
					 result = new JSONObject();
						// The V2 screen returns no geometry, so fixed 300x400 at the origin and
						// SIZE 0 are reported.
						result.put("WIDTH", 300);
						result.put("HEIGHT", 400);
						result.put("X", 0);
						result.put("Y", 0);
						result.put("IMGFORMAT", "jpg");
						result.put("SIZE", 0);
						result.put("fullPath", fullPath);
						callbackContext.success(result);
				} else if (requestCode == 3) {
					// 处理签名返回数据
					AppUtils.logDebug("签名回调");
					result = new JSONObject();
					result.put("_code", 1);
					result.put("_message", "成功");
					result.put("usersignature",
							intent.getStringExtra("usersignature"));
					// The "baseimg" extra is returned to the page as "base64img".
					result.put("base64img", intent.getStringExtra("baseimg"));
					callbackContext.success(result);
				} 
			} else if (resultCode == Activity.RESULT_CANCELED) {
				AppUtils.logDebug("拍照取消");
				callbackContext.success(buildResult(0, "取消"));
			} else {
				sendError(buildResult(-1, "失败"));
			}
		} catch (JSONException e) {
			// A JSON failure in any branch is reported as _code -1 with the exception text.
			sendError(buildResult(-1, e.toString()));
		}
	}

}
