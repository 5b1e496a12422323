/*
 * OK-button handler: it finalizes the drawn points, writes a 440x240 PNG of the pad, reads that
 * file back as hex and passes it to saveSignature.
 */
package com.prilalix.sign;

import android.view.View;

import com.prilalix.util.AppUtils;

class SaveClickListener implements View.OnClickListener {

	final FrameworkSignActivity activity;

	SaveClickListener(FrameworkSignActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// The list is empty when nothing was drawn since the last clear; message 1 makes
		// SignHandler show a prompt instead of saving.
		if (activity.pointList.size() == 0) {
			activity.handler.sendEmptyMessage(1);
			return;
		}
		activity.flushPoints();
		
		int targetWidth = 440;
		int targetHeight = 240;
		activity.getPadView().saveScaledBitmap(targetWidth,targetHeight);	
		
		String imgHexStr = "";
		try {

			// If the read fails, the hex string stays empty, but the signature is still saved.
			imgHexStr = AppUtils.readStreamAsHex(activity.openFileInput("image.png"));
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		activity.saveSignature(imgHexStr);
	}

}
