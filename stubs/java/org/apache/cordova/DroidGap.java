// Stand-in for Apache Cordova Android 2.x (org.apache.cordova.DroidGap), which no registry serves:
// the activity that hosts the page in appView, with the splash, the integer properties kept in the
// intent's extras, and the bridge that runs the plugins of res/xml/config.xml for the page's
// cordova.exec (assets/www/cordova.js).
package org.apache.cordova;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class DroidGap extends Activity implements CordovaInterface {
    /** The name under which the page reaches the bridge. */
    public static final String BRIDGE = "_cordovaNative";

    protected CordovaWebView appView;
    public int splashscreen = 0;
    public Dialog splashDialog;

    private final Map<String, String> services = new HashMap<String, String>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
    private CordovaPlugin activityResultCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appView = new CordovaWebView(this);
        appView.getSettings().setJavaScriptEnabled(true);
        appView.addJavascriptInterface(new Bridge(), BRIDGE);
        appView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onMessage("onPageStarted", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onMessage("onPageFinished", url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DroidGap.this.onReceivedError(errorCode, description, failingUrl);
            }
        });
        setContentView(appView);
        readConfig();
    }

    private void readConfig() {
        int id = getResources().getIdentifier("config", "xml", getPackageName());
        if (id == 0) {
            return;
        }
        XmlResourceParser xml = getResources().getXml(id);
        try {
            String feature = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(xml.getName())) {
                    feature = xml.getAttributeValue(null, "name");
                } else if ("param".equals(xml.getName()) && feature != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    services.put(feature, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            xml.close();
        }
    }

    /** The plugin registered under this service, created on first use. */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null && services.containsKey(service)) {
            try {
                plugin = (CordovaPlugin) Class.forName(services.get(service)).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            plugin.cordova = this;
            plugin.webView = appView;
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /** The page's side of cordova.exec. */
    class Bridge {
        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String args) {
            CallbackContext callbackContext = new CallbackContext(callbackId, DroidGap.this);
            CordovaPlugin plugin = getPlugin(service);
            try {
                if (plugin == null) {
                    callbackContext.error("Class not found");
                } else if (!plugin.execute(action, new JSONArray(args == null ? "[]" : args), callbackContext)) {
                    callbackContext.error("Invalid action");
                }
            } catch (Exception e) {
                callbackContext.error(e.toString());
            }
        }
    }

    public Activity getActivity() {
        return this;
    }

    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = activityResultCallback;
        if (callback != null) {
            activityResultCallback = null;
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public int getIntegerProperty(String name, int defaultValue) {
        return getIntent().getIntExtra(name, defaultValue);
    }

    public void setIntegerProperty(String name, int value) {
        getIntent().putExtra(name, value);
    }

    public void loadUrl(final String url) {
        runOnUiThread(new Runnable() {
            public void run() {
                appView.loadUrl(url);
            }
        });
    }

    public void loadUrl(String url, int time) {
        splashscreen = getIntegerProperty("splashscreen", 0);
        showSplashScreen(time);
        loadUrl(url);
    }

    /**
     * Shows nothing here, while Cordova's shows a dialog with the splashscreen drawable and
     * dismisses it after time milliseconds.
     */
    protected void showSplashScreen(int time) {
    }

    public void removeSplashScreen() {
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
        }
        splashDialog = null;
    }

    public void sendJavascript(final String statement) {
        runOnUiThread(new Runnable() {
            public void run() {
                appView.evaluateJavascript(statement, null);
            }
        });
    }

    public Object onMessage(String id, Object data) {
        // Always null here, while Cordova's acts on messages such as splashscreen, spinner and
        // exit.
        return null;
    }

    /**
     * Does nothing here, while Cordova's loads the errorUrl property's page or shows the error and
     * finishes.
     */
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    @Override
    protected void onPause() {
        // Only the activity's own pause happens here, while Cordova's also passes the pause on to
        // the web view and each plugin.
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Likewise, Cordova's passes the resume on to the plugins, and this stub does not.
        super.onResume();
    }

    @Override
    public void onDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
        removeSplashScreen();
        super.onDestroy();
    }
}
