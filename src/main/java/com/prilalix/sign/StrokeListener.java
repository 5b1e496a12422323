/*
 * Callbacks from the signature pad for each drawn point and each stroke end.
 */
package com.prilalix.sign;

public abstract interface StrokeListener {
	public abstract void onStrokePoint(float lastX, float lastY);

	public abstract void onStrokeEnd();
}
