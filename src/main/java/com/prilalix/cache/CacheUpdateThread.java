/*
 * Refetches one cache entry in the background using its request body against a fixed endpoint, not
 * the item's own URL. On a non-null result it stores the JSON and the given version, so
 * getCacheJson and syncCacheVersions see the new entry.
 */
package com.prilalix.cache;

import com.prilalix.util.AppUtils;

import org.json.JSONObject;

class CacheUpdateThread extends Thread {
	final CacheItem item;
	final int version;
	final AppHelper manager;

	CacheUpdateThread(AppHelper manager, CacheItem item, int version) {
		super();
		this.manager = manager;
		this.item = item;
		this.version = version;
	}

	@Override
	public void run() {
		JSONObject resultJson = AppHelper.requestCacheData(manager.context,
				this.item.getReq(),
				"https://poscenter.example/center/api/entry.php",
				this.item.getType());
		if (resultJson != null && !"".equals(resultJson)) {
			AppUtils.setStringPref(manager.context, this.item.getType(),
					resultJson.toString());
			AppUtils.setIntPref(manager.context, this.item.getType() + "_version",
					this.version);
		}

	}
}
