/*
 * Cancels the shared alert, which runs its installed cancel listener.
 */
package com.prilalix.util;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        DialogUtil.dialog.cancel();
    }
}
