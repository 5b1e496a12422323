/*
 * Landscape signature capture screen. The pad reports each drawn point and each stroke end through
 * PadTouchListener into pointList. The clear button pushes that list into a three-slot ring buffer
 * of past attempts. The OK button flushes the list into pointArray, saves a scaled PNG of the pad
 * and calls saveSignature. saveSignature returns the final points, the stored attempts and the
 * image as a hex string in a RESULT_OK intent, then finishes.
 */
package com.prilalix.sign;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.prilalix.framework.LayoutIds;
import com.prilalix.framework.ViewIds;
import com.prilalix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameworkSignActivity extends Activity {

	private FrameworkWordPadView padView;
	
	private void setPadView(FrameworkWordPadView padView) {
		this.padView = padView;
	}

	private RingBuffer ringBuffer;

	/**
	 * This handler is bound to the main looper so SaveClickListener can post the empty-signature
	 * prompt as message 1.
	 */
	public Handler handler = new SignHandler(this, Looper.getMainLooper());
	
	/**
	 * Raw list of boxed ints: an x,y pair for each stroke point, (-1, 0) after each stroke and
	 * (-1, -1) after each finished attempt.
	 */
	List pointList;
	/**
	 * Only flushPoints sets this, and saveSignature relies on it having run first.
	 */
	private int[] pointArray;
	public String packageName;

	/**
	 * 保存签名
	 */
	void saveSignature(String imgHexStr) {

		JSONObject resultJson = new JSONObject();
		try {
			resultJson.put("finalSignData", AppUtils.intArrayToJson(pointArray));
			JSONArray attemptsJson = new JSONArray();
			// The attempts come oldest first, at most three, each as a nested array; an attempt
			// [10,20,-1,0,-1,-1] gives [[10,20,-1,0,-1,-1]], which is stored as a string rather
			// than as a JSON value.
			Object[] attempts = ringBuffer.toArray();
			for (int i = 0; i < attempts.length; i++) {
				int[] attempt = (int[]) attempts[i];
				JSONArray attemptJson = new JSONArray();

				for (int j = 0; j < attempt.length; j++) {
					attemptJson.put(attempt[j]);
				}
				attemptsJson.put(attemptJson);
			}

			resultJson.put("cleanedSignData", attemptsJson.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent();
		intent.putExtra("usersignature", resultJson.toString());
		intent.putExtra("baseimg", imgHexStr);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Example: pointList [10,20,11,21,-1,0] becomes pointArray [10,20,11,21,-1,0,-1,-1], and the
	 * list is emptied.
	 */
	final void flushPoints() {
		pointList.add(-1);
		pointList.add(-1);
		pointArray = new int[pointList.size()];
		for (int i = 0; i < pointArray.length; i++) {
			pointArray[i] = (Integer) pointList.get(i);
		}
		pointList.clear();
	}
	
	/**
	 * This uses the same terminator and copy as flushPoints, but the attempt goes to the ring
	 * buffer, where a fourth push drops the oldest. Clearing with nothing drawn still pushes an
	 * attempt of just [-1, -1].
	 */
	public void pushPoints() {
		pointList.add(-1);
		pointList.add(-1);
		int[] attempt = new int[pointList.size()];

		for (int i = 0; i < attempt.length; i++) {
			attempt[i] = (Integer) pointList.get(i);
		}

		ringBuffer.push(attempt);
		pointList.clear();
	}

	public FrameworkWordPadView getPadView() {
		return padView;
	}

	public void initRingBuffer() {
		ringBuffer = new RingBuffer(3);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		packageName = this.getApplication().getPackageName();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(LayoutIds.framework_sign, null);
		
		setContentView(view);
		
		setPadView((FrameworkWordPadView) findViewById(ViewIds.pad));
		Button delButton = (Button) findViewById(ViewIds.paylugin_sign_del_button);
		Button okButton = (Button) findViewById(ViewIds.paylugin_sign_ok_button);
		// Both the buffer and the list must exist before the listeners set up below can fire.
		initRingBuffer();
		pointList = new ArrayList();

		delButton.setOnClickListener(new DeleteClickListener(this));
		okButton.setOnClickListener(new SaveClickListener(this));
		this.getPadView().setOnTouchEventListener(new PadTouchListener(this));

	}

	/**
	 * Returning true consumes the back key, so the back key does not close this screen; other keys
	 * get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
