// Plain stand-in for the GeTui push SDK's PushManager (a push service no registry serves): it
// lets the app's start run. Push messages and client ids reach the app as the SDK's broadcast
// to GeTuiBroadcastReceiver (extras action, payload, clientid).
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Empty here, while GeTui's initialize starts its push service.
     */
    public void initialize(Context context) {
    }
}
