/*
 * Closes the shared alert on confirm and then runs the callback.
 */
package com.prilalix.util;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    final OnConfirmCallback callback;

    ConfirmClickListener(OnConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Only a showing dialog counts, so a second tap runs nothing; dismiss, unlike cancel,
        // skips the cancel listener.
        if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
            DialogUtil.dialog.dismiss();
            DialogUtil.dialog = null;
            if(callback != null) {
                callback.onConfirm();
            }
        }
    }
}
