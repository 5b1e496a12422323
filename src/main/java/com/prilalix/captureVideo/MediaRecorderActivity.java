/*
 * Full-screen camera screen that records an .mp4 clip of up to maxDuration seconds, lets the user
 * play it back, and returns its path to the caller. Surface callbacks open, configure and release
 * the camera. The OK button posts STARTRECORD to UiHandler, whose startRecording builds a
 * MediaRecorder and starts a CountdownTask that posts UPDATE ticks and finally STOP. Playback
 * hides the preview surface, which releases the camera, so a new take reopens it in
 * prepareRecorder. The fields recording, countdown, playState and the buttons are shared with
 * UiHandler, CountdownTask and PlaybackCompletionListener, and while sampling is set, preview
 * frames are also saved once as a JPEG thumbnail.
 */
package com.prilalix.captureVideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalix.capture.image.CameraUtils;
import com.prilalix.framework.LayoutIds;
import com.prilalix.framework.ViewIds;
import com.prilalix.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class MediaRecorderActivity extends Activity implements
		PreviewCallback, Callback, OnClickListener {

	/**
	 * Shows the MediaPlayer output; GONE while recording and VISIBLE in place of previewSurface
	 * during playback.
	 */
	private SurfaceView playbackSurface;
	/**
	 * Carries the camera preview and the MediaRecorder preview display; its holder callbacks open,
	 * configure and release the camera.
	 */
	private SurfaceView previewSurface;
	private PopupWindow playbackPopup;
	/**
	 * Record-controls overlay, created once in showPopups and used by UiHandler, so it is null
	 * until the first surfaceChanged with cameraReady set.
	 */
	PopupWindow recordPopup;
	Button playButton;
	Button playPauseButton;
	Button finishButton;
	TextView timerText;

	private SurfaceHolder surfaceHolder;
	private Camera camera;
	/**
	 * Set in startPlayback and released on restart, after a failed prepare and in onDestroy;
	 * UiHandler checks it for null before calling start.
	 */
	MediaPlayer mediaPlayer;
	private MediaRecorder mediaRecorder;

	private boolean cameraReady = true;

	/**
	 * Seconds left in the current recording, lowered by CountdownTask on its own thread and shown
	 * by UiHandler on UPDATE.
	 */
	int countdown = 30;

	/**
	 * Recording length in seconds, replaced in onCreate by the "timemx" intent extra, which
	 * defaults to 30.
	 */
	private int maxDuration = 30;
	/**
	 * While true, onPreviewFrame counts frames to save one thumbnail; it turns false after ten
	 * frames and prepareRecorder sets it again.
	 */
	private boolean sampling = true;
	private String storageDir = "";
	private String fileName = "";
	/**
	 * Path of the last recording, built by prepareRecorder from storageDir; finishWithResult
	 * returns it even while it is still empty.
	 */
	private String filePath = "";
	/**
	 * CountdownTask loops only while this is true; startRecording sets it, and the stop button,
	 * cancelRecording, a failed prepare and the countdown's end clear it.
	 */
	boolean recording = false;

	// 处理UI
	Handler handler = new UiHandler(this, Looper.getMainLooper());

	int frameCount = 0;
	/**
	 * Null until the play button on the record popup is pressed; onClick switches on it to choose
	 * message 5, 6 or 7 for the play/pause button.
	 */
	PlayState playState;;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView, which is called below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 判断SDK版本，来设置屏幕横竖屏
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// Matches surfaceCreated, which rotates the preview by 90 degrees only from Froyo on;
			// older versions keep the screen landscape instead.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}

		setContentView(LayoutIds.mediarecorder);

		Intent intent = getIntent();
		maxDuration = intent.getIntExtra("timemx", 30);

		previewSurface = (SurfaceView) findViewById(ViewIds.surfaceView1);
		surfaceHolder = previewSurface.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		initViews();

		Log.d("dada", "SDK版本:" + Build.VERSION.SDK_INT);

		playbackSurface = (SurfaceView) findViewById(ViewIds.surfaceView2);

		// Portrait size, 480 wide and 640 tall; startPlayback changes it to 640 by 480 after
		// switching to landscape.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playbackSurface
				.getLayoutParams();
		layoutParams.height = 640;
		layoutParams.width = 480;
		playbackSurface.setLayoutParams(layoutParams);
		playbackSurface.getHolder().setType(
				SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		initStoragePath();
	}

	private void initStoragePath() {
		long externalAvailableSize = CameraUtils.getExternalAvailableSize();
		// The free size is divided by 1024 twice and must stay above 10; otherwise storageDir
		// stays empty, a toast is shown and the activity finishes.
		externalAvailableSize = externalAvailableSize / 1024 / 1024;
		if (externalAvailableSize > 10) {
			storageDir = CameraUtils.getImageCachePath(this);
		} else {
			Toast.makeText(this, "没有足够的存储空间，请清理手机存储", Toast.LENGTH_SHORT)
					.show();
			this.finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		surfaceHolder = holder;
		// cameraReady is cleared in surfaceDestroyed and onDestroy and never set true again, so a
		// camera reopened later is configured in surfaceCreated instead, and the popups are kept.
		if (cameraReady) {
			configureCamera(holder);
			showPopups();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		// A camera that is still open is kept, so a repeated surface creation never opens a second
		// one.
		if (camera != null)
			return;

		// Camera.open(int) exists from Gingerbread on; setDisplayOrientation(90) turns the preview
		// to match the portrait screen and is skipped below Froyo, where onCreate keeps landscape.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// 2.3 设置摄像头旋转
			camera = Camera.open(0);
			camera.setDisplayOrientation(90);
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
		} else {
			camera = Camera.open();
		}

		// 相机被释放后重新打开时，surfaceChanged不再配置它，在此配置
		if (!cameraReady)
			configureCamera(holder);
		// On the first creation configureCamera has not run yet; surfaceChanged follows and sets
		// the parameters and the preview display.
		camera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The preview callback is removed first so onPreviewFrame is not called for a camera
			// that is being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			cameraReady = false;
			camera.release();
			camera = null;
		}
	}

	private void configureCamera(SurfaceHolder holder) {

		Parameters parameters = camera.getParameters();

		// Only the picture size is changed; the preview size stays at the camera's default, which
		// decodePreviewFrame reads back.
		int[] size = pickPreviewSize(parameters.getSupportedPictureSizes());
		parameters.setPictureSize(size[0], size[1]);
		camera.setPreviewCallback(this);
		camera.setParameters(parameters);
		try {
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
		}

	}

	private void logDebug(String message) {
		Log.d("dada", message);
	}

	private void initViews() {

	}

	/**
	 * Keeps sizes whose width is at most 1280 and returns the widest kept size, width and height
	 * of the same size. Returns 1280x960 when nothing qualifies.
	 */
	private int[] pickPreviewSize(List sizes) {
		int chosenSize[] = { 1280, 960 };
		List<Integer> widths = new ArrayList<Integer>();
		List<Integer> heights = new ArrayList<Integer>();
		for (int i = 0; i < sizes.size(); i++) {
			int width = ((Camera.Size) sizes.get(i)).width;
			int height = ((Camera.Size) sizes.get(i)).height;
			if (width <= 1280) {
				widths.add(width);
				heights.add(height);
			}
		}

		if (widths.size() > 0 && heights.size() > 0) {
			// indexOf returns the first maximum, so with 1280x960 listed before 1280x720 the
			// result is 1280x960; with 1920x1080, 1280x720 and 640x480 it is 1280x720.
			int widest = widths.indexOf(Collections.max(widths));
			chosenSize[0] = widths.get(widest);
			chosenSize[1] = heights.get(widest);
		}
		return chosenSize;

	}

	final void startRecording() {
		// Ignores a start request while the recording flag is set.
		if (!recording) {
			recording = true;
			// Reset before UPDATE so the timer shows the full length, e.g. 00:00:30.
			countdown = maxDuration;
			handler.sendEmptyMessage(UiHandler.UPDATE);
			prepareRecorder();
			// Started after prepareRecorder: if prepare failed, recording is already false and the
			// thread exits without a tick.
			new Thread(new CountdownTask(this)).start();
		}
	}

	private void prepareRecorder() {
		previewSurface.setVisibility(View.VISIBLE);
		playbackSurface.setVisibility(View.GONE);
		sampling = true;
		// 回放时预览Surface已销毁、相机已释放，重录前重新打开
		if (camera == null)
			surfaceCreated(surfaceHolder);
		camera.setPreviewCallback(this);
		// The preview must stop and the camera be unlocked before MediaRecorder.setCamera can take
		// it over.
		camera.stopPreview();
		camera.unlock();
		// "sss" prints the seconds with three digits, so names differ only per second; a file from
		// the same second is deleted below.
		fileName = new SimpleDateFormat("yyyyMMddHHmmsss").format(new Date())
				+ ".mp4";
		filePath = storageDir + "/" + fileName;
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
		// Playback switched to landscape; recording goes back to portrait.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		// After playback the record popup was dismissed; showPopups shows it again and the
		// playback popup is closed.
		if (!recordPopup.isShowing()) {
			showPopups();
			playbackPopup.dismiss();
		}

		// A recorder left from an earlier take is released before a new one is made.
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		mediaRecorder = new MediaRecorder();
		// MediaRecorder requires this order: camera and sources, then output format, then
		// encoders, preview display and output file, all before prepare.
		mediaRecorder.setCamera(camera);
		mediaRecorder
				.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder
				.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// Mono 8000 Hz audio suits the narrowband AMR_NB encoder; these setters are only
			// called from Froyo on.
			mediaRecorder.setAudioChannels(1);
			mediaRecorder.setAudioSamplingRate(8000);
		}
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

		mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
		mediaRecorder.setOutputFile(filePath);

		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
			// Success returns here; any exception falls through to the cleanup below.
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 录像未能开始：释放录像机，停止倒计时，恢复录像按钮
		mediaRecorder.release();
		mediaRecorder = null;
		// Clearing the flag makes the CountdownTask started next exit without a tick, and the
		// buttons go back to the record state.
		recording = false;
		recordPopup.getContentView().findViewById(ViewIds.media_btn_ok)
				.setVisibility(View.VISIBLE);
		recordPopup.getContentView().findViewById(ViewIds.media_btn_stop)
				.setVisibility(View.GONE);
	}

	final void stopRecording() {
		// The null checks let this run from STOP, cancelRecording, onStop and onDestroy in any
		// order; later calls only stop the preview.
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// 没有收到有效的音视频数据时stop抛出异常，仍要释放录像机
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
			logDebug("stop!!!");
		}
		if (camera != null) {
			camera.stopPreview();
		}
	}

	final void startPlayback() {
		try {
			// Making the preview surface GONE destroys its surface, so surfaceDestroyed releases
			// the camera and prepareRecorder must reopen it.
			recordPopup.dismiss();
			previewSurface.setVisibility(View.GONE);
			playbackSurface.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			playbackPopup.showAtLocation(playbackSurface, Gravity.CLIP_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0);

			mediaPlayer = new MediaPlayer();
			// PlaybackCompletionListener sets playState to STOP at the end, so the next play/pause
			// click starts the clip again.
			mediaPlayer
					.setOnCompletionListener(new PlaybackCompletionListener(
							this));

			mediaPlayer.setDataSource("file://" + filePath);
			playbackSurface = (SurfaceView) findViewById(ViewIds.surfaceView2);
			Button playbackFinishButton = (Button) playbackPopup.getContentView()
					.findViewById(ViewIds.media_btn_finish_2);

			Button playbackRestartButton = (Button) playbackPopup.getContentView().findViewById(
					ViewIds.media_btn_restart_2);

			playbackFinishButton.setOnClickListener(this);
			playbackRestartButton.setOnClickListener(this);

			// Landscape size, 640 wide and 480 tall, the reverse of the portrait size set in
			// onCreate.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playbackSurface
					.getLayoutParams();
			layoutParams.height = 480;
			layoutParams.width = 640;
			playbackSurface.setLayoutParams(layoutParams);
			mediaPlayer.setDisplay(playbackSurface.getHolder());
			// prepare blocks until the file is read; a missing or unreadable file throws
			// IOException and reaches the cleanup below.
			mediaPlayer.prepare();
			mediaPlayer.start();
			return;

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 录像文件缺失或损坏，播放器未准备好：释放它，不再对它start或pause
		mediaPlayer.release();
		mediaPlayer = null;
	}

	final void pausePlayback() {
		if (mediaPlayer != null) {
			// Null when playback never started or the player was released, e.g. on restart; then
			// nothing is paused.
			mediaPlayer.pause();
		}
	}

	private void finishWithResult() {
		Intent returnIntent = new Intent();
		// The caller receives the recorded file path under "uploadPath"; before any recording it
		// is the empty string.
		returnIntent.putExtra("uploadPath", filePath);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	private void showPopups() {

		// Resets the preview to portrait 480 by 640 each time the record popup is shown.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewSurface
				.getLayoutParams();
		layoutParams.height = 640;
		layoutParams.width = 480;
		previewSurface.setLayoutParams(layoutParams);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View recView;
		// A view is inflated on every call but only the first becomes the popup's content; later
		// calls rebind the existing content below.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			recView = inflater.inflate(LayoutIds.media_window3, null);
		} else {

			recView = inflater.inflate(LayoutIds.media_window1, null);
		}

		if (playbackPopup == null) {
			View playbackView = inflater.inflate(LayoutIds.media_window2, null);
			playbackPopup = new PopupWindow(playbackView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			// This back button on the playback popup shares the cut_button_back id, so onClick
			// cancels the activity.
			Button backButton = (Button) playbackView.findViewById(ViewIds.cut_button_back);
			backButton.setOnClickListener(this);

		}
		if (recordPopup == null) {
			recordPopup = new PopupWindow(recView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}
		// 弹出层只创建一次，以下设置作用于显示中的布局
		recView = recordPopup.getContentView();

		playButton = (Button) recordPopup.getContentView().findViewById(
				ViewIds.media_play_button_1);
		playButton = (Button) recordPopup.getContentView().findViewById(
				ViewIds.media_play_button_1);

		finishButton = (Button) recordPopup.getContentView().findViewById(
				ViewIds.media_btn_finish);

		finishButton.setOnClickListener(this);
		playButton.setOnClickListener(this);

		playPauseButton = (Button) playbackPopup.getContentView()
				.findViewById(ViewIds.media_play_button_2);

		playPauseButton.setOnClickListener(this);

		Button okButton = (Button) recView.findViewById(ViewIds.media_btn_ok);

		Button stopButton = (Button) recView.findViewById(ViewIds.media_btn_stop);

		// Listeners are set again on every call; setting the same listener twice changes nothing.
		stopButton.setOnClickListener(this);

		LinearLayout linearLayout = (LinearLayout) recView
				.findViewById(ViewIds.media_window_linearLayout1);

		linearLayout.setVisibility(View.VISIBLE);

		ImageView img = (ImageView) recView
				.findViewById(ViewIds.media_imageView1);
		img.setOnClickListener(this);

		okButton.setOnClickListener(this);
		// The play button stays hidden until a recording stops, when UiHandler's STOP shows it.
		playButton.setVisibility(View.GONE);
		if (recordPopup != null) {
			recordPopup.showAtLocation(previewSurface, Gravity.CLIP_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0);
		}

		timerText = (TextView) recView
				.findViewById(ViewIds.media_tmp_chronometer2);
		// Shows the full length, e.g. 00:00:30, until the first UPDATE.
		timerText.setText("00:00:" + maxDuration);

		Button cancelBtn = (Button) recView
				.findViewById(ViewIds.cut_button_back);
		cancelBtn.setOnClickListener(this);

	}

	/**
	 * Sorts in place, then reverses, so the argument itself comes back in descending order, e.g.
	 * [3, 1, 2] becomes [3, 2, 1]; the elements must be mutually comparable.
	 */
	public List sortDescending(List list) {
		Collections.sort(list);
		Collections.reverse(list);
		return list;
	}

	/**
	 * 转换YUV到RGB
	 */
	public void yuvToRgb(int[] rgb, byte[] yuv, int width, int height) {
		// The input holds a Y plane of width*height bytes followed by chroma bytes in V, U order
		// at half resolution; rgb needs width*height entries.
		final int frameSize = width * height;
		for (int j = 0; j < height; j++) {
			// Two image rows share one chroma row of width bytes, so row j reads its chroma from
			// frameSize + (j/2)*width.
			int uvp = frameSize + (j >> 1) * width;
			int u = 0;
			int v = 0;
			for (int i = 0; i < width; i++) {
				int y = (0xff & ((int) yuv[j * width + i])) - 16;
				if (y < 0)
					y = 0;
				// Each V, U pair serves two neighbouring pixels: it is read on even columns and
				// reused on odd ones.
				if ((i & 1) == 0) {
					v = (0xff & yuv[uvp++]) - 128;
					u = (0xff & yuv[uvp++]) - 128;
				}

				int y1192 = 1192 * y;
				int r = (y1192 + 1634 * v);
				int g = (y1192 - 833 * v - 400 * u);
				int b = (y1192 + 2066 * u);

				// Clamping to 0..262143 keeps each channel within 18 bits, whose top 8 bits become
				// the output byte.
				if (r < 0)
					r = 0;
				else if (r > 262143)
					r = 262143;
				if (g < 0)
					g = 0;
				else if (g > 262143)
					g = 262143;
				if (b < 0)
					b = 0;
				else if (b > 262143)
					b = 262143;
				// The shifts take bits 10 to 17 of each channel into the red, green and blue
				// bytes, a division by 1024; e.g. Y byte 235 with neutral chroma gives 219*1192 =
				// 261048, 254 per channel, 0xfffefefe.
				rgb[j * width + i] = 0xff000000
						| ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00)
						| ((b >> 10) & 0xff);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Posting STARTRECORD instead of calling startRecording lets this click return first; the
		// handler then runs it on the main thread.
		if (v.getId() == ViewIds.media_btn_ok) {
			recordPopup.getContentView().findViewById(ViewIds.media_btn_ok)
					.setVisibility(View.GONE);
			recordPopup.getContentView().findViewById(ViewIds.media_btn_stop)
					.setVisibility(View.VISIBLE);
			Message msg = new Message();
			msg.what = UiHandler.STARTRECORD;
			handler.sendMessage(msg);
		} else if (v.getId() == ViewIds.media_btn_stop) {
			// The flag is cleared before STOP so CountdownTask ends after its current sleep
			// without posting another UPDATE.
			recording = false;
			Message msg = new Message();
			msg.what = UiHandler.STOP;
			handler.sendMessage(msg);
			recordPopup.getContentView().findViewById(ViewIds.media_btn_stop)
					.setVisibility(View.GONE);
		} else if (v.getId() == ViewIds.media_play_button_1) {
			// playState starts as PLAY so the next play/pause click sends message 5 to pause.
			playState = PlayState.PLAY;
			Message msg = new Message();
			msg.what = UiHandler.PLAY;
			handler.sendMessage(msg);
			recordPopup.getContentView().findViewById(ViewIds.media_btn_stop)
					.setVisibility(View.VISIBLE);
		} else if (v.getId() == ViewIds.media_play_button_2) {
			Message msg = new Message();
			// PLAY 播放状态，→暂停
			// PAUSS 暂停状态， →播放
			// STOP 停止状态，→播放
			switch (playState) {
			case PLAY:
				playState = PlayState.PAUSS;
				msg.what = 5;
				handler.sendMessage(msg);
				break;

			case PAUSS:
				playState = PlayState.PLAY;
				msg.what = 6;
				handler.sendMessage(msg);
				break;
			case STOP:
				playState = PlayState.PLAY;
				msg.what = 7;
				handler.sendMessage(msg);
				break;
			default:
				break;
			}
		} else if (v.getId() == ViewIds.media_btn_finish_2) {
			pausePlayback();
			finishWithResult();
		} else if (v.getId() == ViewIds.media_btn_restart_2) {
			// The player is released before the new take; prepareRecorder reopens the camera and
			// writes to a new filePath.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			Message msg = new Message();
			msg.what = UiHandler.STARTRECORD;
			handler.sendMessage(msg);
		} else if (v.getId() == ViewIds.cut_button_back) {
			cancelRecording();
		} else if (v.getId() == ViewIds.media_btn_finish) {
			pausePlayback();
			finishWithResult();

		}

	}

	private void cancelRecording() {
		// Clearing recording first ends CountdownTask's loop before the recorder is stopped and
		// released.
		recording = false;
		stopRecording();
		pausePlayback();
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the recorder, camera and player in this order, then dismisses both popups so
		// none stays attached after the activity ends.
		stopRecording();
		AppUtils.logDebug("onDestroy");
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			cameraReady = false;
			camera.release();
			camera = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (playbackPopup != null) {
			playbackPopup.dismiss();
		}

		if (recordPopup != null) {
			recordPopup.dismiss();
		}
	}

	// 拦截所有按键（包括返回键）
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both branches only break; returning true for every keyCode consumes every key, so the
		// screen is left through the popup buttons.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;

		default:

			break;
		}

		return true;
	}

	/**
	 * 录像时抓取一帧预览图片，保存到 mediaimg 文件
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		// Frames count from 1 while sampling; frame 5 is saved and frame 10 turns sampling off, so
		// each sampling period writes at most one thumbnail.
		if (sampling && data != null && data.length > 0) {
			frameCount++;
			if (frameCount >= 10) {
				sampling = false;
				frameCount = 0;
			}
			if (frameCount == 5) {
				Bitmap previewBitmap = null;
				try {
					previewBitmap = decodePreviewFrame(data, camera);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed or unsupported decode skips this frame; frameCount then moves past 5,
				// so no retry follows in this period.
				if (previewBitmap == null)
					return;

				ByteArrayOutputStream captureOutputStream = new ByteArrayOutputStream();
				previewBitmap.compress(Bitmap.CompressFormat.JPEG, 50,
						captureOutputStream);
				try {
					// Each save overwrites the same mediaimg file in the app's files directory
					// with a JPEG at quality 50.
					FileOutputStream fos = new FileOutputStream(getFilesDir()
							+ "/mediaimg");
					fos.write(captureOutputStream.toByteArray());
					fos.close();
					captureOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				previewBitmap.recycle();
			}
		}

	}

	/**
	 * 解码图片
	 * 
	 * @return Bitmap
	 */
	private Bitmap decodePreviewFrame(byte[] data, Camera camera) {
		// Uses the camera's current preview format and size, which configureCamera leaves
		// unchanged.
		Parameters parameters = camera.getParameters();
		int prevFormat = parameters.getPreviewFormat();
		int width = parameters.getPreviewSize().width;
		int height = parameters.getPreviewSize().height;
		Bitmap bmp = null;
		// Below Froyo both YUV formats go through yuvToRgb; from Froyo only NV21 is handled with
		// YuvImage, so YUY2 then yields null, as does any format other than JPEG and RGB_565.
		if (prevFormat == ImageFormat.NV21 || prevFormat == ImageFormat.YUY2) {
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				// Sized by the frame length, which is at least the width*height entries yuvToRgb
				// writes.
				int[] pixels = new int[data.length];
				yuvToRgb(pixels, data, width, height);
				bmp = Bitmap.createBitmap(pixels, width, height,
						Bitmap.Config.RGB_565);
			} else {
				if (prevFormat == ImageFormat.NV21) {
					Rect rect = new Rect(0, 0, width, height);
					YuvImage yuvImage = new YuvImage(data,
							ImageFormat.NV21, width, height, null);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// YuvImage compresses the frame to JPEG at quality 50, which BitmapFactory
					// then decodes back into a Bitmap.
					if (yuvImage
							.compressToJpeg(rect, 50, baos)) {
						byte[] rawImage = baos.toByteArray();
						bmp = BitmapFactory.decodeByteArray(rawImage, 0,
								rawImage.length);
						try {
							baos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else if (prevFormat == ImageFormat.JPEG
				|| prevFormat == ImageFormat.RGB_565) {
			bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return bmp;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops and releases the recorder whenever the activity leaves the foreground; the camera
		// itself is released by surfaceDestroyed or onDestroy.
		stopRecording();
	}
}
