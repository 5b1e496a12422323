/*
 * A Response subclass that only stores the receiver beside the request it hands to the superclass.
 */
package com.prilalix.framework;

import com.prilalix.net.BaseRequest;
import com.prilalix.net.Response;

class ClientIdTask extends Response {
    final GeTuiBroadcastReceiver receiver;

    public ClientIdTask(GeTuiBroadcastReceiver receiver, BaseRequest request) {
        super(request);
        this.receiver = receiver;
    }
}
