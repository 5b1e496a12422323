/*
 * Dialog key listener that logs every key code and consumes Search, Back and Home, so those keys
 * neither cancel nor dismiss the dialog it is attached to.
 */
package com.prilalix.framework;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.prilalix.util.AppUtils;

class KeyBlockListener implements DialogInterface.OnKeyListener {
    final ShellActivity activity;

    KeyBlockListener(ShellActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        AppUtils.logWithTag("dev", "keyCode:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true marks the event as handled; other keys return false and the dialog
            // treats them normally.
            return true;
        }
        return false;
    }
}
