/*
 * Drives the video-recording activity under Robolectric, with RecorderDevice shadowing the
 * platform recorder so that a successful stop writes a real clip file. The helpers play the
 * device's part: open fires the preview surface callbacks the activity registered, click presses a
 * control in the popup window and idles the main looper so posted UI work has run before the next
 * assertion. RecorderDevice's static flags are reset before every test and switched on by single
 * tests to make the camera busy or a clip empty. The tests cover the plugin round trip back to the
 * page, the countdown limit, cancel, failed stop and start, camera parameter choice and a rebuilt
 * preview surface.
 */
package com.prilalix.captureVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.net.caldaria.Page;
import com.prilalix.framework.ViewIds;

import java.io.File;
import java.io.IOException;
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
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderDevice.class)
public class MediaRecorderTest {

    @Before
    public void storageAndPlayer() {
        // Storage is marked mounted and given registered capacity so the activity sees usable
        // external storage; the first test expects the clip under that directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        // Every source the player opens reports a 3000 ms duration with no preparation delay, so
        // playback can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // These flags are static and outlive a test, so each test starts with a free camera and
        // clips that receive data.
        RecorderDevice.cameraBusy = false;
        RecorderDevice.noData = false;
    }

    /**
     * Reads the activity's private camera field by reflection, so tests can inspect or change the
     * camera the activity opened.
     */
    static Camera camera(MediaRecorderActivity recorder) {
        return ReflectionHelpers.getField(recorder, "camera");
    }

    /**
     * The shadow's fake holder keeps the callbacks the activity registered on its preview
     * SurfaceView; tests call them to act as the device.
     */
    static ShadowSurfaceView.FakeSurfaceHolder previewSurface(Activity activity) {
        return shadowOf((SurfaceView) activity.findViewById(ViewIds.surfaceView1)).getFakeSurfaceHolder();
    }

    /** The device creates the preview surface. */
    public static MediaRecorderActivity open(Intent intent) {
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = previewSurface(recorder);
        // The loop runs over a copy, so a callback that adds or removes holder callbacks cannot
        // disturb it.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            // The change comes after creation, as on a device, and reports a 480x640 portrait
            // surface so the activity can configure and start its preview.
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 640);
        }
        return recorder;
    }

    /**
     * The recorder's controls live in a popup window, so views are looked up through the
     * application's latest popup rather than the activity.
     */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static void click(View popup, int id) {
        popup.findViewById(id).performClick();
        // Idling runs whatever the click posted to the UI thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String record(View popup) {
        // Cleared first, so the check below proves this stop wrote a new clip rather than finding
        // a path left by an earlier recording.
        RecorderDevice.lastClip = null;
        click(popup, ViewIds.media_btn_ok);
        click(popup, ViewIds.media_btn_stop);
        // RecorderDevice.stop sets lastClip only after writing the file; a stop that never
        // succeeded leaves it null and this line fails.
        assertTrue(new File(RecorderDevice.lastClip).exists());
        return RecorderDevice.lastClip;
    }

    /**
     * Delivers the recorder's result code and intent to the page activity as the answer to the
     * started request, then returns the script the page ran last, which is the plugin's callback.
     */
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
        // The plugin starts the recorder for a result with request code 1; answer later hands the
        // result back under the same intent.
        assertEquals(1, started.requestCode);
        MediaRecorderActivity recorder = open(started.intent);
        View rec = popup();
        // With no timemx extra the countdown starts at 30 seconds.
        assertEquals("00:00:30", ((TextView) rec.findViewById(ViewIds.media_tmp_chronometer2)).getText().toString());

        String clip = record(rec);
        // Clips are written as .mp4 files into the app's cache img folder on external storage.
        assertTrue(clip.startsWith(Environment.getExternalStorageDirectory() + "/Android/data/cn.net.caldaria/cache/img/"));
        assertTrue(clip.endsWith(".mp4"));
        click(rec, ViewIds.media_play_button_1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(recorder.mediaPlayer).getState());
        // The popup is fetched again after playback because the controls with the _2 ids are
        // looked up on the latest popup window.
        click(popup(), ViewIds.media_btn_finish_2);

        // Success carries the clip path as a JSON-quoted file URL.
        assertEquals("cordova.callbackFromNative(\"" + id + "\",true," + JSONObject.quote("file://" + clip) + ");",
                answer(page, started.intent, recorder));
    }

    /** CountdownTask ticks on its own thread; the UI handler then shows the time and stops. */
    static void waitForCountdown(MediaRecorderActivity recorder) throws Exception {
        // Polls at most 300 times 10 ms, about 3 s, while recording is still set; idling
        // afterwards runs the handler messages that update the time and stop.
        for (int i = 0; i < 300 && recorder.recording; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingStopsAtTimemxAndRecordsAgainAfterPlaybackReleasedTheCamera() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class);
        // A one-second limit lets the countdown end the recording without the stop button.
        intent.putExtra("timemx", 1);
        MediaRecorderActivity recorder = open(intent);
        View rec = popup();
        RecorderDevice.lastClip = null;
        click(rec, ViewIds.media_btn_ok);
        waitForCountdown(recorder);
        // The time reads zero and a clip exists even though stop was never clicked.
        assertEquals("00:00:00", ((TextView) rec.findViewById(ViewIds.media_tmp_chronometer2)).getText().toString());
        assertTrue(new File(RecorderDevice.lastClip).exists());
        assertEquals(View.VISIBLE, rec.findViewById(ViewIds.media_play_button_1).getVisibility());

        click(rec, ViewIds.media_play_button_1);
        // 回放时预览Surface被隐藏，设备随之销毁它，相机被释放
        ShadowSurfaceView.FakeSurfaceHolder holder = previewSurface(recorder);
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        // Cleared so the clip below is the one from the restarted recording.
        RecorderDevice.lastClip = null;
        // Restart can only record if the activity reopens the camera that playback released.
        click(popup(), ViewIds.media_btn_restart_2);
        waitForCountdown(recorder);
        String clip = RecorderDevice.lastClip;
        assertTrue(new File(clip).exists());
        click(rec, ViewIds.media_btn_finish);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // The result carries the second clip's path in uploadPath.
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
        // A cancel reaches the page as a failure with code -1.
        assertEquals("cordova.callbackFromNative(\"" + id + "\",false,{\"code\":-1});", answer(page, started, recorder));
    }

    @Test
    public void stopRightAfterStartAndAFailedStartNeitherCrashNorKeepCounting() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class);
        MediaRecorderActivity recorder = open(intent);
        View rec = popup();
        // With noData set, RecorderDevice.stop throws right after start, as stop does on a device
        // when nothing was recorded yet.
        RecorderDevice.noData = true;
        click(rec, ViewIds.media_btn_ok);
        click(rec, ViewIds.media_btn_stop);
        // After the failed stop the activity has dropped its recorder reference and kept running.
        assertNull(ReflectionHelpers.getField(recorder, "mediaRecorder"));

        // A busy camera makes prepare throw, so the restart's recording cannot begin.
        RecorderDevice.cameraBusy = true;
        click(popup(), ViewIds.media_play_button_1);
        click(popup(), ViewIds.media_btn_restart_2);
        // A failed start leaves recording false and the start button shown with stop hidden, so
        // the countdown does not run.
        assertFalse(recorder.recording);
        assertEquals(View.VISIBLE, rec.findViewById(ViewIds.media_btn_ok).getVisibility());
        assertEquals(View.GONE, rec.findViewById(ViewIds.media_btn_stop).getVisibility());
        click(rec, ViewIds.cut_button_back);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
    }

    @Test
    public void aBrokenClipDoesNotCrashPlayback() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class);
        MediaRecorderActivity recorder = open(intent);
        String clip = record(popup());
        // The shadow player throws this IOException when the broken clip's file URL is set as its
        // data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource("file://" + clip), new IOException("broken"));
        // 与设备上一样，未准备好的播放器start时抛出IllegalStateException
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        click(popup(), ViewIds.media_play_button_1);
        // 暂停，再继续
        click(popup(), ViewIds.media_play_button_2);
        // The second click resumes; neither click may crash on a player that never prepared.
        click(popup(), ViewIds.media_play_button_2);
        click(popup(), ViewIds.cut_button_back);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
    }

    @Test
    public void camerasWidestPictureSizeIsTakenWholeAndAYuy2FrameIsSkipped() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class);
        // Built without open, so camera parameters can be changed between surface creation and the
        // surface change where the activity applies them.
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = previewSurface(recorder);
        SurfaceHolder.Callback callback = holder.getCallbacks().iterator().next();
        callback.surfaceCreated(holder);
        Camera camera = camera(recorder);
        Camera.Parameters parameters = camera.getParameters();
        // Of the two offered picture sizes the widest, 1280x720, must be taken as a whole pair.
        parameters.set("picture-size-values", "1280x720,1024x768");
        parameters.setPreviewFormat(ImageFormat.YUY2);
        camera.setParameters(parameters);
        callback.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 640);
        Camera.Size size = camera.getParameters().getPictureSize();
        assertEquals("1280x720", size.width + "x" + size.height);

        for (int i = 0; i < 6; i++) {
            // Each callback hands a 640x480 frame at two bytes per pixel, the YUY2 size;
            // frameCount must count all six.
            shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 2]);
        }
        assertEquals(6, recorder.frameCount);
    }

    @Test
    public void aCameraReopenedWhenTheUserComesBackGetsThePreviewSurface() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class);
        MediaRecorderActivity recorder = open(intent);
        View rec = popup();
        // 用户离开又回来：设备销毁并重新创建预览Surface
        ShadowSurfaceView.FakeSurfaceHolder holder = previewSurface(recorder);
        SurfaceHolder.Callback callback = holder.getCallbacks().iterator().next();
        // Destroy, create and change in that order, as when the user leaves and returns to the
        // screen.
        callback.surfaceDestroyed(holder);
        callback.surfaceCreated(holder);
        callback.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 640);
        // Read after the cycle, since the activity may hold a newly opened camera by now.
        Camera camera = camera(recorder);
        // The reopened camera must show on the recreated holder and be previewing.
        assertSame(holder, shadowOf(camera).getPreviewDisplay());
        assertTrue(shadowOf(camera).isPreviewing());
        // The same popup window stays up, so rec is still the live view.
        assertSame(rec, popup());
        String clip = record(rec);
        click(rec, ViewIds.media_btn_finish);
        assertEquals(clip, shadowOf(recorder).getResultIntent().getStringExtra("uploadPath"));
    }
}
