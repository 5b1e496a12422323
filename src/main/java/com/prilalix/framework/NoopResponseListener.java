package com.prilalix.framework;

import com.prilalix.net.Response;
import com.prilalix.net.ErrorCallback;

class NoopResponseListener implements ErrorCallback {
    final ShellActivity plugin;

    NoopResponseListener(ShellActivity plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onResponse(Response response) {
    }

    @Override
    public void onError(Response response) {
    }
}
