/*
 * Waits up to two seconds on the activity's lock, then, unless autofocus has already finished,
 * starts it and reports success directly; the done flag is cleared afterwards.
 */
package com.prilalix.capture;

class AutoFocusTask implements Runnable {
	final CaptureActivity activity;

	AutoFocusTask(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		synchronized (activity.lock) {
			try {
				activity.lock.wait(2000l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!activity.autoFocusDone) {
				try {
					activity.camera.autoFocus(null);
					activity.onAutoFocus(true, activity.camera);
				} catch (Exception e) {
				}
			}
			activity.autoFocusDone = false;
		}
	}
}
