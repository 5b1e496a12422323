/*
 * Screen that asks for an SMS verification code and then continues the flow named by the
 * action_flag extra. initViews reads the saved phone number and calls initAction, which builds the
 * countdown timer, sets the action title and, for bank-card and phone-change flows, requests the
 * first code. A submitted code of at least four characters is pre-checked; PreCheckSuccessListener
 * then finishes with RESULT_OK or creates the change task, whose success opens the details screen
 * for request code 1, and that screen's RESULT_OK finishes this one with RESULT_OK.
 */
package cn.net.caldaria.updatePhone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public class VerifyCodeActivity extends BaseActivity implements
		View.OnClickListener {

	Button yesButton;
	TextView noButton;
	private TextView phoneTextView;
	private EditText codeEditText;
	// state
	String choice = "否";
	private String inputCode;
	private String actionTitle;
	/**
	 * Starts as the saved number from preferences and is replaced by the update_phone extra when
	 * that is non-empty; every SMS and pre-check request uses it.
	 */
	String phoneNumber;
	/**
	 * Read from the intent in initAction and checked again by PreCheckSuccessListener; null or
	 * unknown values match no branch in either.
	 */
	String actionFlag;

	private VerifyCountDownTimer countDownTimer;

	/**
	 * 验证码预校验
	 * 
	 * @param phone
	 * @param code
	 */
	private void requestPreCheck(String phone, String code) {
		DialogUtil.showProgressDialog(this, "加载中");

		String paramBody = RequestBuilder.buildSmsPrecheck(phone, code, actionTitle);

		NetworkManager requestTask = NetworkManager.getInstance(this, getClass().getName());
		AppUtils.logDebug("手机验证码预校验 ：req = " + paramBody);

		requestTask.setEntryUrl("https://server.example/api/entry.php");
		requestTask.setTimeoutMs(30000);
		requestTask.sendRequest(paramBody,
				new PreCheckSuccessListener(this, code),
				new PreCheckErrorListener(this));
	}

	private void onChoiceSelected(String choice) {
		// The countdown restarts at once here, and SmsCodeSuccessListener restarts it again if the
		// server accepts the request.
		requestSmsCode(choice);
		startCountdown();
	}

	final void openDetailsPage(String photoFlag) {
		startActivityForResult(new Intent(this, SettingUpdatePhoneDetails.class).putExtra("photo_flag", photoFlag), 1);
	}

	private void setActionTitle(String title) {
		actionTitle = title;
	}

	final void startCountdown() {
		// A null timer, before initAction has run, is skipped; otherwise cancel then start
		// restarts it from full length.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer.start();
		}
	}

	private String readInputCode() {
		return codeEditText.getText().toString();
	}

	private void submitCode() {
		inputCode = readInputCode();
		// Rejects empty input and anything under four characters, so "123" shows the format
		// message while "1234" goes to the pre-check.
		if (TextUtils.isEmpty(inputCode) || inputCode.length() < 4) {
			showMessage("请输入正确格式的验证码");
		} else
			requestPreCheck(phoneNumber, inputCode);
	}

	private void finishWithResult() {
		setResult(RESULT_OK, new Intent());
		finish();
	}

	final void onCodeChecked() {
		finishWithResult();
	}

	/********** super methods **********/
	@Override
	public void initViews() {
		noButton = (TextView) findViewById(R.id.tv_no);
		phoneTextView = (TextView) findViewById(R.id.vc_phone_no);
		codeEditText = (EditText) findViewById(R.id.et_vc);
		noButton.setOnClickListener(this);
		yesButton = (Button) findViewById(R.id.btn_yes);
		yesButton.setOnClickListener(this);
		((Button) findViewById(R.id.btn_next)).setOnClickListener(this);

		// Must be read before initAction, which may overwrite it with the new number for a phone
		// change.
		phoneNumber = AppUtils.getStringPref(this, "phoneNumber", null);
		initAction();
		phoneTextView.setText(phoneNumber);
	}

	/**
	 * 手机号变更
	 * 
	 * @param newPhoneNo
	 * @param authCodeText
	 */
	public void requestPhoneUpdateTask(String newPhoneNo, String authCodeText) {
		DialogUtil.showProgressDialog(this, "加载中");

		// Credentials are read from preferences again for each request rather than kept in fields.
		String agentNo = AppUtils.getStringPref(this, "agentno", null);
		String userTicket = AppUtils.getStringPref(this, "userticket", null);
		String paramBody = RequestBuilder.buildPhoneChangeTask(agentNo, userTicket,
				newPhoneNo, authCodeText, "手机号变更");

		NetworkManager requestTask = NetworkManager.getInstance(this, getClass().getName());
		AppUtils.logDebug("创建修改手机拍照任务：req = " + paramBody);

		requestTask.setEntryUrl("https://server.example/api/entry.php");
		requestTask.setTimeoutMs(30000);
		requestTask.sendRequest(paramBody,
				new CreateTaskSuccessListener(this),
				new CreateTaskErrorListener(this));
	}

	public void showTitle(String title) {
		((Button) findViewById(R.id.back)).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(title);
	}

	@Override
	public void initData() {
	}

	public void requestSmsCode(String isBankSms) {
		DialogUtil.showProgressDialog(this, "加载中");

		String paramBody = RequestBuilder.buildSmsCodeRequest(phoneNumber, actionTitle,
				isBankSms, "");

		NetworkManager requestTask = NetworkManager.getInstance(this, getClass().getName());
		AppUtils.logDebug("获取手机验证码 ：req = " + paramBody);

		requestTask.setEntryUrl("https://server.example/api/entry.php");
		requestTask.setTimeoutMs(30000);
		requestTask.sendRequest(paramBody, new SmsCodeSuccessListener(this),
				new SmsCodeErrorListener(this));
	}

	public void initAction() {
		Intent intent = getIntent();
		actionFlag = intent.getStringExtra("action_flag");
		countDownTimer = new VerifyCountDownTimer(this, 60000L, 1000L);

		// Withdrawal starts the countdown without requesting a code; bank card and phone change
		// both start it and request a code with 否.
		if ("action_withdraw".equals(actionFlag)) {
			countDownTimer.start();
			setActionTitle("提现");
		} else if ("action_add_bankcard".equals(actionFlag)) {
			countDownTimer.start();
			setActionTitle("添加提现银行卡");
			requestSmsCode("否");
		} else if ("action_update_phone".equals(actionFlag)) {
			String mobile = intent.getStringExtra("update_phone");

			if (!TextUtils.isEmpty(mobile)) {
				phoneNumber = mobile;
			}

			countDownTimer.start();
			setActionTitle("手机号变更");
			requestSmsCode("否");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the details screen; its RESULT_OK is passed back up to the caller of
		// this screen.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finishWithResult();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.tv_no:
			choice = "否";
			onChoiceSelected(choice);
			break;

		case R.id.btn_yes:
			choice = "是";
			onChoiceSelected(choice);
			break;

		case R.id.btn_next:
			submitCode();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_phone_update_vc);

		showTitle("验证码");
	}

	@Override
	protected void onDestroy() {
		countDownTimer.cancel();
		super.onDestroy();
	}

}
