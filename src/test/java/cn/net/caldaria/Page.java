/*
 * Wraps a launched DroidGap and its WebView. launch skips the guide by presetting the onUserGiude
 * preference. exec drives a plugin through the JavaScript bridge and idles the main looper.
 * lastScript reads back what the app evaluated in the page.
 */
package cn.net.caldaria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.apache.cordova.DroidGap;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.prilalix.util.AppUtils;

/** Test helper: the launched app's page, calling plugins through the Cordova bridge as cordova.js does. */
public final class Page {
    public final DroidGap activity;
    public final WebView webView;
    private int callbackId;

    public Page(DroidGap activity) {
        this.activity = activity;
        // Assumes the WebView is the first child of the content view.
        this.webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Starts the app as a returning user (past the first run's guide). */
    public static Page launch() {
        AppUtils.setBooleanPref(RuntimeEnvironment.getApplication(), "onUserGiude", true);
        return firstRun();
    }

    public static Page firstRun() {
        return new Page(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Calls cordova.exec(service, action, args) and returns the callback id used. */
    public String exec(String service, String action, String argsJson) throws Exception {
        // Ids count per Page: the first exec of RootPlugin gets RootPlugin1.
        String id = service + (++callbackId);
        Object bridge = shadowOf(webView).getJavascriptInterface(DroidGap.BRIDGE);
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        // setAccessible lets the reflective call reach exec even when its class is not public.
        exec.setAccessible(true);
        exec.invoke(bridge, service, action, id, argsJson);
        // Idling runs whatever the plugin posted to the main thread before the id is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    /** The last script the app ran in the page. */
    public String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }
}
