/*
 * Thread whose run method just calls finishCapture on the given activity.
 */
package com.prilalix.capture;

class CaptureThread extends Thread {
	final CaptureActivity activity;

	CaptureThread(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finishCapture();
	}
}
