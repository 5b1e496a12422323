/*
 * Copies the pad's stroke callbacks into the activity's pointList: each point as an int x,y pair
 * and each stroke end as the marker -1, 0.
 */
package com.prilalix.sign;

class PadTouchListener implements StrokeListener {

	final FrameworkSignActivity activity;

	PadTouchListener(FrameworkSignActivity activity) {
		this.activity = activity;
	}

	public void onStrokePoint(float lastX, float lastY) {

		activity.pointList.add((int) lastX);
		activity.pointList.add((int) lastY);
	}

	public void onStrokeEnd() {
		activity.pointList.add(-1);
		activity.pointList.add(0);
	}

}
