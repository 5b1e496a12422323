/*
 * Callback run when the shared alert is cancelled.
 */
package com.prilalix.util;

public interface OnCancelCallback {
    public void onCancel();
}
