/*
 * Exercises LogManager's crash log from record to upload. A crash on a background thread is
 * written to qdlog.txt, and the next launch uploads it to the backend and removes
 * qdlog_upload.txt. An upload cut off part way resumes from the saved lastSize offset, and an
 * oversized log is trimmed when it is opened. ShellApis.LOGS collects what the backend received,
 * so each test counts its entries first and reads only the new ones.
 */
package com.prilalix.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import backend.Backend;
import backend.ShellApis;

import cn.net.caldaria.Page;
import cn.net.caldaria.Poll;

import com.prilalix.util.AppUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    /**
     * The constructor always throws, so the uncaught exception's top frame is Report's
     * constructor, which the uploaded text is checked against.
     */
    static class Report {
        Report() {
            throw new IllegalStateException("报表为空");
        }
    }

    /** Keeps CrashHandler's System.exit from ending the test run. */
    static class NoExit extends SecurityManager {
        /**
         * An empty check allows every other permission, including the later reset of the security
         * manager to null.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing turns the exit into an exception on the crashing thread, so the test JVM
            // keeps running.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void aCrashIsRecordedAndTheNextStartUploadsIt() throws Exception {
        Backend.start();
        final Application app = RuntimeEnvironment.getApplication();
        Page.launch();
        // The directory is joined to the name with no separator, so getLogDirectory must return a
        // path that ends in one.
        final File log = new File(LogManager.getLogDirectory(app) + "qdlog.txt");
        Poll.until("log writer", () -> log.exists());
        Thread.sleep(300);

        Thread crash = new Thread(new Runnable() {
            public void run() {
                new Report();
            }
        });
        // The manager is installed only around the crash thread and is always removed in finally,
        // so later tests run without it.
        System.setSecurityManager(new NoExit());
        try {
            crash.start();
            crash.join();
        } finally {
            System.setSecurityManager(null);
        }
        // The record is awaited by polling rather than assumed to exist once join returns.
        Poll.until("crash record", () -> log.length() > 0);

        // Count before the relaunch; the new upload is the entry at this index.
        final int received = ShellApis.LOGS.size();
        Page.launch();
        Poll.until("upload", () -> ShellApis.LOGS.size() > received);
        String uploaded = ShellApis.LOGS.get(received);
        // The context holds the exception class, its message and the frame. The constructor's
        // angle brackets are sent escaped as &lt; and &gt;.
        assertTrue(uploaded, uploaded.contains("context=\"ERROR MSG java.lang.IllegalStateException 报表为空|ON com.prilalix.log.CrashLogTest$ReportCLASS( CrashLogTest.java"));
        assertTrue(uploaded, uploaded.contains("LINE&lt;init&gt;()METHOD )|"));
        assertTrue(uploaded, uploaded.contains("device_id=\"" + AppUtils.getDeviceId(app) + "\""));
        Poll.until("upload file removed", () -> !new File(LogManager.getLogDirectory(app) + "qdlog_upload.txt").exists());
        // After a complete upload, lastSize is reset to 0. The default of -1 would show that it
        // was never written.
        assertEquals(0, LogManager.getIntPref(app, "lastSize", -1).intValue());
    }

    @Test
    public void aResumedUploadSendsTheRestOfTheFile() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        File upload = new File(LogManager.getLogDirectory(app) + "qdlog_upload.txt");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(upload));
        // Each writeUTF record is its bytes plus a two-byte length prefix. Setting lastSize to
        // sent.length() + 2 marks the first record as already sent, but this equals the record's
        // byte size only while sent is all ASCII.
        String sent = "{timestamp:1,type:err,context:\"" + LogManager.encodeLogText("已上传") + "\",user_id:\"u1\",device_id:\"d1\"}";
        out.writeUTF(sent);
        out.writeUTF("{timestamp:2,type:err,context:\"" + LogManager.encodeLogText("未上传") + "\",user_id:\"u1\",device_id:\"d1\"}");
        out.close();
        LogManager.setIntPref(app, "lastSize", sent.length() + 2);

        int received = ShellApis.LOGS.size();
        // readPendingLogs is called on this thread and the asserts follow with no poll, so the
        // upload must be finished when it returns.
        LogManager.readPendingLogs(app);
        assertEquals(received + 1, ShellApis.LOGS.size());
        assertTrue(ShellApis.LOGS.get(received).contains("context=\"未上传\""));
        assertFalse(ShellApis.LOGS.get(received).contains("已上传"));
        assertFalse(upload.exists());
    }

    @Test
    public void aLogPastFiveMegabytesIsCutAtStartWithoutLeakingStreams() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        File log = new File(LogManager.getLogDirectory(app) + "qdlog.txt");
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(log)));
        // 5300 records of 1000 ASCII characters each take 1002 bytes apiece, 5,310,600 bytes in
        // all, which is past 5 MiB (5,242,880 bytes).
        char[] record = new char[1000];
        Arrays.fill(record, 'a');
        for (int i = 0; i < 5300; i++) {
            out.writeUTF(new String(record));
        }
        out.close();
        // The open descriptors are counted through /proc/self/fd before and after. Fewer than 10
        // new ones means the streams used for trimming were closed.
        int open = new File("/proc/self/fd").list().length;
        LogManager.openLogFile(app);
        assertTrue(new File("/proc/self/fd").list().length - open < 10);
        // After trimming, the file must be under 3 MiB, which is 3,145,728 bytes.
        assertTrue(log.length() < 3 * 1024 * 1024);
    }
}
