/*
 * A progress dialog whose back and menu key presses return false before the base key handling
 * runs, so those keys do not reach it; all other keys are handled as usual.
 */
package com.prilalix.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

final class NonCancelableProgressDialog extends ProgressDialog {
    NonCancelableProgressDialog(Context context, int theme) {
        super(context, theme);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
