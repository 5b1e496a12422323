/*
 * Camera screen that opens the camera when its surface is created, starts preview on each surface
 * change, and caches one low-quality rotated preview frame per second in a ten-slot ring buffer.
 * The shutter either autofocuses first (back camera in auto focus mode) or shoots at once.
 * onPictureTaken rotates the JPEG, writes a .qdimg container with the photo plus up to three
 * cached frames, and writes a full-quality preview JPEG. The other buttons retake, cancel, return
 * the file paths in a result intent, or reopen the other camera. The flags capturing, pictureTaken
 * and focusAttempts guard against repeated shots.
 */
package com.prilalix.capture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalix.capture.image.BitmapRingBuffer;
import com.prilalix.capture.image.CameraUtils;
import com.prilalix.framework.LayoutIds;
import com.prilalix.framework.ViewIds;
import com.prilalix.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class CaptureActivityV2 extends Activity implements
		Camera.AutoFocusCallback, Camera.PictureCallback, Camera.ErrorCallback,
		Camera.PreviewCallback, SurfaceHolder.Callback,
		android.view.View.OnClickListener {
	/**
	 * Set when the shutter is pressed; cleared by a retake or a failed focus, and while set,
	 * further presses are ignored.
	 */
	boolean capturing = false;
	Camera camera;
	SurfaceView preview;
	SurfaceHolder holder;

	private RelativeLayout takePictureLayout, useLayout;
	private Button takePictureButton;

	private BitmapRingBuffer cache;

	private TextView cancelView, useView, againView;
	private Button changeCameraButton;
	private long lastFrameTime;
	private String saveDir;
	/**
	 * Positions in the cached frame array that are written as samples once more than three frames
	 * are cached.
	 */
	private int[] sampleIndices = { 1, 3, 5 };
	private String previewName = "", imageName = "";
	/**
	 * Filled by updateCameraSwitch; cameraId is the one opened by surfaceCreated.
	 */
	private int backCameraId = 0, frontCameraId = 0, cameraId = 0;
	boolean frontCamera = false;

	private boolean pictureTaken = false;

	/**
	 * Degrees chosen by setCameraDisplayOrientation; both preview frames and the taken picture are
	 * rotated by it.
	 */
	private int displayOrientation = 0;

	/**
	 * Set only from the focus mode read at preview start and stays true once set.
	 */
	private boolean autoFocusSupported = false;

	private String groupGid = "";

	private String picName = "";

	private long lastShotTime = 0; // 上次拍照的时间

	/**
	 * Focus callbacks since the last picture; onPictureTaken resets it to 0.
	 */
	int focusAttempts = 0;

	/**
	 * Round-trips through JPEG at quality 10 to shrink cached frames; the input bitmap is left as
	 * is and a newly decoded one is returned.
	 */
	private Bitmap recompress(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 压缩位图
		bm.compress(Bitmap.CompressFormat.JPEG, 10, baos);
		// 压缩好后写入到流中，并解析成新的Bitmap
		return BitmapFactory.decodeStream(new ByteArrayInputStream(
				baos.toByteArray()), null, null);
	}

	/**
	 * Rotates about the centre; a null input or angle 0 comes back unchanged. When a new bitmap is
	 * created the input is recycled, so callers must use only the return value. On
	 * OutOfMemoryError the input is returned unrotated.
	 */
	public static Bitmap rotateBitmap(Bitmap origin, int alpha) {
		if (origin == null || alpha == 0) {
			return origin;
		}
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.setRotate(alpha, width / 2f, height / 2f);
		try {
			Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),
					origin.getHeight(), matrix, true);
			if (origin != newBM) {
				origin.recycle();
				origin = newBM;
			}
		} catch (OutOfMemoryError e) {

		}
		return origin;
	}

	/**
	 * 将字节数据解码为位图，数据为空时返回null
	 * 
	 * @param data
	 * @return
	 */
	private Bitmap decodeBytes(byte[] data) {
		Bitmap bitmap = null;
		if (data.length != 0)
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap;

	}

	/**
	 * 处理预览帧，每秒最多缓存一帧
	 * 
	 * @param data
	 * @param camera
	 */
	private void processPreviewFrame(byte[] data, Camera camera) {
		// The check compares against the last kept frame, so with frames at 0, 400 and 1100 ms
		// only the first and third are cached.
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis - lastFrameTime >= 1000l) {

			lastFrameTime = currentTimeMillis;
			Bitmap bm = null;
			// Frees a slot by popping a frame and recycling it before the new one is pushed.
			if (cache.isFull()) {
				bm = cache.pop();
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}

			try {
				if (frontCamera) {
					// For the front camera at 90 or 270 degrees the frame is turned a further 180,
					// e.g. 90 becomes 270; at 0 or 180 it uses displayOrientation as is.
					if (displayOrientation != 0 && displayOrientation != 180) {
						bm = rotateBitmap(
								CameraUtils.decodePreviewFrame(data, camera),
								displayOrientation + 180);
					} else {
						bm = rotateBitmap(
								CameraUtils.decodePreviewFrame(data, camera),
								displayOrientation);
					}
				} else {
					bm = rotateBitmap(
							CameraUtils.decodePreviewFrame(data, camera),
							displayOrientation);
				}

				bm = recompress(bm);
				cache.push(bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存当前图片和样张
	 * 
	 * @param bm
	 */
	private void saveImage(Bitmap bm) {
		if (bm != null) {
			Bitmap[] pictures = null;
			int picturesLength = 0;
			// With three or fewer cached frames all are kept; otherwise only sampleIndices below
			// the last index are taken. With 4 frames only index 1 qualifies, so one sample is
			// written; with 7 frames indices 1, 3 and 5 are all written.
			if (cache != null && !cache.isEmpty()) {
				if (cache.getCount() <= sampleIndices.length) {
					pictures = cache.toArray();
					picturesLength = pictures.length;
				} else {
					Bitmap[] shots = cache.toArray();
					pictures = new Bitmap[sampleIndices.length];
					int keptCount = 0;
					for (int i = 0; i < sampleIndices.length; i++) {
						int sampleIndex = sampleIndices[i];
						if (sampleIndex < shots.length - 1 && sampleIndex >= 0
								&& sampleIndex < shots.length) {
							pictures[keptCount++] = shots[sampleIndex];
							picturesLength = keptCount;
						}
					}
				}
			}
			// mkdir creates only the final directory level.
			File file = new File(saveDir, imageName);
			File dir = new File(saveDir);
			if (!dir.exists())
				dir.mkdir();
			try {
				FileOutputStream outStream = new FileOutputStream(file);
				byte[] imageData = CameraUtils.toJpegBytes(bm);
				DataOutputStream dos = new DataOutputStream(outStream);
				// File layout: the ASCII tag, then a big-endian int length and JPEG bytes for the
				// photo, then the same length-plus-JPEG pair for each sample that is not recycled.
				dos.write("QDIMG_DATA".getBytes());

				dos.writeInt(imageData.length);
				dos.write(imageData);
				for (int i = 0; i < picturesLength; i++) {
					if (!pictures[i].isRecycled()) {
						byte[] sampleData = CameraUtils.toJpegBytes(pictures[i]);
						dos.writeInt(sampleData.length);
						dos.write(sampleData);
					}
				}
				// DataOutputStream does not buffer, so closing the file stream first loses no
				// bytes.
				outStream.close();
				dos.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化存储路径
	 */
	private void initStoragePath() {
		// Both sizes are divided by 1024 twice and must exceed 10 after truncation; internal
		// storage is tried first. If neither qualifies, finish() is called, but saveDir stays
		// unset and onCreate continues.
		if (CameraUtils.getDataAvailableSize() / 1024 / 1024 > 10) {
			saveDir = CameraUtils
					.getInternalImageCachePath(CaptureActivityV2.this);
		} else if (CameraUtils.getExternalAvailableSize() / 1024 / 1024 > 10) {
			saveDir = CameraUtils.getImageCachePath(CaptureActivityV2.this);
		} else {
			Toast.makeText(this, "没有足够的存储空间，请清理手机存储", Toast.LENGTH_SHORT)
					.show();
			finish();
		}

	}

	/**
	 * 更新切换按钮
	 */
	private void updateCameraSwitch() {
		// Before Gingerbread the button is hidden and all camera IDs stay 0.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			changeCameraButton.setVisibility(View.GONE);
		} else {
			int cameraCount = 0;
			cameraCount = Camera.getNumberOfCameras(); // get cameras number
			for (int i = 0; i < cameraCount; i++) {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(i, cameraInfo); // get camerainfo
				// Each camera overwrites the button's visibility, so the last one enumerated
				// decides it; the IDs keep the last front and back index found.
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					changeCameraButton.setVisibility(View.VISIBLE);
					frontCameraId = i;
					AppUtils.logDebug("前置" + i);
				} else {
					changeCameraButton.setVisibility(View.GONE);
					backCameraId = i;
					AppUtils.logDebug("后置" + i);
				}
			}
		}
	}

	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("preview_path", saveDir + "/" + previewName);
		// When the .qdimg file was not written, upload_path falls back to the preview JPEG.
		if (!new File(saveDir, imageName).exists()) {
			intent.putExtra("upload_path", saveDir + "/" + previewName);
		} else {
			intent.putExtra("upload_path", saveDir + "/" + imageName);
		}

		intent.putExtra("group_gid", groupGid);
		intent.putExtra("pic_name", picName);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Maps the display's Surface rotation constant to degrees; an unknown value yields 0.
	 */
	public int getDisplayRotation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		}
		return 0;
	}

	/**
	 * updateCameraSwitch must run before cameraId is set because it fills backCameraId. The holder
	 * callback drives opening the camera and starting preview.
	 */
	public void initViews() {
		preview = (SurfaceView) findViewById(ViewIds.camera_preview);
		takePictureButton = (Button) findViewById(ViewIds.btn_take_picture);
		cancelView = (TextView) findViewById(ViewIds.tv_cancel);
		useView = (TextView) findViewById(ViewIds.tv_use);
		againView = (TextView) findViewById(ViewIds.tv_again);
		changeCameraButton = (Button) findViewById(ViewIds.btn_change_camera);
		takePictureLayout = (RelativeLayout) findViewById(ViewIds.rl_take_picture);
		useLayout = (RelativeLayout) findViewById(ViewIds.rl_use);
		updateCameraSwitch();
		cameraId = backCameraId;
		holder = preview.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		takePictureButton.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		useView.setOnClickListener(this);
		againView.setOnClickListener(this);
		changeCameraButton.setOnClickListener(this);

		// Ten slots hold roughly the last ten seconds of preview at one frame per second.
		cache = new BitmapRingBuffer(10);
	}

	/**
	 * Called before the null check in startCameraPreview; with no camera, setDisplayOrientation
	 * throws and is caught below.
	 */
	public void setCameraDisplayOrientation(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		int rotation = getDisplayRotation(this);

		int degrees = 0;

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera: sensor 270 with display 0 gives 270, then mirrored (360 - 270) % 360 =
			// 90.
			degrees = (info.orientation + rotation) % 360;
			degrees = (360 - degrees) % 360;
		} else {
			// Back camera: sensor 90 with display 90 gives (90 - 90 + 360) % 360 = 0, which the
			// rule below turns into 90.
			degrees = (info.orientation - rotation + 360) % 360;
		}

		if ("M9".equalsIgnoreCase(android.os.Build.MODEL)) {
			degrees = 180;
		}
		if (degrees == 0)
			degrees = 90;
		if ("QDB_E11".equalsIgnoreCase(android.os.Build.MODEL)&&frontCamera) {
			degrees =0;
		}

		// Stored before the call below, so frame rotation uses it even if setting the camera
		// fails.
		displayOrientation = degrees;

		try {
			camera.setDisplayOrientation(degrees);
		} catch (Exception e) {
			AppUtils.logDebug("设置角度异常" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Writes a quality-100 JPEG. Any throwable, including one from a null bitmap, ends with the
	 * storage toast and finish().
	 */
	public void saveBitmap(String dir, String picName, Bitmap bm) {
		File file = new File(dir, picName);
		File dirFile = new File(dir);
		if (!dirFile.exists())
			dirFile.mkdir();
		try {
			AppUtils.logDebug("图片" + bm.getWidth());
			FileOutputStream out = new FileOutputStream(file);
			if (bm.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.flush();
				out.close();
			} else {
				AppUtils.logDebug("保存失败");
			}

		} catch (Throwable e) {
			AppUtils.logDebug("存储异常");
			e.printStackTrace();
			Toast.makeText(this, "没有足够的存储空间，请清理手机存储", Toast.LENGTH_SHORT)
					.show();
			finish();

		}
	}

	/**
	 * 启动照相机预览
	 */
	public void startCameraPreview() {
		// Without a camera (for example after surfaceCreated failed to open it) the activity
		// finishes.
		setCameraDisplayOrientation(cameraId);
		b: if (camera == null) {
			finish();
		} else {
			boolean previewFailed = false;
			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
			parameters.setPictureFormat(ImageFormat.JPEG);
			// 640x480 is tried first for both preview and picture; the fallback loop below reuses
			// supported picture sizes for both.
			parameters.setPreviewSize(640, 480);
			parameters.setPictureSize(640, 480);
			if (!frontCamera)
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			// Only the focus mode currently set is checked, not the list of supported modes.
			if (Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode())) {
				AppUtils.logDebug("auto");
				autoFocusSupported = true;
			}
			// Frames from here on go to processPreviewFrame; errors go to onError.
			camera.setPreviewCallback(this);
			camera.setErrorCallback(this);

			try {
				camera.setParameters(parameters);
				camera.startPreview();
			} catch (Throwable t) {

				previewFailed = true;
			}
			// 默认尺寸失败时，依次尝试支持的图片尺寸
			if (previewFailed) {
				for (int i = 0; i < pictureSizes.size(); i++) {
					int width = pictureSizes.get(i).width;
					int height = pictureSizes.get(i).height;
					parameters.setPreviewSize(width, height);
					parameters.setPictureSize(width, height);
					try {
						camera.setParameters(parameters);
						camera.startPreview();
						// The first size that works leaves the labelled block, skipping the final
						// retry below.
						break b;
					} catch (Throwable t2) {

					}

				}
				previewFailed = true;
			}

			if (previewFailed) {
				// Last attempt outside any try block, so a failure here propagates to the caller.
				camera.startPreview();
			}
		}
	}

	/**
	 * 自动对焦回调
	 */
	@Override
	public void onAutoFocus(boolean success, Camera focusedCamera) {
		// Ignored once a picture is taken. Either outcome leads to takePicture with the preview
		// callback detached, so no frames are cached during the shot; a failed focus also clears
		// capturing.
		AppUtils.logDebug("自动对焦");
		b: if (!pictureTaken) {
			focusAttempts++;
			if (success) {
				AppUtils.logDebug("自动对焦成功");
				camera.setPreviewCallback(null);
				Camera.Parameters parameters = camera.getParameters();
				parameters.setPictureFormat(ImageFormat.JPEG);
				camera.setParameters(parameters);
				camera.takePicture(null, null, this);
			} else {
				AppUtils.logDebug("自动对焦失败");
				capturing = false;
				if (focusAttempts < 1) {
					break b;
				}
				camera.setPreviewCallback(null);
				Camera.Parameters parameters = camera.getParameters();
				parameters.setPictureFormat(ImageFormat.JPEG);
				camera.setParameters(parameters);
				camera.takePicture(null, null, this);
			}
		}
	}

	/**
	 * Shutter: needs 2000 ms since the last press and no capture in flight; e.g. a press at 1500
	 * ms after the previous one is dropped.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.btn_take_picture) {
			AppUtils.logDebug("拍照");
			if ((System.currentTimeMillis() - lastShotTime) >= 2000) {
				if (!capturing) {

					capturing = true;

					camera.setPreviewCallback(null);
					lastShotTime = System.currentTimeMillis();
					if (!frontCamera && autoFocusSupported) {
						camera.autoFocus(CaptureActivityV2.this);
					} else {
						Camera.Parameters parameters = camera.getParameters();
						parameters.setPictureFormat(ImageFormat.JPEG);
						camera.setParameters(parameters);
						camera.takePicture(null, null,
								CaptureActivityV2.this);
					}
				}
			}
		} else if (v.getId() == ViewIds.tv_again) {

			// 重新拍摄
			capturing = false;
			// Recomputes the switch button, which onPictureTaken hid, and reattaches frame caching
			// before preview restarts.
			updateCameraSwitch();
			pictureTaken = false;
			camera.setPreviewCallback(this);
			takePictureLayout.setVisibility(View.VISIBLE);
			useLayout.setVisibility(View.GONE);
			camera.startPreview();

		} else if (v.getId() == ViewIds.tv_cancel) {
			// 取消，退出
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}

			finish();
		} else if (v.getId() == ViewIds.tv_use) {

			// 使用
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			returnResult();

		} else if (v.getId() == ViewIds.btn_change_camera) {
			// 切换摄像头
			if (frontCamera) {
				frontCamera = false;
				cameraId = backCameraId;
				surfaceDestroyed(preview.getHolder());
				surfaceCreated(preview.getHolder());
				startCameraPreview();

			} else {
				frontCamera = true;
				cameraId = frontCameraId;
				surfaceDestroyed(preview.getHolder());
				surfaceCreated(preview.getHolder());
				startCameraPreview();

			}
		}
	}

	/**
	 * getStringExtra returns null for an absent extra, and that null is then sent back in the
	 * result. initViews runs before initStoragePath.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_take_picture);
		groupGid = getIntent().getStringExtra("group_gid");
		picName = getIntent().getStringExtra("pic_name");
		initViews();
		initStoragePath();

	}

	/**
	 * Releases the camera if no button or surface callback has already done so.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}

	}

	/**
	 * Only shows a toast; the camera is kept.
	 */
	@Override
	public void onError(int error, Camera camera) {
		AppUtils.logDebug("onErroronErroronErroronError");
		Toast.makeText(this, "照相机异常", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Names are built from a timestamp even when data is empty; "sss" pads seconds to three
	 * digits, so 5 seconds becomes "005".
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		focusAttempts = 0;
		Bitmap bm = null;
		final String timeStamp = new SimpleDateFormat("yyyyMMddHHmmsss")
				.format(new Date());
		imageName = timeStamp + ".qdimg";
		previewName = "preview" + "_" + timeStamp + ".jpg";
		if (data != null && data.length > 0) {
			pictureTaken = true;

			changeCameraButton.setVisibility(View.GONE);
			// Same rotation rule as processPreviewFrame, so the photo and the cached frames share
			// one orientation.
			if (frontCamera) {
				if (displayOrientation != 0 && displayOrientation != 180) {
					bm = rotateBitmap(decodeBytes(data),
							displayOrientation + 180);
				} else {
					bm = rotateBitmap(decodeBytes(data),
							displayOrientation);
				}
			} else {
				bm = rotateBitmap(decodeBytes(data),
						displayOrientation);
			}

			saveImage(bm);
		}
		// Runs even when data was empty; the bitmap is recycled only after both files are written.
		saveBitmap(saveDir, previewName, bm);
		if (bm != null && !bm.isRecycled())
			bm.recycle();

		takePictureLayout.setVisibility(View.GONE);
		useLayout.setVisibility(View.VISIBLE);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
				&& this.camera != null) {
			this.camera.stopPreview();
		}

	}

	/**
	 * Called for each preview frame while this activity is the preview callback.
	 */
	@Override
	public void onPreviewFrame(byte[] bytes, Camera camera) {
		processPreviewFrame(bytes, camera);
	}

	/**
	 * Each surface change reapplies parameters and restarts preview.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		AppUtils.logDebug("surfaceChanged");
		startCameraPreview();
	}

	/**
	 * Opens the camera only if none is held; on failure it shows a toast and leaves camera null,
	 * which makes startCameraPreview finish the activity.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		AppUtils.logDebug("surfaceCreated");
		if (camera == null) {
			AppUtils.logDebug("myCamera==null");

			try {
				camera = Camera.open(cameraId);
			} catch (Throwable e) {
				e.printStackTrace();
				AppUtils.logDebug("摄像头打开异常");
				Toast.makeText(this, "无法启动相机，请重启手机或者停止一些安全管理应用尝试",
						Toast.LENGTH_LONG).show();
				return;
			}

			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The preview callback is cleared before stopping so no frame arrives after release.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		AppUtils.logDebug("surfaceDestroyed");
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

}
