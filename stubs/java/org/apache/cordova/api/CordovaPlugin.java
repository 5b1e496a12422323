// Stand-in for Apache Cordova Android 2.x (org.apache.cordova.api.CordovaPlugin), which no
// registry serves: only the members this app calls.
package org.apache.cordova.api;

import android.content.Intent;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    /**
     * DroidGap.getPlugin assigns this directly, while Cordova's plugins receive it through
     * initialize.
     */
    public CordovaInterface cordova;
    public CordovaWebView webView;

    /** Runs an action called from the page; false means the action is not valid. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onDestroy() {
    }
}
