/*
 * Crops a bitmap to the square at its top-left corner, with the shorter dimension as its side, and
 * returns it as JPEG bytes at quality 100; RGB_565 drops any alpha. Example: an 80x50 bitmap
 * yields 50x50 taken from its left 50 columns.
 */
package cn.net.caldaria.wechat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {
	public static byte[] compressToJpeg(Bitmap bitmap, boolean isImage){
		int width = 0, height = 0;
		if(bitmap.getHeight()>bitmap.getWidth()){
			width = bitmap.getWidth();
			height = bitmap.getWidth();
		}else{
			width = bitmap.getHeight();
			height = bitmap.getHeight();
		}
		Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(resultBitmap);
		
		while(true){
			Rect srcRect = new Rect(0,0, width, height);
			Rect destRect = new Rect(0, 0, width, height);
			canvas.drawBitmap(bitmap, srcRect, destRect, null);
			
			// With isImage true, the source bitmap is recycled and must not be used afterwards;
			// the intermediate square is recycled here in every case.
			if(isImage) {
				bitmap.recycle();
			}
			
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			
			resultBitmap.recycle();
			
			byte[] bitmapData = os.toByteArray();
			
			// close on a ByteArrayOutputStream has no effect, so the first pass returns.
			try {
				os.close();
			return bitmapData;
			} catch (Exception e) {
				width = bitmap.getHeight();
				height = bitmap.getHeight();
			}
		}
	}
}
