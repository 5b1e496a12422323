/*
 * Starts Backend and launches MainActivity with a launcher intent, then pumps the app for about
 * five seconds. If a first-run guide was started, it is answered as finished. It then prints the
 * splash state, the loaded URL, a RootPlugin.deviceid reply and every request Backend logged.
 */
package cn.net.caldaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README's start command (mvn -Pstart test): starts MainActivity under Robolectric as the launcher
 * would, with the backend stand-in running, and prints what the start did. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Backend.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Page page = new Page(org.robolectric.Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
        ShadowActivity main = shadowOf(page.activity);
        // Each pass advances the main looper's clock by 100 ms and sleeps 100 ms of real time.
        // That way delayed posts and real worker threads both progress; 50 passes give about 5 s
        // of each.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Null when nothing was started for a result; otherwise the guide is answered as if the
        // user tapped through it.
        ShadowActivity.IntentForResult started = main.getNextStartedActivityForResult();
        if (started != null) {
            Intent guide = started.intent;
            System.out.println("first run: guide shown (" + guide.getComponent().getClassName() + "), user taps through it");
            main.receiveResult(guide, Activity.RESULT_OK, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("splash shown: " + (page.activity.splashDialog != null));
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // The page-finished event is raised by hand so the app's onPageFinished handling runs.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, url);
        System.out.println("page loaded into the WebView: " + url);
        String id = page.exec("RootPlugin", "deviceid", "[]");
        System.out.println("page calls RootPlugin.deviceid (" + id + "), answer: " + page.lastScript());
        System.out.println("requests the backend answered:");
        for (String line : Backend.LOG) {
            System.out.println("  " + line);
        }
    }
}
