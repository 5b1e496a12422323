/*
 * Sends push broadcasts to the app and checks what each message type does: a link payload opens
 * either the browser or a bundled page in the web view, and a client id is stored, registered with
 * the backend and reported by the next start's update check. The backend runs locally and keeps
 * its records in maps keyed by device id. Storage and registration happen off the main thread, so
 * those steps are polled.
 */
package com.prilalix.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;
import backend.ShellApis;

import cn.net.caldaria.Page;
import cn.net.caldaria.Poll;

import com.prilalix.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** GeTui's broadcast, as its push service sends it. */
    void push(int action, String extra, Object value) throws Exception {
        // The broadcast is aimed at this app's package and carries the message type in the action
        // extra; payload messages carry bytes and the client id a string.
        Intent intent = new Intent("com.igexin.sdk.action.GETUI_APP_ID").setPackage(app.getPackageName()).putExtra("action", action);
        if (value instanceof String) {
            intent.putExtra(extra, (String) value);
        } else {
            intent.putExtra(extra, (byte[]) value);
        }
        app.sendBroadcast(intent);
        // Idling runs the receiver and the UI work it posts before the test checks the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linksOpenInTheBrowserOrThePageAndANewClientIdIsRegistered() throws Exception {
        // The backend must be up before the page launches so the start's requests get answers.
        Backend.start();
        Page page = Page.launch();
        shadowOf(Looper.getMainLooper()).idle();

        // A full http(s) link is handed to the system as a VIEW intent for the browser.
        push(10001, "payload", "{\"cmd\":\"LINK\",\"body\":\"https://pos.example/notice.html\"}".getBytes("UTF-8"));
        Intent browser = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://pos.example/notice.html", browser.getDataString());
        // A link starting with // is resolved under the bundled www assets and loaded in the
        // page's own web view.
        push(10001, "payload", "{\"cmd\":\"LINK\",\"body\":\"//view/notice/index.html\"}".getBytes("UTF-8"));
        assertEquals("file:///android_asset/www/view/notice/index.html", shadowOf(page.webView).getLastLoadedUrl());

        // Read first because the backend records clients and update checks under this device id.
        final String device = AppUtils.getDeviceId(app);
        push(10002, "clientid", "cid-20261215");
        // The client id is stored off the main thread, so the test polls the preference.
        Poll.until("client id stored", () -> "cid-20261215".equals(AppUtils.getStringPref(app, "client_id", "")));
        assertEquals("cid-20261215", ShellApis.CLIENTS.get(device));
        // the next start's update check carries it as @推送ID
        Page.launch();
        // The relaunch runs an update check, which the backend records per device with the client
        // id it carried.
        Poll.until("update check", () -> "cid-20261215".equals(ShellApis.CHECKED.get(device)));
    }
}
