/*
 * Sensor listener that classifies the first two event values, truncated to int, into a Direction
 * stored in the activity's baseOrientation. Readings whose y truncates to 0 leave the value
 * unchanged.
 */
package com.prilalix.capture;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class OrientationListener implements SensorEventListener {
	final CaptureActivity activity;

	OrientationListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int x = (int) event.values[0];
		int y = (int) event.values[1];
		if (y != 0) {

			// Truncating division: x=3, y=2 gives 1, so it counts as upper or lower.
			if (x / y >= -1 && x / y <= 1) {
				if (y > 0) {
					activity.baseOrientation = Direction.UPPER;
				} else {
					activity.baseOrientation = Direction.LOWER;
				}
			} else {
				if (x > 0) {
					activity.baseOrientation = Direction.RIGHT;
				} else {
					activity.baseOrientation = Direction.LEFT;
				}
			}
		}
	}
}
