/*
 * Callback run after the confirm button closes the shared alert.
 */
package com.prilalix.util;

public interface OnConfirmCallback {
    public void onConfirm();
}
