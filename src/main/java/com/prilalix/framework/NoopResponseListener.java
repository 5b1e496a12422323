/*
 * Response callback that ignores both success and error, so the result of the request is
 * discarded.
 */
package com.prilalix.framework;

import com.prilalix.net.Response;
import com.prilalix.net.ErrorCallback;

class NoopResponseListener implements ErrorCallback {
    final ShellActivity activity;

    NoopResponseListener(ShellActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Response response) {
    }

    @Override
    public void onError(Response response) {
    }
}
