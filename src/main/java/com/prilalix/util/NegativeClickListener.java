/*
 * Dismisses the dialog, then calls onFailure on the callback when one was given; showConfirmDialog
 * attaches it to the negative button.
 */
package com.prilalix.util;

import android.content.DialogInterface;

import com.prilalix.callback.Callback;

final class NegativeClickListener  implements DialogInterface.OnClickListener
{
	final Callback callback;

	NegativeClickListener(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
		if(callback != null)
		{
			callback.onFailure();
		}
	}
}
