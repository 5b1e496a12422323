// Stand-in for Apache Cordova Android 2.x (org.apache.cordova.api.CordovaInterface), which no
// registry serves: only the members this app calls.
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {
    Activity getActivity();

    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);
}
