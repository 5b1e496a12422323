package com.prilalix.captureVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.net.caldaria.Page;
import com.prilalix.framework.ViewIds;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderDevice.class)
public class MediaRecorderTest {

    @Before
    public void storageAndPlayer() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    static ShadowSurfaceView.FakeSurfaceHolder previewSurface(Activity activity) {
        return shadowOf((SurfaceView) activity.findViewById(ViewIds.surfaceView1)).getFakeSurfaceHolder();
    }

    /** The device creates the preview surface. */
    static MediaRecorderActivity open(Intent intent) {
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = previewSurface(recorder);
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 640);
        }
        return recorder;
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void click(View popup, int id) {
        popup.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String record(View popup) {
        RecorderDevice.lastClip = null;
        click(popup, ViewIds.media_btn_ok);
        click(popup, ViewIds.media_btn_stop);
        assertTrue(new File(RecorderDevice.lastClip).exists());
        return RecorderDevice.lastClip;
    }

    static String answer(Page page, Intent started, Activity recorder) {
        ShadowActivity result = shadowOf(recorder);
        shadowOf(page.activity).receiveResult(started, result.getResultCode(), result.getResultIntent());
        return page.lastScript();
    }

    @Test
    public void captureVideoRecordsPlaysBackAndAnswersTheClipsFileUrl() throws Exception {
        Page page = Page.launch();
        String id = page.exec("QDCapturePlugin", "captureVideo", "[]");
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        MediaRecorderActivity recorder = open(started.intent);
        View rec = popup();
        assertEquals("00:00:30", ((TextView) rec.findViewById(ViewIds.media_tmp_chronometer2)).getText().toString());

        String clip = record(rec);
        assertTrue(clip.startsWith(Environment.getExternalStorageDirectory() + "/Android/data/cn.net.caldaria/cache/img/"));
        assertTrue(clip.endsWith(".mp4"));
        click(rec, ViewIds.media_play_button_1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(recorder.mediaPlayer).getState());
        click(popup(), ViewIds.media_btn_finish_2);

        assertEquals("cordova.callbackFromNative(\"" + id + "\",true," + JSONObject.quote("file://" + clip) + ");",
                answer(page, started.intent, recorder));
    }

    /** CountdownTask ticks on its own thread; the UI handler then shows the time and stops. */
    static void waitForCountdown(MediaRecorderActivity recorder) throws Exception {
        for (int i = 0; i < 300 && recorder.recording; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingStopsAtTimemxAndRecordsAgainAfterPlaybackReleasedTheCamera() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class);
        intent.putExtra("timemx", 1);
        MediaRecorderActivity recorder = open(intent);
        View rec = popup();
        RecorderDevice.lastClip = null;
        click(rec, ViewIds.media_btn_ok);
        waitForCountdown(recorder);
        assertEquals("00:00:00", ((TextView) rec.findViewById(ViewIds.media_tmp_chronometer2)).getText().toString());
        assertTrue(new File(RecorderDevice.lastClip).exists());
        assertEquals(View.VISIBLE, rec.findViewById(ViewIds.media_play_button_1).getVisibility());

        click(rec, ViewIds.media_play_button_1);
        // 回放时预览Surface被隐藏，设备随之销毁它，相机被释放
        ShadowSurfaceView.FakeSurfaceHolder holder = previewSurface(recorder);
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        RecorderDevice.lastClip = null;
        click(popup(), ViewIds.media_btn_restart_2);
        waitForCountdown(recorder);
        String clip = RecorderDevice.lastClip;
        assertTrue(new File(clip).exists());
        click(rec, ViewIds.media_btn_finish);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertEquals(clip, shadowOf(recorder).getResultIntent().getStringExtra("uploadPath"));
    }

    @Test
    public void cancelAnswersThePageWithTheError() throws Exception {
        Page page = Page.launch();
        String id = page.exec("QDCapturePlugin", "captureVideo", "[]");
        Intent started = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        MediaRecorderActivity recorder = open(started);
        click(popup(), ViewIds.cut_button_back);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        assertEquals("cordova.callbackFromNative(\"" + id + "\",false,{\"code\":-1});", answer(page, started, recorder));
    }
}
