/*
 * Handler that turns two message codes into calls on its activity: SHOW_LOADING_PROGRESS calls
 * showProgress, HIDE_LOADING_PROGRESS calls hideProgress, and any other code is ignored. It is
 * built with Handler's no-argument constructor, so it delivers on the looper of the thread that
 * creates it.
 */
package cn.net.caldaria.base;

import android.os.Handler;
import android.os.Message;

class BaseActivityHandler extends Handler{
	/**
     * 显示加载进度
     */
    static final int SHOW_LOADING_PROGRESS = 0x00;
	/**
     * 隐藏加载进度
     */
    static final int HIDE_LOADING_PROGRESS = 0x01;

	private final BaseActivity activity;
	
	BaseActivityHandler(BaseActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case SHOW_LOADING_PROGRESS:
				activity.showProgress();
				break;
				
			case HIDE_LOADING_PROGRESS:
				activity.hideProgress();
				break;
				
			default:
				break;
		}
	}
}
