/*
 * Screen where the user enters a new phone number. Setup disables submit, loads the saved phone,
 * agent number and ticket from preferences, then queries the account-change status;
 * UpdateInfoSuccessListener closes the screen through onChangeTaskFound for an accepted status.
 * Submitting stores the typed number and sends a verify-task request, whose success opens
 * VerifyCodeActivity for request code 1, and a RESULT_OK from it finishes this screen with
 * RESULT_OK too.
 */
package cn.net.caldaria.updatePhone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.caldaria.R;
import cn.net.caldaria.base.BaseActivity;
import cn.net.caldaria.network.NetworkManager;
import cn.net.caldaria.network.RequestBuilder;

import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

public class SettingUpdatePhoneInput extends BaseActivity implements
		View.OnClickListener {

	private Button submitButton;
	private EditText phoneEditText;
	private TextView phoneNumberView;

	/**
	 * Set only when submit is tapped; requestPhoneChangeTask and openVerifyCodePage both read it,
	 * so it must be assigned before either runs.
	 */
	private String phoneNumber;
	/**
	 * Shown read-only as the current number; the "phoneNumber" preference may be absent, leaving
	 * null.
	 */
	private String savedPhoneNumber;

	private String agentNo;
	private String userTicket;

	/**
	 * taskFlag is ignored; any accepted status just closes this screen with RESULT_OK.
	 */
	final void onChangeTaskFound(String taskFlag) {
		finishWithOk();
	}

	private void finishWithOk() {
		setResult(RESULT_OK, new Intent());
		finish();
	}

	/**
	 * The action_update_phone flag selects the phone-change branch in
	 * VerifyCodeActivity.initAction and PreCheckSuccessListener, and update_phone replaces that
	 * screen's saved number when non-empty.
	 */
	final void openVerifyCodePage() {
		Intent intent = new Intent(this, VerifyCodeActivity.class);
		intent.putExtra("action_flag", "action_update_phone");
		intent.putExtra("update_phone", phoneNumber);
		startActivityForResult(intent, 1);
	}

	/**
	 * 查询账户信息变更状态
	 */
	private void requestAccountInfo() {
		DialogUtil.showProgressDialog(this, "加载中");

		// agentNo and userTicket are filled in initViews, so this request must not be sent before
		// they are read.
		String paramBody = RequestBuilder.buildAccountStatusQuery(agentNo, userTicket, "手机号变更");

		NetworkManager requestTask = NetworkManager.getInstance(this, getClass().getName());
		AppUtils.logDebug("接口_账户信息变更_查看状态：req = " + paramBody);

		requestTask.setEntryUrl("https://server.example/api/entry.php");
		requestTask.setTimeoutMs(30000);
		requestTask.sendRequest(paramBody, new UpdateInfoSuccessListener(this),
				new UpdateInfoErrorListener(this));
	}

	final void enableSubmit() {
		submitButton.setEnabled(true);
		submitButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.register_btn_red));
	}

	final void disableSubmit() {
		submitButton.setEnabled(false);
		submitButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.register_btn_gray));
	}

	/**
	 * Built during construction with this activity, before onCreate runs, and attached to the
	 * input field in initViews.
	 */
	private TextWatcher phoneTextWatcher = new PhoneInputWatcher(this);

	@Override
	public void initViews() {
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);

		// Submit starts disabled; enableSubmit and disableSubmit are the only methods here that
		// change it.
		disableSubmit();

		phoneEditText = (EditText) findViewById(R.id.setting_update_phone_no);
		phoneEditText.addTextChangedListener(phoneTextWatcher);

		savedPhoneNumber = AppUtils.getStringPref(this, "phoneNumber", null);
		phoneNumberView = (TextView) findViewById(R.id.ois_phone_no);
		phoneNumberView.setText(savedPhoneNumber);

		agentNo = AppUtils.getStringPref(this, "agentno", null);
		userTicket = AppUtils.getStringPref(this, "userticket", null);

		// Sent last so the request uses the credentials loaded just above.
		requestAccountInfo();
	}

	public void showTitle(String title) {
		((Button) findViewById(R.id.back)).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(title);
	}

	@Override
	public void initData() {
	}

	/**
	 * 手机号变更任务创建验证
	 */
	public void requestPhoneChangeTask() {
		DialogUtil.showProgressDialog(this, "加载中");

		String paramBody = RequestBuilder.buildPhoneChangeVerifyTask(agentNo, userTicket, phoneNumber,
				"手机号变更");

		NetworkManager requestTask = NetworkManager.getInstance(this, getClass().getName());
		AppUtils.logDebug("接口_手机号变更任务创建验证：req = " + paramBody);

		requestTask.setEntryUrl("https://server.example/api/entry.php");
		requestTask.setTimeoutMs(30000);
		requestTask.sendRequest(paramBody, new PhoneTaskSuccessListener(this),
				new PhoneTaskErrorListener(this));
	}

	/********** super methods **********/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is VerifyCodeActivity; a cancelled or other result leaves this screen
		// open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finishWithOk();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.submit:
			// The raw text is sent as typed, with no format check here.
			phoneNumber = phoneEditText.getText().toString();
			requestPhoneChangeTask();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_update_phone_input);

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
