/*
 * Tests the shell update flow against the local backend: releaseShell publishes a version, an
 * update type and a message, the first launch's check stores type and apk md5 in preferences, and
 * the next launch acts on them. Type 2 forces a download behind a progress dialog and installs,
 * type 1 on wifi downloads silently and notifies, and type 3 answers the page's check and can be
 * delayed. The last two tests run Downloader directly to show it can be started again after
 * finishing or after a stop. tearDown republishes 1.0.0 with no message so later tests find no
 * newer version.
 */
package com.prilalix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import backend.Backend;
import backend.ShellApis;

import cn.net.caldaria.Page;
import cn.net.caldaria.Poll;

import com.prilalix.network.DetailedProgressListener;
import com.prilalix.network.Downloader;
import com.prilalix.util.AppUtils;
import com.prilalix.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShellUpdateTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        ShellApis.releaseShell("1.0.0", "1", "");
    }

    /** The first start's check stores the update info; the next start acts on it. */
    Page nextStartAfterCheck(final String type, String network) throws Exception {
        // The network is wifi or mobile according to the name passed; its type and subtype names
        // are set directly on the info object.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                "WIFI".equals(network) ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 3, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", network);
        ReflectionHelpers.setField(info, "mSubtypeName", "UMTS");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        ShellApis.releaseShell("1.1.0", type, "发现新版本1.1.0");
        Page.launch();
        // The check runs off the main thread, so the test waits until both the update type and the
        // published apk's md5 are stored.
        Poll.until("update info", () -> type.equals(AppUtils.getStringPref(app, "update_type", ""))
                && ShellApis.apkMd5().equals(AppUtils.getStringPref(app, "md5_shell", "")));
        // The second launch acts on the stored update info.
        return Page.launch();
    }

    /**
     * Checks the latest dialog's message, presses the given button and idles so the click's posted
     * work runs; the dialog is returned so callers can read its other buttons.
     */
    static AlertDialog answer(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void forcedUpdateDownloadsWithTheProgressDialogThenInstalls() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final ShellActivity shell = (ShellActivity) nextStartAfterCheck("2", "MOBILE").activity;
        // Although external storage is mounted, the apk is kept outside it.
        assertFalse(shell.apkPath.startsWith(Environment.getExternalStorageDirectory().getPath()));
        // In the forced case the update dialog's negative button is the exit button.
        assertEquals("退出", answer("发现新版本1.1.0", DialogInterface.BUTTON_POSITIVE).getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // On a mobile network the user is asked to confirm the download.
        answer("检测到您当前不是wifi方式，是否下载?", DialogInterface.BUTTON_POSITIVE);
        // The test treats the progress dialog's enabled positive button as the download having
        // finished.
        Poll.until("download", () -> shell.progressDialog != null && shell.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals(ShellApis.apkMd5(), Md5Util.md5Hex(new FileInputStream(shell.apkPath)).toLowerCase());
        // The status shows done over total in whole kilobytes by integer division; a 5000-byte
        // file shows 4K/4K.
        assertEquals(new File(shell.apkPath).length() / 1024 + "K/" + new File(shell.apkPath).length() / 1024 + "K", shell.statusText.getText().toString());

        final Path apk = Paths.get(shell.apkPath);
        // Permissions are set to owner-only first, so others being able to read afterwards shows
        // the install step changed them, while others may still not write.
        Files.setPosixFilePermissions(apk, PosixFilePermissions.fromString("rw-------"));
        shell.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Poll.until("install", () -> shadowOf(shell).peekNextStartedActivity() != null);
        Poll.until("chmod", () -> Files.getPosixFilePermissions(apk).contains(PosixFilePermission.OTHERS_READ));
        assertFalse(Files.getPosixFilePermissions(apk).contains(PosixFilePermission.OTHERS_WRITE));
        Intent install = shadowOf(shell).getNextStartedActivity();
        // The install intent views the apk's file URL with the package archive MIME type, and the
        // process is then killed.
        assertEquals("file://" + shell.apkPath, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Poll.until("exit", () -> ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void optionalUpdateOnWifiDownloadsSilentlyThenNotifies() throws Exception {
        Page page = nextStartAfterCheck("1", "WIFI");
        ShellActivity shell = (ShellActivity) page.activity;
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // On wifi an optional update shows no dialog; notification 2 is posted when the download
        // completes, and its content intent opens the apk.
        Poll.until("notification", () -> shadowOf(notifications).getNotification(2) != null);
        Notification done = shadowOf(notifications).getNotification(2);
        assertEquals("file://" + shell.apkPath, shadowOf(done.contentIntent).getSavedIntent().getDataString());
        assertEquals(ShellApis.apkMd5(), Md5Util.md5Hex(new FileInputStream(shell.apkPath)).toLowerCase());
        // The page carries on to the index page while the download runs.
        assertEquals("file:///android_asset/www/view/index/index.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void pageCheckAnswersThenTheDelayChoiceSendsDelayUpdate() throws Exception {
        ShellApis.releaseShell("1.1.0", "3", "发现新版本1.1.0");
        // Remembers how many delay requests exist already, so only the new one is read.
        int delays = ShellApis.DELAYS.size();
        final Page page = Page.launch();
        Poll.until("update info", () -> "3".equals(AppUtils.getStringPref(app, "update_type", "")));
        final String id = page.exec("RootPlugin", "check_shell_version", "[]");
        // The answer arrives asynchronously, so the test polls until the last script carries this
        // call's id.
        Poll.until("answer", () -> String.valueOf(page.lastScript()).contains(id));
        assertEquals("cordova.callbackFromNative(\"" + id + "\",true,{\"check_status\":\"1\"});", page.lastScript());

        // The negative button of a type 3 update is the delay choice.
        assertEquals("延迟更新", answer("发现新版本1.1.0", DialogInterface.BUTTON_NEGATIVE).getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The default x proves update_type is stored as empty rather than missing.
        assertEquals("", AppUtils.getStringPref(app, "update_type", "x"));
        // The delay request is sent off the main thread and carries the current shell version, the
        // app version from www/VERSION and the device id.
        Poll.until("delay_update", () -> ShellApis.DELAYS.size() > delays);
        JSONObject delay = ShellApis.DELAYS.get(delays);
        assertEquals("1.0.0", delay.getString("@delay_version"));
        assertEquals(new String(app.getAssets().open("www/VERSION").readAllBytes(), "UTF-8"), delay.getString("@app_version"));
        assertEquals(AppUtils.getDeviceId(app), delay.getString("@device_number"));
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().endsWith("view/index/index.html"));
    }

    /** Counts completions and keeps the last progress; stops the download at its first progress when asked. */
    static class Track implements DetailedProgressListener {
        /**
         * Callbacks arrive on the download thread, hence the atomic counter and volatile fields.
         */
        final AtomicInteger completed = new AtomicInteger();
        volatile int done;
        volatile Downloader stopAtFirstProgress;

        public void onCompleted() {
            completed.incrementAndGet();
        }

        public void onProgress(int progress) {
        }

        public void onDetailedProgress(int totalSize, int hasFinished) {
            done = hasFinished;
            // Stops only once and clears the field, so the restarted download runs to the end.
            if (stopAtFirstProgress != null) {
                stopAtFirstProgress.stop();
                stopAtFirstProgress = null;
            }
        }

        public void onError(String errString) {
        }
    }

    /**
     * The published shell apk, which the backend serves with the md5 that ShellApis.apkMd5
     * reports.
     */
    final String apk = "http://update.shellapp.example/shell/caldaria-1.0.0.apk";

    @Test
    public void aDownloaderStartedAgainDownloadsTheFileAgain() throws Exception {
        Page.launch();
        // Republished so the served apk is the known 1.0.0 one the md5 checks compare against.
        ShellApis.releaseShell("1.0.0", "1", "");
        String path = app.getCacheDir() + "/again.apk";
        final Downloader downloader = new Downloader(apk, path);
        final Track track = new Track();
        downloader.setListener(track);
        downloader.start();
        Poll.until("first download", () -> track.completed.get() == 1);
        // The same downloader started a second time downloads everything again: completions reach
        // 2, the last progress equals the file length and the content matches the md5.
        downloader.start();
        Poll.until("second download", () -> track.completed.get() == 2);
        assertEquals(new File(path).length(), track.done);
        assertEquals(ShellApis.apkMd5(), Md5Util.md5Hex(new FileInputStream(path)).toLowerCase());
    }

    @Test
    public void aStoppedDownloadStopsAndCanBeStartedAgain() throws Exception {
        Page.launch();
        ShellApis.releaseShell("1.0.0", "1", "");
        String path = app.getCacheDir() + "/stopped.apk";
        final Downloader downloader = new Downloader(apk, path);
        final Track track = new Track();
        track.stopAtFirstProgress = downloader;
        downloader.setListener(track);
        downloader.start();
        // Waits 1.5 s; the download stopped at its first progress must have neither completed nor
        // reported the whole file.
        Thread.sleep(1500);
        assertEquals(0, track.completed.get());
        assertTrue(track.done < new File(path).length());

        // Started after the stop, the download completes once and the file matches the published
        // md5.
        downloader.start();
        Poll.until("download", () -> track.completed.get() == 1);
        assertEquals(ShellApis.apkMd5(), Md5Util.md5Hex(new FileInputStream(path)).toLowerCase());
    }
}
