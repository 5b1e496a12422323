/*
 * Handles the outcome of a client-id request for the receiver. On success it saves the id under
 * the "client_id" preference. On error it passes the same id and context back to the receiver's
 * registerClient.
 */
package com.prilalix.framework;

import android.content.Context;

import com.prilalix.net.ErrorCallback;
import com.prilalix.net.Response;
import com.prilalix.util.AppUtils;

class ClientIdCallback implements ErrorCallback {
    final GeTuiBroadcastReceiver receiver;
    final Context context;
    final String clientId;

    ClientIdCallback(GeTuiBroadcastReceiver receiver, Context context, String clientId) {
        this.receiver = receiver;
        this.context = context;
        this.clientId = clientId;
    }

    @Override
    public void onResponse(Response response) {
        // Only the success path writes the preference, so a failed request leaves any earlier
        // stored value as it was.
        AppUtils.setStringPref(this.context, "client_id", this.clientId);
    }

    @Override
    public void onError(Response resp) {
        // Nothing is stored here. The id captured in the constructor goes back to the receiver
        // unchanged.
        this.receiver.registerClient(this.clientId, this.context);
    }
}
