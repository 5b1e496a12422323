/*
 * Consumes back and search key events on a dialog by returning true; every other key returns false
 * and is handled normally.
 */
package com.prilalix.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode,
						 KeyEvent keyEvent) {
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_BACK:
				break;
			default:
				return false;

		}
		return true;
	}
}
