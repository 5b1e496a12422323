// Stand-in for Apache Cordova Android 2.x (org.apache.cordova.api.CallbackContext), which no
// registry serves: hands a plugin's answer back to the page by its callback id.
package org.apache.cordova.api;

import org.apache.cordova.DroidGap;
import org.json.JSONObject;

public class CallbackContext {
    private final String callbackId;
    private final DroidGap gap;
    private boolean finished;

    public CallbackContext(String callbackId, DroidGap gap) {
        this.callbackId = callbackId;
        this.gap = gap;
    }

    public boolean isFinished() {
        return finished;
    }

    private synchronized void send(boolean ok, String message) {
        if (finished) {
            return;
        }
        finished = true;
        // The page gets only the id, the flag and the message. Cordova's call to
        // callbackFromNative also carries a status code and a keep-callback flag.
        gap.sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + ok + "," + message + ");");
    }

    public void success(JSONObject message) {
        send(true, String.valueOf(message));
    }

    public void success(String message) {
        send(true, message == null ? "null" : JSONObject.quote(message));
    }

    public void success() {
        send(true, "null");
    }

    public void error(JSONObject message) {
        send(false, String.valueOf(message));
    }

    public void error(String message) {
        send(false, message == null ? "null" : JSONObject.quote(message));
    }
}
