/*
 * A BaseRequest subclass tied to one receiver. Its createResult builds the matching ClientIdTask
 * and passes itself in as that task's request.
 */
package com.prilalix.framework;

import android.content.Context;

import com.prilalix.net.BaseRequest;
import com.prilalix.net.Response;

class ClientIdJob extends BaseRequest {
    final GeTuiBroadcastReceiver receiver;

    ClientIdJob(GeTuiBroadcastReceiver receiver, Context context) {
        super(context);
        this.receiver = receiver;
    }

    @Override
    public Response createResult() {
        // Each call builds a new ClientIdTask holding this job's receiver and this request.
        return new ClientIdTask(this.receiver, this);
    }
}
