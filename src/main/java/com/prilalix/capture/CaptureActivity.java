/*
 * Runs a full-screen camera capture screen: it opens a camera on a SurfaceView, lays a popup with
 * a crop frame and buttons over it, and returns JPEG bytes plus a crop rectangle as the activity
 * result. A shot comes either from the next preview frame (pendingCapture is set after focus) or
 * from Camera.takePicture when fewer than two preview frames have arrived, as in normal_hd where
 * no preview callback is set. When sub frames are requested, preview frames are sampled into a
 * ring buffer and appended to the right of the main image. The order is onCreate, then
 * surfaceCreated opens the camera, surfaceChanged configures it and shows the popup, and onShow
 * starts the preview; onPause cancels and finishes.
 */
package com.prilalix.capture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.prilalix.capture.image.BitmapRingBuffer;
import com.prilalix.capture.image.CameraUtils;
import com.prilalix.framework.LayoutIds;
import com.prilalix.framework.ViewIds;
import com.prilalix.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 前台拍摄页面
 *
 */
@SuppressLint("NewApi")
public class CaptureActivity extends Activity implements Camera.AutoFocusCallback,
        Camera.PictureCallback, Camera.PreviewCallback, SurfaceHolder.Callback, View.OnClickListener,
        CaptureShowListener {

    // 相机ID
    private int cameraId = 0;
    // 前置相机ID
    private int frontCameraId = -1;
    // 后置相机ID
    private int backCameraId;
    // 是否可以拍摄,第一次不能拍摄
    private boolean canCapture = false;
    // 裁切窗口
    private int cutWidth;
    /**
     * Both crop sizes start from the intent (default 200) and are overwritten by drawCutOverlay
     * with the frame size it actually draws; composeSubFrames later reads them to build
     * processRect.
     */
    private int cutHeight;
    // 启动intent传递的参数
    private String captureMode;
    /**
     * Seconds between sampled sub frames; captureSubFrame multiplies it by 1000 and compares it
     * with wall-clock milliseconds.
     */
    private int captureInterval;
    /**
     * Target size of the main image passed to rotateAndScale for preview-frame captures (default
     * 300x300).
     */
    private int mainWidth;
    private int mainHeight;
    /**
     * Target size of each cached sub frame; a zero in either value turns sub-frame caching off in
     * readIntent.
     */
    private int subWidth;
    private int subHeight;
    /**
     * Only negative entries are used by composeSubFrames, counting back from the newest frame (-1
     * is the last).
     */
    private int[] subFrameIndex;
    // resultBitmap可能是mainBitmap的引用
    private Bitmap mainBitmap, resultBitmap;
    // 用户决定使用的图像数据
    private byte[] uploadData;
    /**
     * JPEG thumbnail bytes written by saveCompressedPreview and returned as previewImgdata.
     */
    private byte[] previewData;
    // 重力感应得到的当前方向
    Direction baseOrientation = Direction.UPPER;
    // 拍摄时记录的方向
    private Direction orientation = Direction.UPPER;
    // 裁切处理的位置、大小(用户确认的拍照区域)
    private int[] processRect = {0, 0, 0, 0};
    // 预览帧图像缓存
    private BitmapRingBuffer frameBuffer;
    // 上次缓存侧边帧的时间
    private long lastCaptureTime;
    // onShow的调用次数
    private int previewCount = 0;
    // 记录侧边帧处理的数量
    private int subFrameNum;
    // 预览帧缓存的容量
    private final int frameBufferSize = 10;
    // 前后相机默认的裁切窗口大小
    private int defaultCutWidth = 0;
    private int defaultCutHeight = 0;
    /**
     * Null between surfaceDestroyed and the next surfaceCreated; package-visible.
     */
    Camera camera;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    // 是否有前置相机之分
    private boolean hasFrontCamera;
    // 已收到的预览帧数
    private long frameCount;
    // 相机已配置预览
    private boolean surfaceReady = false;
    private final int warmupFrames = 3;
    // 等待从预览帧中截取的拍照命令
    private boolean pendingCapture;
    /**
     * Vibration length in milliseconds used after a successful focus.
     */
    private final int vibrateMillis = 30;
    private ShutterSound shutterHelper;
    // 当前屏幕的宽度和高度
    private int screenWidth, screenHeight;
    // 裁切窗口
    private PopupWindow popupWindow;
    /**
     * Set when a capture click is accepted; onPreviewFrame ignores frames for 2 s after it, and
     * the back button acts only 5 s after it.
     */
    long lastClickTime = 0;

    /**
     * 画裁边框
     *
     * @param canvas
     * @param paint
     */
    private void drawCutOverlay(Canvas canvas, Paint paint,
                                boolean isNeedScaleForMainBitmap) {
        // 画背景
        paint.setColor(Color.TRANSPARENT);
        // Paint colour is switched to black afterwards so the four masking bands below are opaque.
        canvas.drawRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
        paint.setColor(Color.BLACK);

        // 画中
        int fullWidth = (int) ((double) screenWidth / 3 * 2);
        // Default frame is two thirds of the screen in each direction, kept only when the
        // requested crop does not fit.
        int fullHeight = (int) ((double) screenHeight / 3 * 2);
        // 从配置中获取裁切框大小
        if (cutWidth < (screenWidth) && cutHeight < (screenHeight)) {
            // Example: screen 720x1280 and crop 200x200 pass both checks, so the frame is 200x200.
            fullWidth = cutWidth;
            fullHeight = cutHeight;
        }
        // 裁切框过大时(前置相机且SDK>8除外)，使用屏幕的三分之一
        if (!(cameraId == frontCameraId && android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
                && cutWidth > (screenWidth / 2) && cutHeight > (screenHeight / 2)) {
            // Example: screen 720x1280 and crop 500x700 first pass the fit check, then 500 > 360
            // and 700 > 640, so the frame becomes 240x426 (1280 / 3 truncated).
            fullWidth = (int) ((double) screenWidth / 3);
            fullHeight = (int) ((double) screenHeight / 3);
        }
        // 记录当前的裁切窗口大小
        cutWidth = fullWidth;
        cutHeight = fullHeight;
        // Top band runs from y 0 to (H - h) / 2; with H 1280 and h 200 that is 0..540, and the
        // left, right and bottom bands fill the rest, leaving the frame as a hole.
        canvas.drawRect(new Rect(0, 0, screenWidth, (screenHeight - fullHeight) / 2), paint);// 上
        canvas.drawRect(new Rect(0, (screenHeight - fullHeight) / 2,
                (screenWidth - fullWidth) / 2, (screenHeight - fullHeight) / 2
                + fullHeight), paint);// 左
        canvas.drawRect(new Rect((screenWidth - fullWidth) / 2 + fullWidth,
                (screenHeight - fullHeight) / 2, screenWidth, (screenHeight - fullHeight) / 2
                + fullHeight), paint);// 右
        canvas.drawRect(new Rect(0, (screenHeight - fullHeight) / 2 + fullHeight,
                screenWidth, screenHeight), paint);// 下

        // 画四个角
        paint.setColor(0xff65adf2);
        paint.setStrokeWidth(2);
        // 左上角
        canvas.drawLine((screenWidth - fullWidth) / 2 - 2, (screenHeight - fullHeight) / 2 - 2,
                (screenWidth - fullWidth) / 2 + fullWidth / 3, (screenHeight - fullHeight) / 2 - 2,
                paint);
        canvas.drawLine((screenWidth - fullWidth) / 2 - 2, (screenHeight - fullHeight) / 2 - 2,
                (screenWidth - fullWidth) / 2 - 2, (screenHeight - fullHeight) / 2 - 2 + fullHeight
                / 3, paint);
        // 左下角
        canvas.drawLine((screenWidth - fullWidth) / 2 - 2,
                (screenHeight - fullHeight) / 2 + 2 + fullHeight, (screenWidth - fullWidth) / 2 - 2
                + fullWidth / 3, (screenHeight - fullHeight) / 2 + 2 + fullHeight, paint);
        canvas.drawLine((screenWidth - fullWidth) / 2 - 2,
                (screenHeight - fullHeight) / 2 + 2 + fullHeight,
                (screenWidth - fullWidth) / 2 - 2,
                (screenHeight - fullHeight) / 2 + 2 + fullHeight - fullHeight / 3, paint);
        // 右上角
        canvas.drawLine(screenWidth - (screenWidth - fullWidth) / 2 + 2,
                (screenHeight - fullHeight) / 2 - 2, screenWidth
                - (screenWidth - fullWidth) / 2 + 2 - fullWidth / 3, (screenHeight - fullHeight) / 2
                - 2, paint);
        canvas.drawLine(screenWidth - (screenWidth - fullWidth) / 2 + 2,
                (screenHeight - fullHeight) / 2 - 2, screenWidth
                - (screenWidth - fullWidth) / 2 + 2, (screenHeight - fullHeight) / 2 - 2 + fullHeight
                / 3, paint);
        // 右下角
        canvas.drawLine(screenWidth - (screenWidth - fullWidth) / 2 + 2, (screenHeight - fullHeight)
                / 2 + fullHeight + 2, screenWidth - (screenWidth - fullWidth) / 2 + 2 - fullWidth
                / 3, (screenHeight - fullHeight) / 2 + fullHeight + 2, paint);
        canvas.drawLine(screenWidth - (screenWidth - fullWidth) / 2 + 2, (screenHeight - fullHeight)
                / 2 + fullHeight + 2, screenWidth - (screenWidth - fullWidth) / 2 + 2, (screenHeight - fullHeight)
                / 2 + fullHeight + 2 - fullHeight / 3, paint);

    }

    /**
     * 设置Surface,Camera相关参数
     *
     * @param holder
     */
    private void configureCamera(SurfaceHolder holder) {
        // Parameters are read, changed locally and only take effect when setParameters is called
        // below.
        Camera.Parameters parameters = camera.getParameters();
        // Android2.2 Android2.3
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // The "orientation" key is a raw string parameter passed straight to the camera
            // driver.
            camera.setDisplayOrientation(90);
            parameters.set("orientation", "landscape");
        }

        // 遍历所有支持的预览大小，取一个最合适的
        Camera.Size size = CameraUtils.choosePreviewSize(
                camera, screenHeight, screenWidth, parameters);
        int width = size.width;
        int height = size.height;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // Before Froyo the chosen size is set with width and height swapped.
            parameters.setPreviewSize(width, height);
        } else {
            // 横屏反转的
            parameters.setPreviewSize(height, width);
        }
        // 使用配置文件缓存当前手机支持的照片尺寸
        // 已获取缓存
        if (AppUtils.getLongPref(CaptureActivity.this, "mCamera_width", 0L).longValue() != 0
                && AppUtils.getLongPref(CaptureActivity.this, "mCamera_height", 0L).longValue() != 0) {
            parameters.setPictureSize((int) AppUtils.getLongPref(CaptureActivity.this,
                            "mCamera_width", 0L).longValue(),
                    (int) AppUtils.getLongPref(CaptureActivity.this,
                            "mCamera_height", 0L).longValue());
        }
        // 缓存里没有
        else {
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            // 判断是否计算图像大小成功
            int[] pictureSize = pickPictureSize(pictureSizes, parameters);
            // {0, 0} means no size was accepted, so nothing is cached and the picture size stays
            // as the camera reported it.
            if (pictureSize[0] != 0) {
                parameters.setPictureSize(pictureSize[0], pictureSize[1]);
                // 缓存到配置文件
                AppUtils.setLongPref(CaptureActivity.this, "mCamera_width",
                        (long) pictureSize[0]);
                AppUtils.setLongPref(CaptureActivity.this, "mCamera_height",
                        (long) pictureSize[1]);
            }
        }
        try {
            if (!"normal_hd".equalsIgnoreCase(captureMode)) {
                camera.setPreviewCallback(CaptureActivity.this);
            }
            // If the cached or probed picture size is rejected, the cache is reset to zero so the
            // next configuration probes again.
            camera.setParameters(parameters);

        } catch (Exception e) {
            // 异常回复默认大小
            AppUtils.setLongPref(CaptureActivity.this, "mCamera_width", 0L);
            AppUtils.setLongPref(CaptureActivity.this, "mCamera_height", 0L);
            // Fresh parameters are fetched so the failing picture size is dropped and only the
            // preview size is retried.
            parameters = camera.getParameters();
            log("erro:适配预览出错 " + e.getMessage());
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                parameters.setPreviewSize(width, height);
            } else {
                parameters.setPreviewSize(height, width);
            }
            // A failure here is not caught and propagates to the caller.
            camera.setParameters(parameters);
        }

        try {
            if (!"normal_hd".equalsIgnoreCase(captureMode)) {
                camera.setPreviewCallback(CaptureActivity.this);
            }
            // Errors from attaching the preview display are swallowed.
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
        }
        // surfaceChanged reads this flag to stop the running preview before reconfiguring.
        surfaceReady = true;
        // 按预览尺寸的比例更新屏幕宽度、高度
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // Example with preview 640x480 and screenWidth 720: screenHeight = 640 / 480 * 720 =
            // 960, then screenWidth = 480 / 640 * 960 = 720, so the width is kept and the height
            // follows the preview aspect.
            screenHeight = (int) ((double) camera.getParameters().getPreviewSize().width
                    / camera.getParameters().getPreviewSize().height * screenWidth);
            screenWidth = (int) ((double) camera.getParameters().getPreviewSize().height
                    / camera.getParameters().getPreviewSize().width * screenHeight);
        } else {
            // Before Froyo the width is derived first from the height, then the height is
            // recomputed from that width.
            screenWidth = (int) ((double) camera.getParameters().getPreviewSize().width
                    / camera.getParameters().getPreviewSize().height * screenHeight);
            screenHeight = (int) ((double) camera.getParameters().getPreviewSize().height
                    / camera.getParameters().getPreviewSize().width * screenWidth);
        }
        // The surface is resized to the adjusted screen size, which drawCutOverlay and
        // drawCutBitmap use afterwards.
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) surfaceView
                .getLayoutParams();
        relativeLayoutParams.height = screenHeight;
        relativeLayoutParams.width = screenWidth;
        surfaceView.setLayoutParams(relativeLayoutParams);
    }

    /**
     * 设置底部弹出层UI和文字
     */
    private void setCutPanelVisible(boolean isShow) {
        // true switches the popup to the review state after a shot (restart and finish shown, ok
        // hidden); false switches back to the shooting state with the hint text.
        if (isShow) {
            popupWindow.getContentView().findViewById(ViewIds.cut_window_textView2)
                    .setVisibility(View.INVISIBLE);
            popupWindow.getContentView().findViewById(ViewIds.cup_window_linearLayout1)
                    .setVisibility(View.VISIBLE);
            popupWindow.getContentView().findViewById(ViewIds.btn_ok).setVisibility(View.GONE);
            popupWindow.getContentView().findViewById(ViewIds.btn_restart)
                    .setVisibility(View.VISIBLE);
            popupWindow.getContentView().findViewById(ViewIds.btn_finish).setVisibility(View.VISIBLE);
        } else {
            popupWindow.getContentView().findViewById(ViewIds.cut_window_textView2)
                    .setVisibility(View.VISIBLE);
            popupWindow.getContentView().findViewById(ViewIds.cup_window_linearLayout1)
                    .setVisibility(View.INVISIBLE);
            popupWindow.getContentView().findViewById(ViewIds.btn_restart).setVisibility(View.GONE);
            popupWindow.getContentView().findViewById(ViewIds.btn_finish).setVisibility(View.GONE);
        }
    }

    /**
     * 从预览帧生成拍摄的图像
     *
     * @param data
     * @param camera
     */
    private void processCapturedFrame(byte[] data, Camera camera) {
        // Cleared here too so a direct call cannot leave a second capture pending.
        pendingCapture = false;
        // 将预览帧的YUV数据转换为Bitmap
        Bitmap bm = CameraUtils.decodePreviewFrame(data, camera);
        // Rotation comes from getPreviewRotation, which reads the orientation snapshot taken in
        // onPreviewFrame.
        mainBitmap = CameraUtils.rotateAndScale(
                getPreviewRotation(), bm, mainWidth,
                mainHeight);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // Before Froyo a second copy rotated a further 90 degrees is kept for finishCapture to
            // compose from.
            backupBitmap = CameraUtils.rotateAndScale(
                    getPreviewRotation() + 90, bm, mainWidth, mainHeight);
        }

        showPreview(mainBitmap);

        // 释放解码的原始帧
        bm.recycle();
        setCutPanelVisible(true);
    }

    /**
     * 初始化加载窗口相关的属性
     */
    private void initWindow() {
        // 根据平台版本设置屏幕方向
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // Older platforms run in landscape, newer ones in portrait with the camera display
            // rotated 90 degrees.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // requestWindowFeature below must run before setContentView, which onCreate calls after
        // this method.
        WindowManager windowManager = getWindowManager();
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去除程序的状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 获取屏幕的宽高
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        // These values are the starting point that configureCamera later rescales to the preview
        // aspect.
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        log("SDK版本: " + android.os.Build.VERSION.SDK_INT);
    }

    /**
     * 显示预览
     */
    private void showPreview(Bitmap bm) {
        // Requires popupWindow, which showPopup creates, so this cannot run before the first
        // surfaceChanged.
        ImageView previewView = (ImageView) popupWindow.getContentView()
                .findViewById(ViewIds.imageView2);
        previewView.setBackgroundColor(Color.BLACK);
        previewView.setImageBitmap(bm);
    }

    /**
     * 释放资源
     */
    private void releaseResources(boolean isKeepPreviewBytes) {
        // 释放预览帧缓存(如果是正常模式，此项为空)
        if (isKeepPreviewBytes && frameBuffer != null) {
            // Passing true also drops the sub-frame buffer and the crop bitmap; false (restart or
            // camera switch) keeps both.
            frameBuffer.releaseAll();
            frameBuffer = null;
        }

        // 释放上传保存的缓存
        uploadData = null;

        // resultBitmap是mainBitmap的引用
        mainBitmap = null;

        // 释放裁切框位图
        if (isKeepPreviewBytes && cutBitmap != null) {
            cutBitmap.recycle();
            cutBitmap = null;
        }

        if (mainBitmap != null) {
            mainBitmap.recycle();
            mainBitmap = null;
        }

        // 保存处理之后最后的位图
        if (resultBitmap != null) {
            // resultBitmap is recycled and cleared so a later finish starts from a new composite.
            resultBitmap.recycle();
            resultBitmap = null;
        }
    }

    private void captureSubFrame(byte[] data, Camera camera) {
        // Called from onPreviewFrame only when frameBuffer exists and no capture is pending.
        long currentTime = System.currentTimeMillis();
        // Example: with captureInterval 1 at most one frame is cached per 1000 ms, so the 10-slot
        // buffer covers about the last 10 seconds.
        if (currentTime - lastCaptureTime >= captureInterval * 1000) {
            // Orientation is snapshotted here because getPreviewRotation reads it.
            orientation = baseOrientation;
            lastCaptureTime = currentTime;
            // 缓存已满时清理掉一个位图帧
            if (frameBuffer.isFull()) {
                // Buffer capacity is frameBufferSize (10); when full the oldest frame is popped
                // and recycled before the new one is pushed.
                Bitmap oldest = frameBuffer.pop();
                oldest.recycle();
            }

            // 添加新解码的位图帧
            Bitmap decoded = CameraUtils.decodePreviewFrame(data, camera);
            Bitmap frame;
            // Before Froyo sub frames get the same extra 90 degrees as backupBitmap so they line
            // up with it.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                frame = CameraUtils.rotateAndScale(
                        getPreviewRotation() + 90, decoded,
                        subWidth, subHeight);
            } else
                frame = CameraUtils.rotateAndScale(
                        getPreviewRotation(), decoded, subWidth,
                        subHeight);

            decoded.recycle();
            frameBuffer.push(frame);
        }
    }

    /**
     * 返回原始圖像与连续帧合成的長圖
     *
     * @param rectBitmap
     * @return
     */
    private Bitmap composeSubFrames(Bitmap rectBitmap) {
        // Returns null when rectBitmap is null, otherwise either a new composite or rectBitmap
        // itself.
        Bitmap result=null;
        // 有原始位图时才合成
        if (rectBitmap != null) {
            int rectHeight = rectBitmap.getHeight();
            int rectWidth = rectBitmap.getWidth();
            // The crop rectangle reported to the caller is computed from screen size, bitmap size
            // and the drawn frame size.
            processRect = CameraUtils.computeCenteredRect(screenWidth,
                    screenHeight, rectWidth, rectHeight, cutWidth, cutHeight);
            Bitmap[] sideFrames = null;
            subFrameNum = 0;
            if (frameBuffer != null) {
                if (!frameBuffer.isEmpty()) {
                    // 如果缓存的帧数多于连拍的要求个数，按角标抽取
                    if (frameBuffer.getCount() > subFrameIndex.length) {
                        // Example: 10 cached frames and indices [-1, -3] select frames[9] and
                        // frames[7], giving subFrameNum 2; an index such as -12 gives j = -2 and
                        // is skipped, leaving a null slot at the end.
                        Bitmap[] frames = frameBuffer.toArray();
                        sideFrames = new Bitmap[subFrameIndex.length];
                        // 遍历定制要求的位图角标，从缓存的帧中抽取对应角标的位图
                        for (int i = 0; i < subFrameIndex.length; i++) {
                            if (subFrameIndex[i] < 0) {
                                // 因为[-1,-2,-3,...]对应着倒数第一帧，倒数第二帧，...
                                int j = frames.length - Math.abs(subFrameIndex[i]);
                                // 防止数组越界
                                if (j >= 0 && j < frames.length) {
                                    sideFrames[subFrameNum++] = frames[j];
                                }
                            }
                        }
                    } else {
                        // 不足连拍的要求个数,取全部的帧
                        sideFrames = frameBuffer.toArray();
                        // With no more frames than indices, every cached frame is used in buffer
                        // order.
                        if (sideFrames != null)
                            subFrameNum = sideFrames.length;
                    }
                }

                // Example: a 300-wide main image with two 100-wide sub frames gives a 500-wide
                // composite; the height stays that of the main image.
                if (subFrameNum > 0)
                    rectWidth += subFrameNum * sideFrames[0].getWidth();
            }

            // 有侧边拍摄缓存的图像并且侧边图像多于0条
            if (subFrameNum > 0) {
                // 合成
                Runtime.getRuntime().gc();
                // ARGB_4444 halves memory against ARGB_8888, after a GC request just before the
                // allocation.
                result = Bitmap.createBitmap(rectWidth, rectHeight,
                        Bitmap.Config.ARGB_4444);
                Canvas tempCanvas = new Canvas(result);
                // 显示主圖
                Paint paint = new Paint();
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.FILL);
                // Main image goes at the left edge; sub frames follow to its right, each at x =
                // main width + i * frame width and y 0.
                tempCanvas.drawBitmap(rectBitmap, 0, 0, new Paint());
                // 显示侧边框
                for (int i = 0; i < subFrameNum; i++) {
                    // 跳过已回收的位图
                    if (!sideFrames[i].isRecycled()) {
                        // 画到右边，单方向
                        tempCanvas
                                .drawBitmap(sideFrames[i], rectBitmap.getWidth()
                                        + sideFrames[i].getWidth() * (i), 0, paint);
                    }
                }

                // 将用于合成的侧边帧显式回收
                if (sideFrames != null && sideFrames.length > 0) {
                    // Exceptions raised while recycling are ignored, and the loop stops at the
                    // first one.
                    try {
                        for (int i = 0; i < sideFrames.length; i++) {
                            sideFrames[i].recycle();
                            sideFrames[i] = null;
                        }
                    } catch (Exception e) {
                    }
                }
            } else
                result = rectBitmap;
        }
        // When no sub frames are used the caller receives rectBitmap itself and must not recycle
        // both references.
        return result;
    }

    /**
     * 低版本系统下另行旋转的主图
     */
    private Bitmap backupBitmap;

    /**
     * 从启动Intent读取启动数据
     */
    private void readIntent() {
        // All values come from extras; missing ones fall back to the defaults given here.
        Intent intent = getIntent();
        captureMode = intent.getStringExtra("capture_mode");
        captureInterval = intent.getIntExtra("capture_interval", 1);
        mainWidth = intent.getIntExtra("main_width", 300);
        mainHeight = intent.getIntExtra("main_height", 300);
        subWidth = intent.getIntExtra("sub_width", 0);
        subHeight = intent.getIntExtra("sub_height", 0);
        // Can be null, which also disables sub-frame caching below.
        subFrameIndex = intent.getIntArrayExtra("sub_frame_index");
        // 获取裁切框大小，未传递时默认200
        cutWidth = intent.getIntExtra("cut_window_width", 200);
        cutHeight = intent.getIntExtra("cut_window_height", 200);
        // 记录下默认的裁剪窗口的大小
        defaultCutHeight = cutHeight;
        defaultCutWidth = cutWidth;
        // 判断是否需要进入连拍预处理模式
        if (!(subWidth == 0 || subHeight == 0) && subFrameIndex != null
                && subFrameIndex.length > 0) {
            // The ring buffer exists only with a non-zero sub size and a non-empty index array;
            // otherwise onPreviewFrame caches nothing.
            frameBuffer = new BitmapRingBuffer(frameBufferSize);
        }
    }

    /**
     * surfaceView相关初始化
     */
    private void initSurface() {
        // 1、初始化SurfaceView
        surfaceView = (SurfaceView) findViewById(ViewIds.surfaceView1);
        // 2、获取Surfaceview的控制类
        surfaceHolder = surfaceView.getHolder();
        // 添加回调：SurfaceHolder.Callback监听器
        surfaceHolder.addCallback(this);
        // 设置Surface不需要自己的缓冲区
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 检测是否有前置相机
     */
    private void detectCameras() {
        // Below Gingerbread nothing is detected: hasFrontCamera stays false, frontCameraId -1 and
        // backCameraId 0.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); camIdx++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(camIdx, cameraInfo);
                // When several cameras face the same way, the last index seen for each direction
                // wins.
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    hasFrontCamera = true;
                    frontCameraId = camIdx;
                } else
                    backCameraId = camIdx;
            }
        }
    }

    @Override
    public void onShow() {
        // 前两次回调时开启预览并允许拍摄
        if (previewCount++ <= 1) {
            // previewCount++ <= 1 holds for the calls where the count is 0 and 1, so only the
            // first two onShow calls start the preview.
            canCapture = true;
            camera.startPreview();
        }
    }

    /**
     * 生成预览用的压缩图像数据
     *
     * @param mainBitmap
     */
    public void saveCompressedPreview(Bitmap mainBitmap) {
        try {
            Bitmap previewBitmap;
            // Crops the top-left 400x300, or 300x400 when the height is not 300, cut down to the
            // source's size when the source is smaller.
            if (mainBitmap.getHeight() == 300) {
                // Example: a 500x300 image gives a 400x300 crop; a 250x500 image goes to the other
                // branch and gives 250x400.
                previewBitmap = Bitmap.createBitmap(mainBitmap, 0, 0,
                        Math.min(400, mainBitmap.getWidth()), (300));
            } else {
                // 缩略图
                previewBitmap = Bitmap.createBitmap(mainBitmap, 0, 0,
                        Math.min(300, mainBitmap.getWidth()), Math.min(400, mainBitmap.getHeight()));
            }
            // Any failure, even a Throwable, is printed and previewData keeps its previous value.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // jpeg
            previewBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            previewData = baos.toByteArray();
            baos.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 选取照片最佳尺寸
     *
     * @param sizes   摄像头支持的尺寸
     * @param parameters 相机参数
     * @return 返回相机接受的尺寸，宽度不超过1280；都不接受时返回{0, 0}
     */
    public int[] pickPictureSize(List<Camera.Size> sizes, Camera.Parameters parameters) {
        // Returns the first size, from the largest down, that the camera accepts with a width of
        // at most 1280.
        int[] chosenSize = new int[]{0, 0};
        int width = 0, height = 0;
        List<Integer> widths = new ArrayList<>();
        // Widths and heights are kept in two lists with matching indices so each pair stays one
        // size.
        List<Integer> heights = new ArrayList<>();
        // 按宽度降序排列尺寸(宽度相同时按高度降序)，宽高保持成对
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                // Sorting reorders the caller's list in place.
                return a.width != b.width ? b.width - a.width : b.height - a.height;
            }
        });
        // 选取宽在1280及以内的
        for (int i = 0; i < sizes.size(); i++) {
            width = sizes.get(i).width;
            height = sizes.get(i).height;

            // Example: 2048x1536, 1280x960, 1280x720 and 640x480 leave 1280x960, 1280x720 and
            // 640x480, tried in that order.
            if ((width <= 1280)) {
                widths.add(width);
                heights.add(height);
            }
        }
        // 已按降序排好，宽度高度同一角标属于同一尺寸
        if (widths.size() > 0) {
            for (int i = 0; i < widths.size(); i++) {
                try {
                    // 测试设置图片的尺寸
                    parameters.setPictureSize(widths.get(i), heights.get(i));
                    // Each attempt sets parameters on the open camera, so the accepted size is
                    // already applied when this returns.
                    camera.setParameters(parameters);
                    chosenSize[0] = widths.get(i);
                    chosenSize[1] = heights.get(i);
                    break;
                } catch (Exception e) {
                }
            }
        }
        return chosenSize;
    }

    protected Object lock = new Object();
    // 标志位
    protected boolean autoFocusDone = false;

    /**
     * 对焦成功返回
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Set on every callback, whether focus succeeded or not.
        autoFocusDone = true;
        // 对焦失败后的处理
        if (!success) {
            // 对焦失败超过三次时按成功处理
            if (focusRetryCount++ >= 3) {
                focusRetryCount = 0;
                success = true;
                // 重新对焦
            } else {
                // Retrying goes through triggerAutoFocus, which starts another AutoFocusTask
                // thread.
                triggerAutoFocus();
            }
        }
        // 对焦成功后的处理
        if (success) {
            // In normal_hd no preview callback is set, so frameCount stays 0 and takePicture is
            // used; otherwise the next preview frame is grabbed through pendingCapture.
            if (frameCount < 2) {
                this.camera.takePicture(null, null, this);
            } else {
                pendingCapture = true;
            }
            // Vibrates on every success path, including a forced one after repeated failures.
            vibrateShort();
        }
    }

    /**
     * View的OnClick回调
     */
    @Override
    public void onClick(View view) {
        // ok, the overlay image and the hint text all trigger a shot.
        if (view.getId() == ViewIds.btn_ok || view.getId() == ViewIds.imageView1
                || view.getId() == ViewIds.cut_window_textView2) {
            // A shot is allowed only once at least two preview frames have arrived, or in
            // normal_hd where preview frames are never delivered.
            if (frameCount >= 2 || captureMode.equalsIgnoreCase("normal_hd")) {
                // Locked on the activity, the same monitor onPreviewFrame holds, so a frame cannot
                // be handled while the click is processed.
                synchronized (this) {
                    // 避免快速重复拍照
                    if (canCapture) {
                        // canCapture is cleared before the 2-second check, so a click within 2 s
                        // of the previous one clears it without focusing; restartPreview or onShow
                        // set it again.
                        canCapture = false;
                        if ((System.currentTimeMillis() - lastClickTime) > 2000) {
                            lastClickTime = System.currentTimeMillis();
                            triggerAutoFocus();
                        }
                    }
                }
            }
        } else if (view.getId() == ViewIds.btn_finish) {
            ((Button) view).setEnabled(false);
            // 生成预览的图片
            new CaptureThread(this).start();
        } else if (view.getId() == ViewIds.btn_restart) {
            // Returns the UI to shooting; preview is restarted there only if takePicture stopped
            // it.
            restartPreview();
            ((ImageView) popupWindow.getContentView().findViewById(ViewIds.imageView2))
                    .setImageBitmap(null);
            ((ImageView) popupWindow.getContentView().findViewById(ViewIds.imageView2))
                    .setBackgroundColor(Color.argb(0, 0, 0, 0));
            // false keeps the sub-frame buffer and crop bitmap for the next shot.
            releaseResources(false);
        }
        // 更换相机
        else if (view.getId() == ViewIds.btn_change_camera) {
            // The switch needs a front camera; the order is release, change id, redraw, reopen,
            // configure, start preview.
            if (hasFrontCamera) {
                // 先销毁相机
                surfaceDestroyed(surfaceHolder);

                if (cameraId == frontCameraId) {
                    // Going back to the rear camera restores the crop size read from the intent.
                    cameraId = backCameraId;
                    // 恢复之前的裁剪窗口大小
                    cutWidth = defaultCutWidth;
                    cutHeight = defaultCutHeight;
                    // 重新裁剪
                    if ("cut".equals(captureMode)) {
                        drawCutBitmap();
                    } else {
                        ((ImageView) popupWindow.getContentView()
                                .findViewById(ViewIds.imageView2)).setImageBitmap(null);
                        ((ImageView) popupWindow.getContentView()
                                .findViewById(ViewIds.imageView2)).setBackgroundColor(Color
                                .argb(0, 0, 0, 0));

                    }
                }
                // 后置切换为前置
                else {
                    cameraId = frontCameraId;
                    // 重新裁剪
                    cutWidth = (screenWidth + cutWidth) >> 1;
                    cutHeight = cutWidth;
                    if ("cut".equals(captureMode)) {
                        drawCutBitmap();
                    } else {
                        ((ImageView) popupWindow.getContentView()
                                .findViewById(ViewIds.imageView2)).setImageBitmap(null);
                        ((ImageView) popupWindow.getContentView()
                                .findViewById(ViewIds.imageView2)).setBackgroundColor(Color
                                .argb(0, 0, 0, 0));
                    }
                }
                // 再重新创建相机
                surfaceCreated(surfaceHolder);
                // 配置相机
                configureCamera(surfaceHolder);
                // 启动摄像头预览
                camera.startPreview();
                if (cameraId == this.frontCameraId) {
                }
                // Captured images are dropped and the panel goes back to the shooting state for
                // the new camera.
                releaseResources(false);
                setCutPanelVisible(false);
            }
        }
        // 取消拍照
        else if (view.getId() == ViewIds.cut_button_back) {
            // Back in the popup works only 5 s after the last accepted capture click;
            // lastClickTime starts at 0, so it works at once before any shot.
            if ((System.currentTimeMillis() - lastClickTime) >= 5 * 1000) {
                cancelCapture();
            }
        }
    }

    /**
     * 在onCreate方法中进行初始化操作
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initWindow must run before setContentView because it calls requestWindowFeature.
        super.onCreate(savedInstanceState);
        // 初始化窗口
        initWindow();
        // 读intent参数
        readIntent();
        // 加载布局
        setContentView(LayoutIds.cut_main);
        // SurfaceView初始化
        initSurface();
        // 检测前后相机
        detectCameras();
        // 注册重力感应器，重力感应器也是一项系统服务
        registerSensor();
        // Shutter sound helper used by notifyShutter after preview-frame captures.
        shutterHelper = ShutterSound.getInstance(this);
    }

    /**
     * 销毁时回调
     */
    @Override
    protected void onDestroy() {
        // Unregisters the same listener instance registered in registerSensor.
        super.onDestroy();
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE))
                .unregisterListener(orientationListener);
        // true releases everything, including sub frames and the crop bitmap.
        releaseResources(true);
        if (popupWindow != null) {
            // The popup is dismissed and cleared so it cannot outlive the activity window.
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
    }

    /**
     * 按键回调，拦截菜单键，返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels with RESULT_CANCELED; menu is consumed and does nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancelCapture();
                return true;
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void cancelCapture() {
        // Assumes an open camera; the camera itself is released later in surfaceDestroyed.
        camera.stopPreview();
        releaseResources(true);
        setResult(RESULT_CANCELED, null);
        if (popupWindow != null)
            this.popupWindow.dismiss();
        // The result is set before finish so the caller sees RESULT_CANCELED.
        finish();
    }

    /**
     * 当Activity暂停时回调
     */
    @Override
    protected void onPause() {
        // Any pause ends the capture, so leaving the screen always returns RESULT_CANCELED.
        cancelCapture();
        super.onPause();
    }

    /**
     * 照片拍摄后回调
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Snapshot and flag are reset first so a pending preview-frame capture cannot run
        // alongside this one.
        System.gc();
        orientation = baseOrientation;
        pendingCapture = false;
        // 对拍摄的图片进行处理和缩放
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 将拍摄的原始图片生成图片文件保存到本地
        String imgFile = getFilesDir() + "imghd";

        try {
            @SuppressWarnings("resource")
            FileOutputStream out = new FileOutputStream(imgFile);
            // The JPEG is written to a file first so its bounds can be read before decoding a full
            // bitmap.
            out.write(data);
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFile, options);
        options.inJustDecodeBounds = false;
        // Example: 4096 wide gives ratio 4 and about 1024 wide; 800 wide gives 0, so inSampleSize
        // 1; BitmapFactory may round a value such as 2.9 truncated to 2 down to a power of two.
        int ratio = (int) ((float) options.outWidth / (float) 1024);
        options.inSampleSize = ratio <= 0 ? 1 : ratio;
        Bitmap previewBitmap = BitmapFactory.decodeFile(imgFile, options);
        int imgW = previewBitmap.getWidth();
        int imgH = previewBitmap.getHeight();
        // Only normal_hd builds mainBitmap and uploadData here; in other modes mainBitmap is left
        // as it was.
        if ("normal_hd".equalsIgnoreCase(captureMode)) {
            mainBitmap = CameraUtils.rotateAndScale(
                    getPictureRotation(), previewBitmap, 1024, 768);
            try {
                ByteArrayOutputStream oStream = new ByteArrayOutputStream();
                // Before Froyo the upload is encoded from a copy rotated a further 90 degrees;
                // JPEG quality is 90.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    backupBitmap = CameraUtils.rotateAndScale(
                            getPictureRotation() + 90, previewBitmap, 1024, 768);
                    backupBitmap.compress(Bitmap.CompressFormat.JPEG, 90, oStream);
                } else {
                    mainBitmap.compress(Bitmap.CompressFormat.JPEG, 90, oStream);
                }

                uploadData = oStream.toByteArray();
                oStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        showPreview(mainBitmap);
        // Recycled only after every rotateAndScale call has used it.
        if (previewBitmap != null) {
            previewBitmap.recycle();
        }
        // The extra copy is encoded already, so it is released here; finishCapture does not read
        // it in normal_hd.
        if (backupBitmap != null) {
            backupBitmap.recycle();
            backupBitmap = null;
        }
        // Switches the panel to review so the user can finish or restart.
        setCutPanelVisible(true);
    }

    /**
     * 预览帧数据回调：处理等待中的拍照命令，或缓存侧边帧
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 增加预览帧计数
        frameCount++;
        if (data != null) {
            // Same monitor as the click handler.
            synchronized (this) {
                // 同步
                if ((System.currentTimeMillis() - lastClickTime) > 2000) {
                    // 等待中的拍照命令
                    if (pendingCapture) {
                        pendingCapture = false;
                        orientation = baseOrientation;
                        try {
                            // Exceptions are printed and the shutter still plays.
                            processCapturedFrame(data, camera);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // 播放快门
                        notifyShutter();
                    }

                    // 记录预览帧，处理Sides图像
                    else if (frameBuffer != null) {
                        try {
                            captureSubFrame(data, camera);
                        } catch (Exception exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Surface的大小转变时回调，重新配置相机并显示裁切窗口
     *
     * @param surfaceHolder
     * @param format
     * @param width
     * @param height
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Preview is stopped only when a previous configureCamera marked it ready.
        if (surfaceReady)
            camera.stopPreview();
        // setParameters
        configureCamera(surfaceHolder);
        // 窗口
        showPopup();
    }

    /**
     * Surface创建时回调，打开相机
     *
     * @param holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null camera is opened fresh; otherwise reconnect is tried first and a new open is the
        // fallback.
        if (camera == null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                camera = Camera.open(cameraId);
                // 预览旋转90度
                camera.setDisplayOrientation(90);
            } else {
                // 2.2版本
                if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
                    camera = Camera.open();
                    camera.setDisplayOrientation(90);
                } else {
                    // 2.1及以下
                    camera = Camera.open();
                }
            }

        } else {
            try {
                camera.reconnect();
            } catch (IOException e) {
                e.printStackTrace();
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    camera = Camera.open(cameraId);
                    // 预览旋转90度
                    camera.setDisplayOrientation(90);
                } else {
                    // 2.2版本
                    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
                        camera = Camera.open();
                        camera.setDisplayOrientation(90);
                    } else {
                        // 2.1及以下
                        camera = Camera.open();
                    }
                }
            }

        }

    }

    /**
     * surface销毁回调 (1) camera.stopPreview() (2) camera.release()
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            // The callback is cleared before stopping and releasing so no frame arrives after
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            surfaceReady = false;
            camera.release();
            // Cleared so the next surfaceCreated opens a camera again.
            camera = null;
        }
    }

    /**
     * Discards its message; calls have no effect.
     */
    private void log(String msg) {
    }

    /**
     * Counts consecutive focus failures; it is reset only after the fourth failure.
     */
    private int focusRetryCount;

    /**
     * 自动对焦：前置摄像头直接拍照，后置摄像头先对焦
     */
    private void triggerAutoFocus() {
        // The switch button stays hidden during a shot until restartPreview shows it again.
        popupWindow.getContentView().findViewById(ViewIds.btn_change_camera).setVisibility(View.GONE);
        // Front camera skips focusing and reports success at once.
        if (cameraId == frontCameraId) {
            // 前置摄像头直接拍照
            onAutoFocus(true, camera);
        } else {
            // Rear camera requests autofocus and also starts an AutoFocusTask thread with this
            // activity.
            camera.autoFocus(this);
            // 对焦线程
            new Thread(new AutoFocusTask(this)).start();
        }
    }

    /**
     * 获取图片拍摄时候的角度值
     *
     * @return
     */
    private int getPictureRotation() {
        // Example on Froyo or later: LEFT gives 90 + 90 = 180 and RIGHT gives -90 + 90 = 0.
        int baseRotation = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? 90 : 0;
        switch (orientation) {
            case UPPER:
                return 0 + baseRotation;
            case LOWER:
                return 180 + baseRotation;
            case LEFT:
                return 90 + baseRotation;
            case RIGHT:
                return -90 + baseRotation;
        }
        return 0;
    }

    /**
     * 获取预览帧的旋转角度，非裁切模式下按重力感应的方向调整
     *
     * @return
     */
    private int getPreviewRotation() {
        // 前置摄像头需要多旋转180度
        int baseRotation = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? 90 : 0;
        // Example on Froyo or later with the front camera: base 270, plus 180 for LOWER in a
        // non-cut mode gives 450; in cut mode 270 is returned whatever the orientation.
        if (cameraId == frontCameraId) {
            baseRotation += 180;
        }

        // 非裁切模式下按重力感应的方向旋转
        if (!"cut".equalsIgnoreCase(captureMode)) {
            switch (orientation) {
                case UPPER:
                    return 0 + baseRotation;
                case LOWER:
                    return 180 + baseRotation;
                case LEFT:
                    return 90 + baseRotation;
                case RIGHT:
                    return -90 + baseRotation;
            }
            return 0;
        }
        return baseRotation;
    }

    /**
     * 返回拍摄结果
     */
    private void returnResult() {
        // Extras carry the upload JPEG, the thumbnail, the sub-frame count and the crop rectangle.
        Intent intent = new Intent();
        // 传递图像数据1
        intent.putExtra("uploadImgdata", uploadData);

        // 传递图像数据2
        intent.putExtra("previewImgdata", previewData);
        intent.putExtra("sub_frame_num", subFrameNum);
        // 传递拍照框的位置参数
        if ("normal".equalsIgnoreCase(captureMode)) {
            processRect[0] = processRect[1] = 0;
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                processRect[2] = mainBitmap.getHeight();
                processRect[3] = mainBitmap.getWidth();
            } else {
                processRect[2] = mainBitmap.getWidth();
                processRect[3] = mainBitmap.getHeight();
            }
        } else if ("normal_hd".equalsIgnoreCase(captureMode)) {
            processRect[0] = processRect[1] = 0;
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                processRect[2] = mainBitmap.getHeight();
                processRect[3] = mainBitmap.getWidth();
            } else {
                processRect[2] = mainBitmap.getWidth();
                processRect[3] = mainBitmap.getHeight();
            }
        }

        intent.putExtra("process_x", processRect[0]);
        intent.putExtra("process_y", processRect[1]);
        intent.putExtra("process_w", processRect[2]);
        intent.putExtra("process_h", processRect[3]);
        // resultBitmap must be non-null here; these two keys are replaced by 0 right below, so the
        // caller receives 0.
        intent.putExtra("process_pic_w", resultBitmap.getWidth());
        intent.putExtra("process_pic_h", resultBitmap.getHeight());
        // 最终图像的宽高以0值覆盖
        intent.putExtra("process_pic_w", 0);
        intent.putExtra("process_pic_h", 0);
        // Setting the result before finish delivers it to the caller.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // 重力感应监听，onDestroy时注销
    private OrientationListener orientationListener;

    private final void registerSensor() {
        // Accelerometer events are delivered at SENSOR_DELAY_GAME rate.
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The listener is kept in a field so onDestroy can unregister the same instance.
        orientationListener = new OrientationListener(this);
        sensorManager.registerListener(orientationListener, sensor,
                SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * 对焦后短震
     */
    private void vibrateShort() {
        // Vibration length comes from vibrateMillis.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(vibrateMillis);
    }

    private void notifyShutter() {
        // No shutter sound in normal_hd, where captures go through takePicture.
        if (!"normal_hd".equalsIgnoreCase(captureMode) && shutterHelper != null) {
            shutterHelper.play();
        }
    }

    /**
     * 重新开始预览
     */
    private void restartPreview() {

        // 有前置相机时显示切换按钮
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && hasFrontCamera
                && !"normal_hd".equalsIgnoreCase(captureMode)) {
            // Same rule as in showPopup: the switch button is shown only on Gingerbread or later
            // with a front camera and outside normal_hd.
            popupWindow.getContentView().findViewById(ViewIds.btn_change_camera)
                    .setVisibility(View.VISIBLE);
        } else {
            popupWindow.getContentView().findViewById(ViewIds.btn_change_camera)
                    .setVisibility(View.GONE);
        }

        // 隐藏操作按钮，显示textView
        setCutPanelVisible(false);

        // 允许再次拍摄
        canCapture = true;
        // Below two frames the last shot used takePicture, which stops the preview, so it is
        // restarted; frame grabs leave the preview running.
        if (frameCount < 2) {
            camera.startPreview();
        }
        // Redraws the crop overlay, which releaseResources(true) may have freed.
        if ("cut".equals(captureMode)) {
            drawCutBitmap();
        }
    }

    private void showPopup() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView;
        // Layout variant is chosen by platform version.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            popView = inflater.inflate(LayoutIds.cut_window2, null);
        } else {
            popView = inflater.inflate(LayoutIds.cut_window1, null);
        }

        // The window is created only on the first call; later calls reuse it.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
        }
        // 隐藏工具条
        Button btn_ok = (Button) popView.findViewById(ViewIds.btn_ok);
        Button btn_restart = (Button) popView.findViewById(ViewIds.btn_restart);
        Button btn_finish = (Button) popView.findViewById(ViewIds.btn_finish);
        Button btn_change_camera = (Button) popView.findViewById(ViewIds.btn_change_camera);
        LinearLayout linearLayout = (LinearLayout) popView.findViewById(ViewIds.cup_window_linearLayout1);
        // The button row stays hidden until a shot is taken.
        linearLayout.setVisibility(View.INVISIBLE);
        // 显示预览
        QDCaptureImageView captureShowView = (QDCaptureImageView) popView.findViewById(ViewIds.imageView1);
        captureShowView.setOnCaptureShowListener(this);
        captureShowView.setOnClickListener(this);
        captureShowView.setOnCaptureShowListener(this);
        btn_ok.setOnClickListener(this);
        btn_restart.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_change_camera.setOnClickListener(this);
        Button cut_button_back = (Button) popView.findViewById(ViewIds.cut_button_back);
        cut_button_back.setOnClickListener(this);

        // 有前置相机时显示切换按钮
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && hasFrontCamera
                && !"normal_hd".equalsIgnoreCase(captureMode)) {
            btn_change_camera.setVisibility(View.VISIBLE);
        } else {
            btn_change_camera.setVisibility(View.GONE);
        }

        // 画裁边框(如果是"cut模式",则要添加裁切框，动态背景)
        if ("cut".equals(captureMode)) {
            drawCutBitmap();
        } else {
            ImageView previewView = (ImageView) popupWindow.getContentView()
                    .findViewById(ViewIds.imageView2);
            previewView.setImageBitmap(null);
            previewView = (ImageView) popupWindow.getContentView()
                    .findViewById(ViewIds.imageView2);
            previewView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        }
        // Shown over the surface view, filling it horizontally.
        if (popupWindow != null) {
            popupWindow.showAtLocation(this.surfaceView, Gravity.CLIP_VERTICAL
                    | Gravity.FILL_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Full-screen overlay bitmap shown in imageView1; freed by releaseResources(true) and
     * recreated by drawCutBitmap.
     */
    private Bitmap cutBitmap;

    private void drawCutBitmap() {
        // 有前置相机时重新生成裁切框位图
        if (hasFrontCamera && null != cutBitmap) {
            cutBitmap.recycle();
            cutBitmap = null;
        }
        if (cutBitmap == null) {
            // Sized from screenWidth and screenHeight as set by configureCamera.
            cutBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
        }

        Canvas tempCanvas = new Canvas(cutBitmap);
        Paint paint = new Paint();
        // Outside cut mode the bitmap stays blank.
        if ("cut".equals(captureMode)) {
            drawCutOverlay(tempCanvas, paint, false);
        }
        if (popupWindow != null) {
            // Needs the popup; before showPopup the bitmap is drawn but not shown.
            ImageView view = (ImageView) popupWindow.getContentView().findViewById(
                    ViewIds.imageView1);
            view.setImageBitmap(cutBitmap);
        }
    }

    final void finishCapture() {
        // 合成原始图像和侧面帧图像
        if (!"normal_hd".equalsIgnoreCase(captureMode)) {
            // Before Froyo the composite is built from the extra-rotated copy made in
            // processCapturedFrame.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                resultBitmap = composeSubFrames(backupBitmap);
                // 没有侧边帧时合成结果就是backupBitmap本身，不能回收
                if (resultBitmap != backupBitmap)
                    backupBitmap.recycle();
                backupBitmap = null;
            } else {
                // mainBitmap may be returned unchanged when there are no sub frames.
                resultBitmap = composeSubFrames(mainBitmap);
            }

            // 预览缩略数据与上传数据
            ByteArrayOutputStream oStream = new ByteArrayOutputStream();
            // The thumbnail comes from the composite; the upload is encoded at JPEG quality 50.
            saveCompressedPreview(resultBitmap);
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 50, oStream);

            uploadData = oStream.toByteArray();

            try {
                oStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // In normal_hd uploadData was already encoded in onPictureTaken, so mainBitmap is used
            // as is.
            resultBitmap = mainBitmap;
        }
        // Sets RESULT_OK with the collected data and finishes the activity.
        returnResult();
    }

}
