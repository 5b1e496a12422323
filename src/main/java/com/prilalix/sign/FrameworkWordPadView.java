/*
 * Signature pad view that draws touch strokes into an off-screen bitmap the size of the display
 * and shows that bitmap in onDraw. onTouchEvent records the start point on press and draws one
 * line segment for each buffered and current move sample. It reports each new point and each
 * stroke end to the registered StrokeListener. Touches are ignored once 1500 segments have been
 * drawn since the last reset, and clear repaints white and resets that count. saveScaledBitmap
 * writes a scaled PNG to app-private storage and releases the bitmap, after which onDraw shows
 * nothing.
 */
package com.prilalix.sign;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;

public class FrameworkWordPadView extends View {

	/**
	 * 画笔
	 */
	private Paint paint;
	
	/**
	 * 画布
	 */
	private Canvas canvas;
	
	/**
	 * 画布路径
	 */
	private Path path;
	
	/**
	 * 画布宽度
	 */
	private int width;
	
	/**
	 * 画布高度
	 */
	private int height;
	
	/**
	 * Segments drawn since the last reset; onTouchEvent stops handling touches once this reaches
	 * 1500.
	 */
	private int pointCount = 0;
	private Context context;
	private StrokeListener touchListener;

	/**
	 * End of the last drawn segment, in view pixels; the next segment starts here.
	 */
	public float lastX;
	public float lastY;
	private int historyCount = 0;
	private Bitmap bitmap;
	boolean touchEnabled = true;

	/**
	 * Unlike the layout constructor, this one creates no bitmap or canvas and records no context.
	 */
	public FrameworkWordPadView(Context context) {
		super(context);
		init();
	}

	public FrameworkWordPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The context must be an Activity, because it is cast to one here to read the display
		// size.
		Activity activity = (Activity) context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		// The bitmap is sized to the whole display, not to the view's measured size.
		width = display.getWidth();
		height = display.getHeight();

		init();
		resetCanvas();
	}
	
	private void setLastPoint(float lastX, float lastY) {
		this.lastX = lastX;
		this.lastY = lastY;
	}

	private void init() {
		initPaint();

		path = new Path();
	}

	/**
	 * The line is drawn with truncated int coordinates, but the stored last point and the listener
	 * get the float values.
	 */
	private void drawSegment(float currentX, float currentY) {
		int x = (int) currentX;
		int y = (int) currentY;
		canvas.drawLine((int) lastX, (int) lastY, x, y, paint);
		pointCount++;
		
		setLastPoint(currentX, currentY);

		if (touchListener != null) {
			touchListener.onStrokePoint(lastX, lastY);
		}

	}

	/**
	 * 初始化画笔
	 */
	private void initPaint() {
		paint = new Paint(Paint.DITHER_FLAG);
		// 抗锯齿
		paint.setAntiAlias(true);
		paint.setDither(true); // 设置抖动
		paint.setColor(Color.BLACK); // 画笔颜色
		paint.setStyle(Style.STROKE); // 设置填充方式为描边
		paint.setStrokeJoin(Join.ROUND); // 拐角连接样式为圆角
		paint.setStrokeCap(Paint.Cap.ROUND); // 设置笔触的样式？ 圆形
		paint.setStrokeWidth(5); // 画笔粗细为5像素
	}

	private void notifyStrokeEnd() {
		if (touchListener != null) {
			touchListener.onStrokeEnd();
		}
	}

	/**
	 * The bitmap and canvas are created only on the first reset and reused after that. The paint
	 * is borrowed to fill white, then rebuilt by initPaint to get back the black 5-pixel stroke.
	 */
	private void resetCanvas() {
		pointCount = 0;
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(bitmap);
		}
		paint.setStyle(Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, width, height, paint);
		
		initPaint();
	}

	/**
	 * 放大笔迹
	 */
	public String saveScaledBitmap(int targetWidth, int targetHeight) {
		// Each axis is scaled on its own: a 1280x720 bitmap scaled to 440x240 uses factors 0.34375
		// and about 0.333, so the aspect ratio can change.
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		Bitmap sourceBitmap = bitmap;
		Matrix matrix = new Matrix();
		matrix.postScale(((float) targetWidth / bmpWidth),
				((float) targetHeight / bmpHeight));
		Bitmap scaled = Bitmap.createBitmap(sourceBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);

		// sourceBitmap and bitmap are the same object; afterwards the field is null, so onDraw
		// draws nothing.
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
		}

		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		String savePath = "";
		// 保存图片
		try {
			// The quality value 50 has no effect for lossless PNG. The file is overwritten on each
			// save, and SaveClickListener reads it back by this same name.
			FileOutputStream fos = context.openFileOutput("image.png",Context.MODE_PRIVATE);
			scaled.compress(CompressFormat.PNG, 50, fos);
			fos.close();
			savePath = context.getFilesDir() + "/image.png";
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This stays an empty string when writing the file failed.
		return savePath;
	}

	public void clear() {
		resetCanvas();
		invalidate();
	}

	protected void onDraw(Canvas mCanvas) {
		if ((bitmap != null) && !(bitmap.isRecycled())) {
			mCanvas.drawBitmap(bitmap, 0, 0, paint);
			mCanvas.drawPath(path, paint);
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 监听触屏移动事件
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Once the limit is reached, returning false stops consuming touches, including the up
		// event, so onStrokeEnd is not reported for that stroke.
		if (pointCount < 1500) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			// A press only sets the start point; nothing is drawn or reported until the first
			// move.
			case MotionEvent.ACTION_DOWN:
				setLastPoint(x, y); 
				invalidate(); 
				break;

			case MotionEvent.ACTION_UP:
				notifyStrokeEnd();
				invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				// Buffered samples since the last move event are drawn in order before the current
				// point. Each one counts toward the 1500 limit.
				int historySize = event.getHistorySize();
				for (int i = 0; i < historySize; i++) {
					drawSegment((int) event.getHistoricalX(i), (int) event.getHistoricalY(i));
					invalidate();
				}
				drawSegment(x, y); 
				invalidate();
				break;
			}
			return true;
		}
		return false;
	}

	public void setOnTouchEventListener(StrokeListener touchListener) {
		this.touchListener = touchListener;
	}
}
