/*
 * ImageView that calls a registered CaptureShowListener each time it draws, before normal drawing;
 * exceptions from either are printed and not rethrown.
 */
package com.prilalix.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

	/**
	 * 
	 * 截取框图像显示控件，绘制时通知监听器对象
	 */
	public class QDCaptureImageView extends ImageView {
	    private CaptureShowListener listener;
	    public QDCaptureImageView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }


	    @Override
	    protected void onDraw(Canvas canvas) {

	        try {
	        	if(listener!=null){
	        		listener.onShow();
	        	}
	            super.onDraw(canvas);
	        }catch(Exception e){
	            e.printStackTrace();
	        }

	    }
	    /**
	     * Passing null stops the notifications; only one listener is held.
	     */
	    public void setOnCaptureShowListener(CaptureShowListener listener) {
	        this.listener = listener;
	    }


	}
