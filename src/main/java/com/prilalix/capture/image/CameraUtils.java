package com.prilalix.capture.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CameraUtils {
	/**
	 * 
	 * @return 返回系统数据区可用size
	 */
	public static long getDataAvailableSize() {

		return getAvailableSize("/data");
	}
	
	/**
	 * 获取外置用户区空间
	 * @return
	 */
	public static long getExternalAvailableSize() {

		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? getAvailableSize(Environment
				.getExternalStorageDirectory().toString()) : 0;
	}
	
	private static long getAvailableSize(String source) {
		StatFs statFs = new StatFs(source);
		statFs.restat(source);
		long availableBlocks = statFs.getAvailableBlocks();
		long blockSize = statFs.getBlockSize();
		// Both factors are long, so large volumes do not overflow int.
		return availableBlocks * blockSize;
	}
	
	/**
	 * Rotates and scales the Bitmap.
	 * @param angle
	 *            The rotation of the image in degrees.
	 * @param source
	 *            The Bitmap which to be rotated and scaled.
	 * @param w
	 *            The target width of the Bitmap.
	 * @param h
	 *            Not used; the height follows the aspect ratio.
	 * @return The new Bitmap instance.
	 */
	public static final Bitmap rotateAndScale(final float angle,
			final Bitmap source, int w, int h) {
		float srcWidth = source.getWidth();
		float srcHeight = source.getHeight();
		float scaleWidth = (float) w / srcWidth;
		// The height follows the aspect ratio: 1280x720 with w=640 gives scaledH 360, and both
		// factors are 0.5.
		int scaledH = (int) ((float) w / srcWidth * srcHeight);
		float scaleHeight = (float) scaledH / srcHeight;
		Matrix matrix = new Matrix();
		// Rotation is about the source centre; the scale is applied after it.
		if (angle != 0)
			matrix.setRotate(angle, srcWidth / 2, srcHeight / 2);
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(source, 0, 0, (int) srcWidth,
				(int) srcHeight, matrix, true);
	}
	
	/**
	 * Decodes the preview frame to a Bitmap.
	 * @param data
	 *            The preview frame to be decoded.
	 * @param camera
	 *            The Camera instance which used to preview.
	 * @return The Bitmap instance of the preview frame.
	 */
	@SuppressLint("NewApi")
	public static final Bitmap decodePreviewFrame(final byte[] data,
			final Camera camera) {
		Bitmap bitmap = null;
		Camera.Parameters parameters = camera.getParameters();
		int format = parameters.getPreviewFormat();
		int w = parameters.getPreviewSize().width;
		int h = parameters.getPreviewSize().height;

		// On SDK 8 and above only NV21 is decoded, so YUY2 returns null there.
		if ((format == ImageFormat.NV21) || (format == ImageFormat.YUY2)) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				int pixels[] = new int[data.length];
				nv21ToArgb(pixels, data, w, h);
				bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.RGB_565);
			} else {
				if (format == ImageFormat.NV21){
					Rect rect = new Rect(0, 0, w, h);
					YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, w, h,
							null);
					ByteArrayOutputStream baos=new ByteArrayOutputStream();
					// JPEG round trip at quality 50; bitmap stays null if compression fails.
					if (yuvImage.compressToJpeg(rect, 50, baos)){
						byte[] rawImage = baos.toByteArray();
						bitmap=BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length); 
						try {
							baos.close();
						} catch (IOException e) {
							e.printStackTrace();
						} 
					} 
				}
			}

		} else if ((format == ImageFormat.RGB_565)
				|| (format == ImageFormat.JPEG)) {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}

		return bitmap;
	}
	
	/**
	 * Selects the best preview size on the arguments.
	 * @param camera
	 *            The Camera instance which used to preview.
	 * @param w
	 *            The widths the preview size can be.
	 * @param h
	 *            The height the preview size can be.
	 * @param parameters
	 *            The camera parameters holding the supported preview sizes.
	 * @return The preview size selected.
	 */
	public static Camera.Size choosePreviewSize(final Camera camera,
			final int w, final int h, final Camera.Parameters parameters) {
		boolean firstFitPending = true;
		int width = 0;
		int height = 0;
		
		boolean isUse640x480 = false;
		int width640 = 0;
		int height480 = 0;
		
		boolean isUseCoolPad320 = false;
		boolean isUseCoolPad352 = false;
		int width320 = 0;
		int height240 = 0;
		int width352 = 0;
		int height288 = 0;
		
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		for (int i = 0; i < sizes.size(); i++) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				if (firstFitPending && h - sizes.get(i).height >= 0
						&& w - sizes.get(i).width >= 0) {
					width = sizes.get(i).width;
					height = sizes.get(i).height;
					firstFitPending = false;
				}
			} else {
				// From SDK 8 on, the size is compared with w and h swapped; the first size that
				// fits, in list order, is kept.
				if (firstFitPending && w - sizes.get(i).height >= 0
						&& h - sizes.get(i).width >= 0) {
					width = sizes.get(i).width;
					height = sizes.get(i).height;
					firstFitPending = false;
				}
			}
			
			// 支持 640x480 时优先使用
			if (sizes.get(i).height == 480 && sizes.get(i).width == 640){
			isUse640x480 = true;
			width640 = 640;
			height480 = 480;}
			
			// CoolPad 机型支持 320x240
			if (sizes.get(i).height == 240 && sizes.get(i).width == 320
					&& Build.MODEL.indexOf("CoolPad") != -1) {
				isUseCoolPad320 = true;
				width320 = 320;
				height240 = 240;
			}
			
			// CoolPad 机型支持 352x288
			if (sizes.get(i).height == 288 && sizes.get(i).width == 352
					&& Build.MODEL.indexOf("CoolPad") != -1) {
				isUseCoolPad352 = true;
				width352 = 352;
				height288 = 288;
			}
		}
		
		// 优先级：352x288 > 320x240 > 640x480 > 第一个合适的尺寸
		if (isUse640x480){
			width= width640;
			height=height480;
		}
		
		if (isUseCoolPad320){
			 width= width320;
			 height=height240;
		}
		
		if (isUseCoolPad352){
			 width= width352;
			 height=height288;
		}
		
		// Later matches overwrite earlier ones; if nothing matched, a 0x0 size is returned.
		return camera.new Size(width, height);
	}
	 
	/**
	 * Returns the image cache path on the internal storage.<br/>
	 * @param context
	 *            The Context instance of the application which want cache.
	 * @return The image cache path on the internal storage.
	 */
	public static String getInternalImageCachePath(final Context context) {
		File file;
		// Both branches use the internal cache dir; the returned "/img" subfolder itself is not
		// created here.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file = context.getCacheDir(); 

		} else {
			file = context.getCacheDir();
		}

		if (!file.exists()) {

			file.mkdirs();

		}
		
		String path = file.getAbsolutePath();

		return path + "/" + "img";

	}
	
	/**
	 * 返回图片缓存路径，外部存储可用时放在外部存储上，目录不存在时会创建
	 * @param context
	 * @return
	 */
	public static String getImageCachePath(final Context context) {
		File file;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/data/"
					+ context.getPackageName()
					+ "/cache" + "/img";
			file = new File(path);
		} else {
			file = context.getCacheDir();
		}

		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();

	}

	/**
	 * Sorts the list and then returning it in descending order.
	 * @param dest
	 *            The list holding the Integer instances.
	 * @return The sorted list.
	 */
	public static final List sortDescending(List dest) {
		// Sorts in place and returns the same list; its elements must be mutually comparable.
		Collections.sort(dest);
		Collections.reverse(dest);

		return dest;
	}

	/**
	 * Decodes the NV21 format data to ARGB pixels.
	 * @param dest
	 *            The destination of pixel data decoded.
	 * @param data
	 *            The source of NV21 format data.
	 * @param w
	 *            The width of the frame.
	 * @param h
	 *            The height of the frame.
	 */
	public static final void nv21ToArgb(int[] dest, byte[] data, int w, int h) {
		final int frameSize = w * h;
		final byte[] yArray = data;
		int p;

		for (int j = 0, yp = 0; j < h; ++j) {
			// NV21 stores w*h Y bytes, then interleaved V,U bytes at half resolution; rows j and
			// j+1 share one chroma row, so with w=4 rows 0 and 1 both start reading at index 16.
			int uvp = frameSize + (j >> 1) * w;
			int u = 0;
			int v = 0;
			for (int i = 0; i < w; ++i, ++yp) {
				// Luma below 16 is clamped to 0 so the product never goes negative.
				int y1 = (0xff & yArray[yp]) - 16;

				if (y1 < 0) {
					y1 = 0;
				}

				// One V,U pair covers two neighbouring pixels; V comes before U.
				if (0 == (i & 1)) {
					v = (0xff & data[uvp++]) - 128;
					u = (0xff & data[uvp++]) - 128;
				}

				// Fixed point with 10 fraction bits (1192/1024 is about 1.164); clamping to 262143
				// keeps 18 bits, and the shifts take the top 8 bits of each channel.
				final int y1192 = 1192 * y1;
				int r = (y1192 + 1634 * v);
				int g = (y1192 - 833 * v - 400 * u);
				int b = (y1192 + 2066 * u);

				r = (r < 0) ? 0 : (r > 262143) ? 262143 : r;
				g = (g < 0) ? 0 : (g > 262143) ? 262143 : g;
				b = (b < 0) ? 0 : (b > 262143) ? 262143 : b;

				p = 0xff000000 | (r << 6 & 0xff0000) | (g >> 2 & 0xff00)
						| (b >> 10 & 0xff);
				dest[yp] = p;
			}
		}
	}
	
	
	 // 将 Bitmap 压缩为 JPEG 字节数组
    public static byte[] toJpegBytes(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();

    }
    
    /**
     * 计算出 "外部矩形"的内部"长形"矩形坐标和尺寸
     * @param targetwidth
     * @param targetheight
     * @param srcwidth
     * @param srcheight
     * @return x,y,w.h
     */
    public static int[] computeCenteredRect(int targetwidth,int targetheight,int srcwidth,int srcheight,int innerwidth,int innerheight){
    	int[] rect={0,0,0,0};
    	int w = 0,h = 0;

    			// Target 1000x500, source 2000x1000, inner 500x250 gives w=1000, h=500, x=500,
    			// y=250; below SDK 8 the inner axes are swapped.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
    				w = (srcwidth * innerwidth)
    						/ targetwidth;
    				h = (innerheight * srcheight)
    						/ targetheight;
    			} else {
    				w = (srcwidth * innerheight)
    						/ targetheight;
    				h = (innerwidth * srcheight)
    						/ targetwidth;
    			}
    	// Shifting halves the leftover margin to centre the rect; an odd remainder rounds down.
    	rect[0] = (srcwidth - w) >> 1;
		rect[1] = (srcheight - h) >> 1;
		rect[2] = w;
		rect[3] = h;
		return rect;
    	
    }

}
