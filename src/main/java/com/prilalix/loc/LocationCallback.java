/*
 * Receives location fixes from the client that QDlocation starts and stores each non-null fix on
 * that owner. Each fix is logged as a text report, and the report is saved as a string preference.
 * For the types counted as success, it records the current time and stops the client through the
 * owner. The first handler, if any, gets message 0 on every non-null fix and message 1 on a
 * successful one.
 */
package com.prilalix.loc;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.prilalix.framework.StringIds;
import com.prilalix.util.AppUtils;
import com.prilalix.util.PrefsWriter;

class LocationCallback implements BDLocationListener {
	/**
	 * Shared with QDlocation: this callback writes its bdlocation field and calls its
	 * stopBaiduLocation.
	 */
	final QDlocation owner;
	/**
	 * Comes from the startBaiduLocation varargs and may be empty, so each send checks the length
	 * first; only index 0 is used.
	 */
	final Handler[] handlers;
	final Context context;

	LocationCallback(QDlocation qdlocation, Handler[] handlerArray,
			Context appContext) {
		super();
		owner = qdlocation;
		handlers = handlerArray;
		context = appContext;
	}

	@Override
	public void onReceiveLocation(BDLocation bdlocation) {
		AppUtils.logWithTag("haha", "*******BaiduLocationApiDem location="
				+ bdlocation);
		// A null fix is only logged; nothing is stored, sent or saved.
		if (bdlocation != null) {
			if (handlers.length > 0) {
				handlers[0].sendEmptyMessage(0);
			}
			// Stored before the success check, so getBDLocation can return a fix whose type is a
			// failure code.
			owner.bdlocation = bdlocation;
			int locType = bdlocation.getLocType();
			StringBuffer stringbuffer = new StringBuffer(256);
			stringbuffer.append("time : ");
			stringbuffer.append(bdlocation.getTime());
			stringbuffer.append("\nerror code : ");
			stringbuffer.append(bdlocation.getLocType());
			stringbuffer.append("\nlatitude : ");
			stringbuffer.append(bdlocation.getLatitude());
			stringbuffer.append("\nlontitude : ");
			stringbuffer.append(bdlocation.getLongitude());
			stringbuffer.append("\nradius : ");
			stringbuffer.append(bdlocation.getRadius());
			// Only the GPS and network types add address details; the listed numeric codes add a
			// fixed description, and any other type adds none.
			if (bdlocation.getLocType() == BDLocation.TypeGpsLocation) {
				stringbuffer.append("\nspeed : ");
				stringbuffer.append(bdlocation.getSpeed());
				stringbuffer.append("\nsatellite : ");
				stringbuffer.append(bdlocation.getSatelliteNumber());
				stringbuffer.append("\nheight : ");
				stringbuffer.append(bdlocation.getAltitude());
				stringbuffer.append("\ndirection : ");
				stringbuffer.append(bdlocation.getDirection());
				stringbuffer.append("\naddr : ");
				stringbuffer.append(bdlocation.getAddrStr());
				stringbuffer.append("\ndescribe : ");
				stringbuffer.append("gps\u5B9A\u4F4D\u6210\u529F");
			} else if (bdlocation.getLocType() == BDLocation.TypeNetWorkLocation) {
				stringbuffer.append("\naddr : ");
				stringbuffer.append(bdlocation.getAddrStr());
				stringbuffer.append("\noperationers : ");
				stringbuffer.append(bdlocation.getOperators());
				stringbuffer.append("\ndescribe : ");
				stringbuffer.append("\u7F51\u7EDC\u5B9A\u4F4D\u6210\u529F");
			} else if (bdlocation.getLocType() == 66) {
				stringbuffer.append("\ndescribe : ");
				stringbuffer
						.append("\u79BB\u7EBF\u5B9A\u4F4D\u6210\u529F\uFF0C\u79BB\u7EBF\u5B9A\u4F4D\u7ED3\u679C\u4E5F\u662F\u6709\u6548\u7684");
			} else if (bdlocation.getLocType() == 167) {
				stringbuffer.append("\ndescribe : ");
				stringbuffer
						.append("\u670D\u52A1\u7AEF\u7F51\u7EDC\u5B9A\u4F4D\u5931\u8D25\uFF0C\u53EF\u4EE5\u53CD\u9988IMEI\u53F7\u548C\u5927\u4F53\u5B9A\u4F4D\u65F6\u95F4\u5230loc-bugs@baidu.com\uFF0C\u4F1A\u6709\u4EBA\u8FFD\u67E5\u539F\u56E0");
			} else if (bdlocation.getLocType() == 63) {
				stringbuffer.append("\ndescribe : ");
				stringbuffer
						.append("\u7F51\u7EDC\u4E0D\u540C\u5BFC\u81F4\u5B9A\u4F4D\u5931\u8D25\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC\u662F\u5426\u901A\u7545");
			} else if (bdlocation.getLocType() == 62) {
				stringbuffer.append("\ndescribe : ");
				stringbuffer
						.append("\u65E0\u6CD5\u83B7\u53D6\u6709\u6548\u5B9A\u4F4D\u4F9D\u636E\u5BFC\u81F4\u5B9A\u4F4D\u5931\u8D25\uFF0C\u4E00\u822C\u662F\u7531\u4E8E\u624B\u673A\u7684\u539F\u56E0\uFF0C\u5904\u4E8E\u98DE\u884C\u6A21\u5F0F\u4E0B\u4E00\u822C\u4F1A\u9020\u6210\u8FD9\u79CD\u7ED3\u679C\uFF0C\u53EF\u4EE5\u8BD5\u7740\u91CD\u542F\u624B\u673A");
			}
			stringbuffer.append("\nlocationdescribe : ");
			AppUtils.logWithTag("haha", "*******BaiduLocationApiDem"
					+ stringbuffer.toString());
			// Overwritten on every callback, so the preference holds the latest report, whether
			// the fix succeeded or not.
			PrefsWriter.saveStringPref(context, "1234",
					stringbuffer.toString());
			// 65 and 66 count as success along with GPS and network; any other type leaves the
			// client running, so it keeps reporting at the 1000 ms scan span.
			if (locType == BDLocation.TypeGpsLocation || locType == 65 || locType == 66 || locType == BDLocation.TypeNetWorkLocation) {
				if (handlers.length > 0) {
					handlers[0].sendEmptyMessage(1);
				}
				PrefsWriter.saveLongPref(context,
						context.getString(StringIds.location_lastest_time),
						System.currentTimeMillis());
				// Stopping nulls the owner's client, so the next startBaiduLocation builds a new
				// one.
				owner.stopBaiduLocation();
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation bdlocation) {
	}
}
