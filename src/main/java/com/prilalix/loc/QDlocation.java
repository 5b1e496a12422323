/*
 * Keeps one lazily created shared instance that starts and stops a location client and holds the
 * last fix its listener delivered. startBaiduLocation configures the client and registers a
 * LocationCallback, which stores fixes here and calls stopBaiduLocation on success.
 */
package com.prilalix.loc;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prilalix.util.AppUtils;

/**
 * 百度地图定位
 */
public class QDlocation {

	public static QDlocation instance;

	public static QDlocation getInstance() {
		if (instance == null) {
			instance = new QDlocation();
		}
		return instance;
	}

	/**
	 * 定位SDK的核心类
	 */
	private LocationClient mLocationClient = null;

	/**
	 * 定位结果反馈类
	 */
	BDLocation bdlocation = null;

	public BDLocation getBDLocation() {
		return bdlocation;
	}

	public LocationClient getLocationClient() {
		return mLocationClient;
	}

	public void startBaiduLocation(final Context context,
			final Handler... handlers) {
		AppUtils.logDebug("*******startBaiduLocation");
		AppUtils.logWithTag("haha", "*******startBaiduLocation");

		// A running client is reused as it is, so handlers passed to a later call are ignored
		// until it stops.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			AppUtils.logDebug("*******mLocationClient" + mLocationClient);
		} else {
			mLocationClient = new LocationClient(context); // 声明LocationClient类
			// 设置定位参数
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setProdName("qd");
			option.setScanSpan(1000);
			option.setNeedDeviceDirect(false);
			option.setIsNeedAddress(true);
			option.setTimeOut(600000);
			mLocationClient.setLocOption(option);
			// 注册定位监听
			mLocationClient.registerLocationListener(new LocationCallback(this,
					handlers, context));
			mLocationClient.start();
			// The five-minute timeout starts only while no fix has ever been stored; bdlocation is
			// never cleared, so later starts get no timeout.
			if (bdlocation == null) {
				// 超时后停止定位
				new LocationTimeoutThread(this).start();
			}
		}
	}

	public void stopBaiduLocation() {
		AppUtils.logDebug("*******stopBaiduLocation");
		if (mLocationClient != null) {
			try {
				mLocationClient.stop();
				// A null client makes the next start build a new one and tells a waiting timeout
				// thread its client is no longer current.
				mLocationClient = null;
			} catch (Exception e) {
			}
		}
	}
}
