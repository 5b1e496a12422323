/*
 * Keeps an append-only error log on disk and uploads it in batches. logError formats a record and
 * puts it on a shared queue; runLogWriter, which blocks in its loop and so needs its own thread,
 * drains the queue into the file with writeUTF. readPendingLogs moves the live log aside as an
 * upload file, reads its records back with readUTF, converts them to XML and posts them. It saves
 * the byte offset reached in preferences, so later calls resume after the records already
 * accepted. The static logWriter is shared, and both openLogFile and readPendingLogs replace it.
 */
package com.prilalix.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.prilalix.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class LogManager {

	/**
	 * Set by openLogFile and readPendingLogs from getLogDirectory. It ends with "/", so file names
	 * are appended directly.
	 */
	private static String logDir = "";
	private static String logFileName = "qdlog.txt";
	private static String backupFileName = "qdlog_bak.txt";
	private static String uploadFileName = "qdlog_upload.txt";
	/**
	 * runLogWriter writes each record as a 2-byte length followed by the string's bytes. This is
	 * why readers use readUTF and count 2 extra bytes per record.
	 */
	private static DataOutputStream logWriter = null;
	/**
	 * Checked only after the writer wakes from wait, so clearing it ends the loop only after the
	 * next enqueue.
	 */
	public static boolean running = true;
	/**
	 * Shared by callers of enqueue and the writer loop. Every access is synchronized on the queue
	 * itself, which is also the monitor used for wait and notify.
	 */
	private static Queue queue = new LinkedList();
	
	//debug调试
	public static void debug(String msg) {
	}
	// 读取SharedPreferences
	public static Integer getIntPref(Context context, String key, int def) {
		// All counters live in the private preferences file "qdlog_db". readPendingLogs keeps its
		// resume offset there under "lastSize".
		SharedPreferences sp = context.getSharedPreferences("qdlog_db",
				Context.MODE_PRIVATE);
		return sp.getInt(key, def);
	}

	// 设置shareperferences
	public static void setIntPref(Context context, String key, int val) {
		SharedPreferences sp = context.getSharedPreferences("qdlog_db",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(key, val);
		// commit writes synchronously, so the offset is saved before the next upload batch starts.
		ed.commit();
	}

	// 加入队列
	public static void enqueue(String data) {
		synchronized (queue) {
			queue.offer(data);
			// Wakes the writer thread if it is waiting in runLogWriter.
			queue.notify();
		}
	}
	// base64编码
	@SuppressLint("NewApi")
	public static String base64Encode(String raw) {
		// Encodes with the platform default charset, while base64Decode always decodes as UTF-8.
		// Base64.DEFAULT wraps its output with line breaks, which encodeLogText strips.
		return Base64.encodeToString(raw.getBytes(), Base64.DEFAULT);
	}
	//base64解码
	@SuppressLint("NewApi")
	public static String base64Decode(String raw) {
		try {
			// Any decoding failure returns an empty string instead of throwing.
			byte[] bytes = Base64.decode(raw.getBytes(), Base64.DEFAULT);
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * 获取日志路径
	 * @param context
	 * @return
	 */
	public static String getLogDirectory(Context context) {
		File rtnDir;
		// Uses <external storage>/Android/data/<package>/cache/ when external storage is mounted,
		// otherwise the app's internal cache directory. The directory is created if it is missing.
		if(Environment.getExternalStorageState().equals(     
			        android.os.Environment.MEDIA_MOUNTED))
			rtnDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                    + context.getPackageName() + "/cache/");
		else
			rtnDir = context.getCacheDir();
		if(!rtnDir.exists())
		{
			rtnDir.mkdirs();
		}
		return rtnDir.getAbsolutePath() + "/";
	}
	/**
	 * 打开日志文件
	 * @param context
	 */
	public static void openLogFile(Context context) {
		logDir = getLogDirectory(context);	
		// The file is opened only when external storage is mounted; otherwise logWriter keeps
		// whatever value it already had.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try
			{
				File path = new File(logDir);
				File file = new File(logDir + logFileName);
	
				if (!path.exists()) {
					Log.d("TestFile", "Create the path:" + logDir);
					path.mkdir();
				}
				if (!file.exists()) {
					Log.d("TestFile", "Create the file:" + logFileName);
					// 文件不存在，在同目录创建文件
					file.createNewFile();
				} else {
					long length = file.length();
					// 当文件大于5M时，只保留前2.5M之后的日志
					if (length > 1024 * 1024 * 5) {
						// The trim starts once the file exceeds 5 * 1024 * 1024 = 5,242,880 bytes.
						// byteTotal sums each record's string bytes without the 2-byte prefixes,
						// and a record is copied only after the total passes 1024 * 512 * 5 =
						// 2,621,440. The records dropped are therefore those at the start of the
						// file.
						long byteTotal = 0;
						File backUpFile = new File(logDir + backupFileName);
						DataInputStream iread = new DataInputStream(
								new FileInputStream(file));
						DataOutputStream backup = new DataOutputStream(
								new FileOutputStream(backUpFile, true));
						String line;
						while (true) {
							try {
								// The end of the file is signalled by EOFException, not by a null
								// return.
								line = iread.readUTF();
							} catch (EOFException eof) {
								// 已读到文件末尾
								break;
							}
							if (line != null) {
								byteTotal += line.getBytes().length;
								if (byteTotal > 1024 * 512 * 5) {
									backup.writeUTF(line);
								}
							}
							else
							{
								break;
							}
						}
						iread.close();
						backup.close();
						// The trimmed copy takes the log's place before the append stream below is
						// opened on it.
						file.delete();
						backUpFile.renameTo(file);
					}
				}
	
				// 日志文件流
				logWriter = new DataOutputStream(
						new FileOutputStream(file, true));
	
			}
			catch(Exception e)
			{
				Log.e("TestFile", "Error on writeFilToSD.");
			}
		} else {
			Log.d("TestFile", "SD card is not avaiable/writeable right now.");
		}
	}
	/**
	 * 运行日志线程
	 * @param context
	 */
	public static void runLogWriter(Context context) {
		// Blocks until running is false, so it must run on a dedicated thread. While a batch is
		// being written, enqueue calls wait for the queue monitor.
		openLogFile(context);
		while (running) {
			synchronized (queue) {
				debug("<<<queue.size()" + queue.size());
				String data;
				while ((data = (String) queue.poll()) != null) {
					try {
						debug("写入日志" + data);
						logWriter.writeUTF(data);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				debug(">>>>queue.size()" + queue.size());
				try {
					// Releases the queue monitor until enqueue notifies. Records offered during a
					// pass are written in that same pass, because poll runs until the queue is
					// empty.
					queue.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 将错误日志加入写入队列
	 * @param context
	 * @param userId
	 * @param deviceId
	 */
	public static void logError(String context, String userId, String deviceId) {
		// encodeLogText strips the context and Base64-encodes it before it is embedded, so it
		// cannot break the record's quoting.
		String encodedContext = encodeLogText(context);
		StringBuilder log = new StringBuilder();
		String timestamp = "timestamp:" + System.currentTimeMillis();
		// Keys are unquoted and values quoted; readPendingLogs parses this form with org.json. An
		// empty user or device id is replaced by the field name so no value is empty.
		log.append("{").append(timestamp).append(",type:err")
				.append(",context:\"" + encodedContext + "\"")
				.append(",user_id:\"" + ("".equals(userId) ? "user_id" : userId) + "\"")
				.append(",device_id:\"" + ("".equals(deviceId) ? "device_id" : deviceId) + "\"")
				.append("}");
		enqueue(log.toString());
	}
	/**
	 * 读取待上传日志并分批上传
	 * @param context
	 * @return
	 */
	public static List readPendingLogs(Context context) {
		debug("##############readFile");
		// lastSize is the byte offset in the upload file up to which the server has already
		// accepted records.
		int lastSize = getIntPref(context, "lastSize", 0);
		logDir = getLogDirectory(context);
		int currentSize = 0;
		int file_uploadSize = 0;
		List lstLogEntries = new ArrayList();
		File file = new File(logDir + logFileName);
		File file_upload = new File(logDir + uploadFileName);
		debug("file" + file);
		debug("file_upload_" + file_upload);
		debug("file_upload.exists()" + file_upload.exists());
		debug("lastSize" + lastSize);
		// A new upload file is made only when the previous one is gone, whether fully sent, empty
		// or removed after an error. Until then, new records go to the live log and the pending
		// file is retried from lastSize.
		if (!file_upload.exists()) {
			// 不存在就重命名并上传
			setIntPref(context, "lastSize", 0);
			// After the rename, the live log is recreated empty and logWriter is reopened on it,
			// so the writer thread appends to the new file.
			file.renameTo(file_upload);
			file.delete();
			try {
				file.createNewFile();
				logWriter = new DataOutputStream(
						new FileOutputStream(file, true));
				lastSize = 0;
			} catch (IOException e) {
				e.printStackTrace();
				lastSize = 0;
			}
		}
		file_uploadSize = (int) file_upload.length();
		debug("file_uploadSize:" + file_uploadSize);
		// An empty upload file is removed, the offset is reset, and an empty list is returned.
		if (file_uploadSize == 0) {
			file_upload.delete();
			setIntPref(context, "lastSize", 0);
			return lstLogEntries;
		}

		try {
			DataInputStream iread = new DataInputStream(new FileInputStream(
					file_upload));
			String record;

			// Skips the records already sent in earlier calls.
			iread.skip(lastSize);
			while ((record = iread.readUTF()) != null) {
				// 写入集合

				currentSize += record.getBytes().length + 2;
				lastSize += record.getBytes().length + 2;

				debug("currentSize:" + currentSize);
				debug("lastSize:" + lastSize);
				debug("已读长度" + lastSize);
				debug("读取内容" + record);

				JSONObject logEntry = new JSONObject(record);
				LogEntry log = new LogEntry();
				log.setTimestamp(logEntry.getString("timestamp"));
				log.setType(logEntry.getString("type"));
				// The stored context is Base64 produced by encodeLogText, so it is decoded back to
				// the stripped text here.
				log.setContext(base64Decode(logEntry.getString("context")));
				log.setUserId(logEntry.getString("user_id"));
				log.setDeviceId(logEntry.getString("device_id"));
				lstLogEntries.add(log);

				// 达到50k或读完时，上传并新建集合
				if (currentSize >= 50 * 1024 || lastSize == file_uploadSize) {
					// A batch is sent once it reaches 50*1024 = 51,200 bytes, or once the whole
					// file has been read.
					String strLog = toXmlLog(lstLogEntries); // 转换成xml格式
					lstLogEntries = new ArrayList();
					if (strLog == null) {
						// toXmlLog returns null for an empty list, in which case the batch is
						// skipped.
						continue;
					}
					String channel = AppUtils.getChannel(context);
					boolean isUploaded = uploadLog(
							"",
							buildUploadBody(strLog,
									AppUtils.getAppVersionName(context),
									channel));
					debug("请求状态" + isUploaded);
					// 上传不成功则跳出循环
					if (!isUploaded)
						break;
				
					// 写入配置文件
					setIntPref(context, "lastSize", lastSize);
					// Once the whole file has been sent, it is deleted and the offset reset, so
					// the next call rotates the live log again.
					if (lastSize >= file_uploadSize) {
						// 删除
						debug("删除");
						setIntPref(context, "lastSize", 0);
						file_upload.delete();
					}
					currentSize = 0;
				}
			}
			iread.close();
		} catch (Exception e) {
			// Any exception deletes the upload file, discarding its unsent records, and leaves the
			// saved offset unchanged.
			file_upload.delete();
			e.printStackTrace();
		}
		// Holds only the entries parsed since the last batch was sent; batches already uploaded
		// are not returned.
		return lstLogEntries;
	}
	/**
	 * 构建请求包
	 * @param logText
	 * @param version
	 * @param channel
	 * @return
	 */
	public static String buildUploadBody(String logText, String version,
			String channel) {
		// Only the log text is URL-encoded. mobileinfo and loc are sent empty, and phonetype and
		// phonesystemversion come from the first two elements of AppUtils.getDeviceModelInfo().
		return "log=" + URLEncoder.encode(logText) + "&mobileinfo=" + "&phonetype="
				+ AppUtils.getDeviceModelInfo()[0] + "&phonesystem="
				+ "android" + "&phonesystemversion="
				+ AppUtils.getDeviceModelInfo()[1] + "&appname=" + channel
				+ "&loc=" + "&version=" + version;
	}
	/**
	 * post请求
	 * @param title
	 * @param body
	 * @return
	 */
	public static boolean uploadLog(String title, String body) {
		try {
			URL url = new URL("https://logcenter.example/center/uplog.php");
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setConnectTimeout(6000);
			PrintWriter printWriter = new PrintWriter(conn.getOutputStream());
			debug("上传内容:" + body);
			printWriter.print(body);
			printWriter.flush();
			printWriter.close();
			// Success requires HTTP 200 and a body equal to "ok", ignoring case. Any other status,
			// body or exception returns false, which makes readPendingLogs stop and retry later
			// from the saved offset.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				debug("请求成功");
				InputStream inStream = conn.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
					outStream.write(buffer, 0, len);
				}
				byte[] data = outStream.toByteArray();// 网页的二进制数据
				String result = new String(data, "UTF-8");
				debug("返回数据:" + result);
				if ("ok".equalsIgnoreCase(result)) {
					return true;
				} else {

					return false;
				}
			} else {
				debug("请求失败");
				return false;
			}
		} catch (Exception e) {

		}
		return false;
	}
	/**
	 * xml log转换
	 */
	public static String toXmlLog(List logEntryList) {
		if (logEntryList == null || logEntryList.size() == 0) {
			return null;
		}
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer;
		try {
			serializer = XmlPullParserFactory.newInstance().newSerializer();
			serializer.setOutput(stringWriter);
			// Indented output puts each log element on its own line.
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.startDocument("utf-8", null);
			// The output is a loglist root with one empty log element per entry and each field as
			// an attribute, e.g. <log timestamp=... type="err" .../>.
			serializer.startTag("", "loglist");
			for (int i = 0; i < logEntryList.size(); i++) {
				LogEntry e = (LogEntry) logEntryList.get(i);
				serializer.startTag("", "log");
				serializer.attribute("", "timestamp", e.getTimestamp());
				serializer.attribute("", "type", e.getType());
				serializer.attribute("", "context", e.getContext());
				serializer.attribute("", "user_id", e.getUserId());
				serializer.attribute("", "device_id", e.getDeviceId());
				serializer.endTag("", "log");
			}
			serializer.endTag("", "loglist");
			serializer.endDocument();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
		} catch (IllegalStateException e3) {
			e3.printStackTrace();
		} catch (IOException e4) {
			e4.printStackTrace();
		} catch (Exception e5) {
			e5.printStackTrace();
		}
		debug(">>>" + stringWriter.toString());
		return stringWriter.toString();

	}
	/**
	 * 去掉换行、冒号、逗号和引号后进行base64编码
	 * @param raw
	 * @return
	 */
	public static String encodeLogText(String raw) {
		// Newlines become "|" and colons, commas and double quotes are removed before encoding.
		// For example, a:b,"c" followed by a newline and d becomes abc|d, so those characters are
		// gone after base64Decode.
		String encoded = raw.replace("\n", "|").replace(":", "")
				.replaceAll(",", "").replaceAll("\"", "");
		// Base64.DEFAULT inserts line breaks into long output; removing them keeps the encoded
		// value on one line inside the record.
		encoded = base64Encode(encoded).replace("\n", "");
		return encoded;
	}
}
