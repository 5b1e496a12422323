/*
 * Clear-button handler: it wipes the pad, then stores the points drawn so far as one past attempt.
 */
package com.prilalix.sign;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

	final FrameworkSignActivity activity;

	DeleteClickListener(FrameworkSignActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.getPadView().clear();
		activity.pushPoints();
	}
}
