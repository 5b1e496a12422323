/*
 * Final confirmation screen of the phone-change flow, opened by
 * VerifyCodeActivity.openDetailsPage. Once its views are set up it finishes any
 * SettingUpdatePhoneInput still on ActivityStack. The back and confirm buttons both finish it with
 * RESULT_OK, which VerifyCodeActivity.onActivityResult turns into its own RESULT_OK finish, while
 * the toolbar home item finishes without setting a result.
 */
package cn.net.caldaria.updatePhone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.net.caldaria.R;
import cn.net.caldaria.base.ActivityStack;
import cn.net.caldaria.base.BaseActivity;

import com.prilalix.util.AppUtils;

public class SettingUpdatePhoneDetails extends BaseActivity implements
		View.OnClickListener {

	private Button confirmButton;

	private String photoFlag;

	/**
	 * Looks up a live instance of cls on ActivityStack and finishes it; a null lookup, when no
	 * such activity is open, is skipped.
	 */
	private void finishActivityOfClass(Class cls) {
		Activity act = ActivityStack.getInstance().findActivity(cls);
		if (act != null) {
			act.finish();
		}
	}

	/**
	 * taskId is only passed through; the method logs a fixed string and closes with RESULT_OK.
	 */
	private void showTaskDetail(String taskId) {
		AppUtils.logDebug("*****toTaskDetail");

		finishWithResult();
	}

	private void finishWithResult() {
		setResult(RESULT_OK, new Intent());
		finish();
	}

	private void closePhoneInput() {
		finishActivityOfClass(SettingUpdatePhoneInput.class);
	}

	/********** super methods **********/
	@Override
	public void initViews() {
		// The 标识 of the created task, from VerifyCodeActivity.openDetailsPage.
		photoFlag = getIntent().getStringExtra("photo_flag");
		// Runs from initViews, so the input screen is finished as soon as this page is set up,
		// before any button is tapped.
		closePhoneInput();
	}

	public void showTitle(String title) {
		((Button) findViewById(R.id.back)).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(title);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.button_confirm:
			showTaskDetail(photoFlag);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_update_phone_details);

		confirmButton = (Button) findViewById(R.id.button_confirm);
		confirmButton.setOnClickListener(this);

		showTitle(getString(R.string.update_phone_info));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

}
