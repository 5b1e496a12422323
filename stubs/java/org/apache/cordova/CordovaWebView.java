// Stand-in for Apache Cordova Android 2.x (org.apache.cordova.CordovaWebView): the WebView that
// shows the page.
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

public class CordovaWebView extends WebView {
    public CordovaWebView(Context context) {
        // No setup happens here, unlike in Cordova's constructor.
        super(context);
    }
}
