/*
 * On a cancel of the shared alert, closes and clears it if it is still showing, then runs the
 * callback.
 */
package com.prilalix.util;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final OnCancelCallback callback;

    DismissCancelListener(OnCancelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
        	DialogUtil.dialog.dismiss();
            DialogUtil.dialog = null;
        }
        // Runs even when the dialog was no longer showing, unlike the confirm path.
        if(callback != null) {
            callback.onCancel();
        }
    }
}
