/*
 * Serves named JSON caches kept as string preferences, with descriptors read from an XML resource.
 * A missing entry is fetched over HTTP from the descriptor's URL. A static table records each
 * name's request state (0 in flight, 1 succeeded, -101 failed or unknown), so concurrent readers
 * can wait for a running fetch. syncCacheVersions asks a fixed endpoint for current versions,
 * clears stale entries and starts one CacheUpdateThread per entry to refetch it.
 */
package com.prilalix.cache;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.prilalix.api.http.JsonResponse;
import com.prilalix.api.http.PostRequest;
import com.prilalix.framework.XmlIds;
import com.prilalix.net.HttpHelper;
import com.prilalix.net.Response;
import com.prilalix.util.AppUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppHelper {
	Context context;

	public AppHelper(Context context) {
		this.context = context;
	}

	/**
	 * Each item start tag becomes a CacheItem built from its type, req and url attributes; an
	 * absent attribute yields null. A parse error is printed, and the items read so far are still
	 * returned.
	 */
	public static List loadCacheList(Context context) {
		List cacheList = new ArrayList();
		XmlResourceParser xpp = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp = context.getResources().getXml(
					XmlIds.cache_list);

			// Only start tags are examined.
			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp
					.next()) {
				if (eventType != XmlPullParser.START_DOCUMENT && eventType != XmlPullParser.END_DOCUMENT && eventType == XmlPullParser.START_TAG) {
					String eventName = xpp.getName();
					if (eventName.equals("item")) {
						CacheItem cacheItem = new CacheItem();
						cacheItem.setType(xpp.getAttributeValue(null, "type"));
						cacheItem.setReq(xpp.getAttributeValue(null, "req"));
						cacheItem.setUrl(xpp.getAttributeValue(null, "url"));
						cacheList.add(cacheItem);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (xpp != null) {
				xpp.close();
			}
		}

		return cacheList;
	}

	/**
	 * Returns {"result": data, "_code": code}. Cached data returns at once with code 1. On a miss,
	 * the method waits for any running fetch, rereads after a success, and otherwise fetches
	 * through the first descriptor of that type. That gives code 1 on success or -101 on failure;
	 * if no descriptor matches, the result is "" with code 1.
	 */
	public static JSONObject getCacheJson(Context context, String cacheType) {
		String strData = "";
		int code = 1;
		JSONObject result = new JSONObject();
		strData = AppUtils.getStringPref(context, cacheType, "");
		// -101 is the default when no request has ever been recorded for this name.
		int requestStateCode = -101;
		if (requestStatus.get(cacheType) != null) {
			requestStateCode = ((Integer) requestStatus.get(cacheType))
					.intValue();
		}
		// The loop below polls once a second with no limit for as long as another thread's fetch
		// is still marked 0.
		if ("".equals(strData)) {
			// 等待正在进行的请求结束
			while (requestStateCode == 0) {
				try {
					Thread.sleep(1000L);
					requestStateCode = (requestStatus.get(cacheType) != null ? ((Integer) requestStatus
							.get(cacheType)).intValue()
							: -101);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}

			if (requestStateCode == 1) {
				strData = AppUtils.getStringPref(context, cacheType, "");
			}

			if ("".equals(strData)) {
				Iterator iterator = AppHelper.loadCacheList(context).iterator();

				while (iterator.hasNext()) {
					CacheItem cacheItem = (CacheItem) iterator.next();
					if (cacheItem.getType().equals(cacheType)) {
						JSONObject retJson = AppHelper.requestCacheData(
								context, cacheItem.getReq(), cacheItem.getUrl(),
								cacheItem.getType());
						int newCode = -101;
						// requestCacheData has just recorded 1 or -101 for this name, so this test
						// is true only for a successful fetch.
						if (requestStatus == null
								|| ((Integer) requestStatus.get(cacheType))
										.intValue() != -101) {
							if (retJson != null && !"".equals(retJson)) {
								AppUtils.setStringPref(context,
										cacheItem.getType(), retJson.toString());
								// A fetch on a miss always records version 1; syncCacheVersions
								// compares that value against the server's version later.
								AppUtils.setIntPref(context,
										cacheItem.getType() + "_version", 1);
							}
							newCode = 1;
						}

						strData = AppUtils.getStringPref(context, cacheType,
								"");
						code = newCode;
						break;
					}
				}
			}
		}
		try {
			result.put("result", strData);
			result.put("_code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Marks the name 0 before the blocking send, then 1 with the response JSON when the code is 0,
	 * or -101 with a null result otherwise. A code-0 response is cast to JsonResponse.
	 */
	public static JSONObject requestCacheData(Context context,
			String reqJsonData, String url, String cacheName) {
		requestStatus.put(cacheName, Integer.valueOf(0));
		PostRequest request = new PostRequest(context);
		request.setUrl(url);
		request.addParam("req", reqJsonData);
		Response response = HttpHelper.getInstance().send(request);
		JSONObject result = null;
		if (response.getCode() == 0) {
			requestStatus.put(cacheName, Integer.valueOf(1));
			result = ((JsonResponse) response).getJson();
		} else {
			requestStatus.put(cacheName, Integer.valueOf(-101));
		}

		return result;
	}

	/**
	 * A Hashtable is shared by all threads using this class; its single get and put calls are
	 * synchronized, but a read followed by a put is not atomic.
	 */
	private static Hashtable requestStatus = new Hashtable();

	/**
	 * Sends every descriptor type joined with "|", for example "a|b|" for types a and b. On
	 * rescode "1" it parses res_list as a JSON array and refetches each listed entry whose stored
	 * version is lower or whose data is empty.
	 */
	public void syncCacheVersions() {
		List cacheList = AppHelper.loadCacheList(this.context);
		if (cacheList.size() >= 1) {
			JSONObject reqJson = new JSONObject();
			StringBuffer cacheNameList = new StringBuffer();

			try {
				Iterator iterator = cacheList.iterator();

				while (iterator.hasNext()) {
					CacheItem cacheItem = (CacheItem) iterator.next();
					cacheNameList.append(cacheItem.getType() + "|");
				}

				reqJson.put("schema", "personal");
				reqJson.put("type", "检查缓存数据同步接口");
				reqJson.put("@appid", AppUtils.getManifestMeta(
						"channels", this.context));
				reqJson.put("@cache_names", cacheNameList);
				reqJson.put("@rescode", "?");
				reqJson.put("@resmsg", "?");
				reqJson.put("@res_list", "@@1");
				AppUtils.logDebug("请求数据" + reqJson.toString());
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			// The check runs synchronously and is tracked under the name "checkCacheVersion" in
			// requestStatus.
			JSONObject resultJson = AppHelper.requestCacheData(this.context,
					reqJson.toString(),
					"https://poscenter.example/center/api/entry.php",
					"checkCacheVersion");
			if (!"".equals(resultJson) && resultJson != null) {
				try {
					boolean hasRescode = resultJson.has("rescode");
					if (hasRescode && "1".equals(resultJson.getString("rescode"))) {
						AppUtils.logDebug("resultJson.getString:"
								+ resultJson.toString());
						String resListStr = resultJson.getString("res_list");
						JSONArray resList = new JSONArray(resListStr);

						for (int i = 0; i < resList.length(); ++i) {
							JSONObject item = resList.getJSONObject(i);
							String versionKey = item.getString("name")
									+ "_version";
							AppUtils.logDebug("name_version" + versionKey);
							// Worked case: stored version 2 with server version 3 triggers an
							// update; stored 3 with server 3 and non-empty data does not.
							if (AppUtils.getIntPref(this.context,
									versionKey, 0).intValue() < item
									.getInt("version")
									|| "".equals(AppUtils.getStringPref(
											this.context,
											item.getString("name"), ""))) {
								AppUtils.logDebug("需要更新");
								Iterator iterator = cacheList.iterator();

								// 只更新第一个名称相同的缓存项
								while (iterator.hasNext()) {
									CacheItem cacheItem = (CacheItem) iterator.next();
									if (item.getString("name")
											.equalsIgnoreCase(cacheItem.getType())) {
										// Clearing first means that a concurrent getCacheJson sees
										// a miss, and once the thread marks the fetch as 0 that
										// reader waits for its result.
										AppUtils.setStringPref(this.context,
												cacheItem.getType(), "");
										AppUtils.setIntPref(this.context,
												cacheItem.getType() + "_version", 0);
										this.startUpdateThread(cacheItem,
												item.getInt("version"));
										break;
									}
								}
							} else {
								AppUtils.logDebug("不需要更新");
							}
						}
					}
				} catch (Throwable ex) {
					// Any parse error ends the loop; update threads already started keep running.
					ex.printStackTrace();
				}

				AppUtils.logDebug("resultJson" + resultJson.toString());
			} else {
				AppUtils.logDebug("请求失败");
			}

		}
	}

	/**
	 * Each call starts a new thread; there is no limit on how many run at once.
	 */
	public void startUpdateThread(CacheItem cacheItem, int version) {
		(new CacheUpdateThread(this, cacheItem, version)).start();
	}

}
