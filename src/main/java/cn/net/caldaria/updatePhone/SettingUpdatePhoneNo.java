/*
 * Settings screen that branches into the phone-change flow: one row opens the new-number input
 * screen, the other opens the verification-code screen. onCreate only sets the layout, initViews
 * attaches this activity as the click listener of both rows, and onClick routes by view id. The
 * toolbar home item closes the screen and other menu items go to the superclass.
 */
package cn.net.caldaria.updatePhone;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import cn.net.caldaria.R;
import cn.net.caldaria.base.BaseActivity;
import cn.net.caldaria.updatePhone.activity.SettingUpdatePhoneInput;
import cn.net.caldaria.updatePhone.activity.VerifyCodeActivity;

public class SettingUpdatePhoneNo extends BaseActivity implements View.OnClickListener {

	RelativeLayout changePhoneLayout;
	RelativeLayout verifyLayout;

	private void openChangePage() {

		startActivity(new Intent(this, SettingUpdatePhoneInput.class));
	}

	private void openVerifyPage() {

		// Started with no extras, so VerifyCodeActivity.initAction matches none of its action
		// branches: no title, no SMS request and no countdown start.
		startActivity(new Intent(this, VerifyCodeActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_update_phone_no);
	}

	@Override
	public void initViews() {
		changePhoneLayout = (RelativeLayout) findViewById(R.id.change_phone_layout);
		verifyLayout = (RelativeLayout) findViewById(R.id.verify_phone_layout);

		changePhoneLayout.setOnClickListener(this);
		verifyLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_phone_layout:
			openChangePage();
			break;

		case R.id.verify_phone_layout:
			openVerifyPage();
			break;

		}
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
