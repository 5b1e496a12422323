/*
 * Shows the outcome of a limit-raise audit and sends the user on to the next step. parseIntentData
 * reads the agent number, the ticket and a JSON result string from the launching Intent into
 * string fields, and formats each limit as card-type text. showContent then picks the status
 * texts, layouts and buttons to show from those fields, so initViews and parseIntentData must both
 * have run before it. onClick uses the same fields, plus a stored merchant type, to choose among
 * the to… methods, and each of those forwards the fields it needs to another activity. Close,
 * finish and Back all end every activity on the ActivityStack, not just this one.
 */
package cn.net.caldaria.salesamount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.net.caldaria.R;
import cn.net.caldaria.base.ActivityStack;
import cn.net.caldaria.base.BaseActivity;
import com.prilalix.util.AppUtils;

/****
 * 审核结果：提额后跳转界面
 */
@SuppressLint("NewApi")
public class CheckResultOKActivity extends BaseActivity implements View.OnClickListener {

	private Button closeButton;// 关闭返回按钮
	private Button submitButton;// 补交资料按钮
	private Button nextButton;// 继续提额按钮
	private Button exitButton;// 完成按钮
	private Button callButton;// 客服电话按钮
	private Button selectAmountButton;// 选择额度按钮

	private TextView titleView;

	private ImageView statusIcon;
	private TextView statusText;

	private LinearLayout failReasonLayout;
	private TextView failReasonText;
	private LinearLayout suggestionLayout;// 建议布局
	private TextView suggestionText;// 建议
	private TextView hintText;

	/**
	 * Compared against fixed status texts in showContent. It stays empty when the JSON has no
	 * status key, which leads to the unknown-status branch.
	 */
	private String status = "";// 审核状态
	private String failReason = "";// 失败原因
	private String suggestion = "";// 失败建议

	// 额度信息
	private String debitDailyLimit = "";// 单日限额——借记卡
	private String creditDailyLimit = "";// 单日限额——信用卡
	private String debitMonthLimit = "";// 单月限额——借记卡
	private String creditMonthLimit = "";// 单月限额——信用卡
	private String debitSingleLimit = "";// 单笔限额——借记卡
	private String creditSingleLimit = "";// 单笔限额——信用卡
	private String posDebitSingleLimit = "";// 小财神单笔限额——借记卡
	private String posCreditSingleLimit = "";// 小财神单笔限额——信用卡
	/**
	 * The two receipt limits show a no-limit text instead of an amount when the server value is
	 * the string 0.
	 */
	private String posDebitReceiptLimit = "";// 小财神月收款额度——借记卡
	private String posCreditReceiptLimit = "";// 小财神月收款额度——信用卡

	private TextView debitDailyLimitView;// 单日限额——借记卡
	private TextView creditDailyLimitView;// 单日限额——信用卡
	private TextView debitMonthLimitView;// 单月限额——借记卡
	private TextView creditMonthLimitView;// 单月限额——信用卡
	private TextView debitSingleLimitView;// 单笔限额——借记卡
	private TextView creditSingleLimitView;// 单笔限额——信用卡
	private TextView posDebitSingleLimitView;// 小财神单笔限额——借记卡
	private TextView posCreditSingleLimitView;// 小财神单笔限额——信用卡
	private TextView posDebitReceiptLimitView;// 小财神月收款额度——借记卡
	private TextView posCreditReceiptLimitView;// 小财神月收款额度——信用卡

	private LinearLayout dailyLimitLayout;// 日限额布局
	private LinearLayout monthLimitLayout;// 月限额布局

	private String userTicket = "";
	private String agentNo = "";
	/**
	 * Kept whole so toSelectResources can forward it unchanged as a string. It starts as an empty
	 * object, so toString still works if parsing the extra failed.
	 */
	private JSONObject resultJson = new JSONObject();// 审核结果
	private String errorType = "";// 失败类型
	private String resultDesc = "";// 结果描述
	private String matchDegree = "";// 匹配程度
	private String numberSequence = "";// 拍照编号序列
	/**
	 * Set only when the JSON has the selectable key. The text 否 keeps it false and also reads the
	 * photo number sequence; any other value makes it true. onClick uses it to choose between
	 * toSubmitData and toSelectResources.
	 */
	private boolean selectable = false;// 是否可选
	private String currentMark = "";// 选择额度标识
	/**
	 * The text 否 sends the continue button into the first-raise flow. Any other value, including
	 * empty, goes to toSelectAmount.
	 */
	private String allowRaise = "";// 是否提额
	private String canContinueRaise = "";// 是否可以继续提额
	/**
	 * These three start as null, unlike the other strings, so they are forwarded as null extras
	 * when the JSON lacks them.
	 */
	private String readMsg;// 录音内容
	private String legalPerson;// 法人姓名
	private String provinceCity;// 省份列表

	/**
	 * Holds only non-empty 资料类型 strings and is passed to putStringArrayListExtra in toSubmitData.
	 */
	private ArrayList writeList = new ArrayList();// 填写资料列表中的资料类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_result);

	}

	@Override
	public void initViews() {
		// Every action button starts hidden here; showContent makes the ones that fit the status
		// visible.
		closeButton = (Button) findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);
		closeButton.setVisibility(View.GONE);

		submitButton = (Button) findViewById(R.id.button_submit);
		nextButton = (Button) findViewById(R.id.button_next_step);
		exitButton = (Button) findViewById(R.id.button_exit);
		callButton = (Button) findViewById(R.id.button_phone);
		selectAmountButton = (Button) findViewById(R.id.button_select_amount);

		submitButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		selectAmountButton.setOnClickListener(this);

		nextButton.setVisibility(View.GONE);
		submitButton.setVisibility(View.GONE);
		exitButton.setVisibility(View.GONE);
		callButton.setVisibility(View.GONE);
		selectAmountButton.setVisibility(View.GONE);

		titleView = (TextView) findViewById(R.id.tv_title_content);
		titleView.setText("审核结果");

		statusIcon = (ImageView) findViewById(R.id.iv_audit_status);
		statusText = (TextView) findViewById(R.id.tv_audit_status);

		failReasonLayout = (LinearLayout) findViewById(R.id.layout_fail_reason);
		failReasonText = (TextView) findViewById(R.id.tv_fail_reason);

		suggestionLayout = (LinearLayout) findViewById(R.id.layout_suggestion);
		suggestionText = (TextView) findViewById(R.id.tv_suggestion);

		suggestionLayout.setVisibility(View.GONE);
		failReasonLayout.setVisibility(View.GONE);

		dailyLimitLayout = (LinearLayout) findViewById(R.id.layout_daily_limit_state);
		monthLimitLayout = (LinearLayout) findViewById(R.id.layout_month_limit_state);

		debitDailyLimitView = (TextView) findViewById(R.id.tv_debit_daily_amount);
		creditDailyLimitView = (TextView) findViewById(R.id.tv_credit_daily_amount);
		debitMonthLimitView = (TextView) findViewById(R.id.tv_debit_month_amount);
		creditMonthLimitView = (TextView) findViewById(R.id.tv_credit_month_amount);
		debitSingleLimitView = (TextView) findViewById(R.id.tv_debit_single_amount);
		creditSingleLimitView = (TextView) findViewById(R.id.tv_credit_single_amount);
		posDebitSingleLimitView = (TextView) findViewById(R.id.tv_pos_debit_single_amount);
		posCreditSingleLimitView = (TextView) findViewById(R.id.tv_pos_credit_single_amount);
		posDebitReceiptLimitView = (TextView) findViewById(R.id.tv_pos_debit_receipt_amount);
		posCreditReceiptLimitView = (TextView) findViewById(R.id.tv_pos_credit_receipt_amount);

		hintText = (TextView) findViewById(R.id.tv_hint);

	}

	@Override
	public void showContent() {
		// Four branches: audit completed, failed, succeeded, or anything else. Partial completion
		// shows the fail reason and the submit button only when a reason is present.
		if ("审核完成".equals(status)) {
			if ("部分".equals(matchDegree)) {
				statusText.setText("部分资料审核通过");
				if (!"".equals(failReason)) {
					failReasonLayout.setVisibility(View.VISIBLE);
					failReasonText.setText(failReason);
					submitButton.setVisibility(View.VISIBLE);
				}
				if (!"".equals(suggestion)) {
					suggestionLayout.setVisibility(View.VISIBLE);
					suggestionText.setText(suggestion);
				}
			} else {
				statusText.setText("资料审核通过");
				failReasonLayout.setVisibility(View.GONE);
			}

			statusIcon.setBackgroundResource(R.drawable.audit_ok);
			dailyLimitLayout.setVisibility(View.VISIBLE);
			monthLimitLayout.setVisibility(View.VISIBLE);

			exitButton.setVisibility(View.VISIBLE);
			// Choosing an amount is offered only when the server answered 是 for continuing the
			// raise.
			if ("是".equals(canContinueRaise)) {
				selectAmountButton.setVisibility(View.VISIBLE);
			}

		} else if ("审核失败".equals(status)) {
			// 显示审核不通过
			statusText.setText("您的资料未通过审核");
			statusIcon.setBackgroundResource(R.drawable.audit_fail);
			dailyLimitLayout.setVisibility(View.GONE);
			monthLimitLayout.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);

			submitButton.setVisibility(View.VISIBLE);
			callButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			// For these two error types the continue button is removed, leaving resubmit and call.
			if ("二次审核".equals(errorType) || "选择地区".equals(errorType)) {
				// 隐藏继续提额按钮
				nextButton.setVisibility(View.GONE);
			} else {
				nextButton.setVisibility(View.VISIBLE);
			}

			// 显示失败原因
			if (!"".equals(failReason)) {
				failReasonLayout.setVisibility(View.VISIBLE);
				failReasonText.setText(failReason);
			}
			if (!"".equals(suggestion)) {
				suggestionLayout.setVisibility(View.VISIBLE);
				suggestionText.setText(suggestion);
			}
		} else if ("审核成功".equals(status)) {
			statusText.setText("资料审核通过");
			statusIcon.setBackgroundResource(R.drawable.audit_ok);
			dailyLimitLayout.setVisibility(View.VISIBLE);
			monthLimitLayout.setVisibility(View.VISIBLE);

			exitButton.setVisibility(View.VISIBLE);
			if ("是".equals(canContinueRaise)) {
				selectAmountButton.setVisibility(View.VISIBLE);
			}

		} else {
			// An empty or unrecognised status reaches this branch and hides both limit layouts.
			statusText.setText("状态未知");
			statusIcon.setBackgroundResource(R.drawable.audit_fail);
			dailyLimitLayout.setVisibility(View.GONE);
			monthLimitLayout.setVisibility(View.GONE);
		}

		// Limit texts are written whatever the status; any limit absent from the JSON shows as
		// empty text.
		debitDailyLimitView.setText(debitDailyLimit);
		creditDailyLimitView.setText(creditDailyLimit);
		debitMonthLimitView.setText(debitMonthLimit);
		creditMonthLimitView.setText(creditMonthLimit);
		debitSingleLimitView.setText(debitSingleLimit);
		creditSingleLimitView.setText(creditSingleLimit);
		posDebitSingleLimitView.setText(posDebitSingleLimit);
		posCreditSingleLimitView.setText(posCreditSingleLimit);
		posDebitReceiptLimitView.setText(posDebitReceiptLimit);
		posCreditReceiptLimitView.setText(posCreditReceiptLimit);
	}

	@Override
	public void parseIntentData() {
		agentNo = getIntent().getStringExtra("agentno");
		userTicket = getIntent().getStringExtra("userticket");

		String jsonStr = getIntent().getStringExtra("resultJson");

		// A JSONException stops parsing at the failing key. Fields read after it keep their
		// defaults, and the trace is only printed.
		try {
			resultJson = new JSONObject(jsonStr);

			// The description and the match degree are read only together with the status, and
			// getString throws if either is absent.
			if (resultJson.has("状态")) {
				status = resultJson.getString("状态");
				resultDesc = resultJson.getString("结果描述");
				matchDegree = resultJson.getString("匹配程度");
			}

			if (resultJson.has("失败原因")) {
				failReason = resultJson.getString("失败原因");
			}

			if (resultJson.has("失败类型")) {
				errorType = resultJson.getString("失败类型");
			}
			if (resultJson.has("是否提额")) {
				allowRaise = resultJson.getString("是否提额");
			}

			if (resultJson.has("是否可以继续提额")) {
				canContinueRaise = resultJson.getString("是否可以继续提额");
			}
			if (resultJson.has("省份列表")) {
				provinceCity = resultJson.getString("省份列表");
			}

			if (resultJson.has("录音内容")) {
				readMsg = resultJson.getString("录音内容");
			}
			if (resultJson.has("法人姓名")) {
				legalPerson = resultJson.getString("法人姓名");
			}
			if (resultJson.has("选择额度标识")) {
				currentMark = resultJson.getString("选择额度标识");
			}

			if (resultJson.has("是否可选择")) {
				if ("否".equals(resultJson.getString("是否可选择"))) {
					numberSequence = resultJson.getString("拍照编号序列");
					selectable = false;
				} else {
					selectable = true;
				}
			}

			if (resultJson.has("失败建议描述")) {
				suggestion = resultJson.getString("失败建议描述");
			}

			// writeList is replaced, not appended to. Entries with no type key or an empty type
			// are skipped.
			if (resultJson.has("填写资料列表")) {
				writeList = new ArrayList();
				JSONArray list = resultJson.getJSONArray("填写资料列表");
				for (int i = 0; i < list.length(); i++) {
					JSONObject jsonObject = list.getJSONObject(i);
					if (jsonObject.has("资料类型")) {
						if (!"".equals(jsonObject.getString("资料类型"))) {
							writeList.add(jsonObject.getString("资料类型"));
						}
					}
				}
			}

			if (resultJson.has("提升额度类型列表")) {
				JSONArray limitList = resultJson.getJSONArray("提升额度类型列表");
				// Only the first element is used; an empty array throws and ends parsing through
				// the catch below.
				JSONObject limitJson = limitList.getJSONObject(0);

				if (limitJson.has("借记卡日限额")) {
					// Example: a value of 5000 becomes 借记卡：5000元.
					debitDailyLimit = "借记卡：" + limitJson.getString("借记卡日限额") + "元";
				}

				if (limitJson.has("信用卡日限额")) {
					creditDailyLimit = "信用卡：" + limitJson.getString("信用卡日限额")
							+ "元";
				}

				if (limitJson.has("借记卡月限额")) {
					debitMonthLimit = "借记卡：" + limitJson.getString("借记卡月限额")
							+ "元";
				}

				if (limitJson.has("信用卡月限额")) {
					creditMonthLimit = "信用卡：" + limitJson.getString("信用卡月限额")
							+ "元";
				}

				if (limitJson.has("借记卡单笔限额")) {
					debitSingleLimit = "借记卡：" + limitJson.getString("借记卡单笔限额")
							+ "元";
				}

				if (limitJson.has("信用卡单笔限额")) {
					creditSingleLimit = "信用卡：" + limitJson.getString("信用卡单笔限额")
							+ "元";
				}

				if (limitJson.has("小财神POS_借记卡单笔限额")) {
					posDebitSingleLimit = "借记卡："
							+ limitJson.getString("小财神POS_借记卡单笔限额") + "元";
				}

				if (limitJson.has("小财神POS_信用卡单笔限额")) {
					posCreditSingleLimit = "信用卡："
							+ limitJson.getString("小财神POS_信用卡单笔限额") + "元";
				}

				if (limitJson.has("小财神POS_借记卡月收款额度")) {
					// Only the exact string 0 counts as no limit; a value such as 0.0 still shows
					// as an amount.
					if ("0".equals(limitJson.getString("小财神POS_借记卡月收款额度"))) {
						posDebitReceiptLimit = "借记卡：无限额";
					} else {
						posDebitReceiptLimit = "借记卡："
								+ limitJson.getString("小财神POS_借记卡月收款额度")
								+ "元";
					}
				}

				if (limitJson.has("小财神POS_信用卡月收款额度")) {
					if ("0".equals(limitJson.getString("小财神POS_信用卡月收款额度"))) {
						posCreditReceiptLimit = "信用卡：无限额";
					} else {
						posCreditReceiptLimit = "信用卡："
								+ limitJson.getString("小财神POS_信用卡月收款额度")
								+ "元";
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 信息补全页面
	 */
	public void toSecondAudit() {

		// This path alone forwards the read-aloud text and the legal person name.
		Intent intent = new Intent(this, SecondAuditActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("numberSequence", numberSequence);
		intent.putExtra("currentMark", currentMark);
		intent.putExtra("errorType", errorType);
		intent.putExtra("readMsg", readMsg);
		intent.putExtra("legalPerson", legalPerson);
		startActivity(intent);
	}

	/**
	 * 自选择资料页面
	 */
	public void toSelectResources() {

		Intent intent = new Intent(this, SelectResourcesActivity.class);
		// Reloads agentNo and userTicket from the Intent, overwriting the fields with the same
		// extras.
		agentNo = getIntent().getStringExtra("agentno");
		userTicket = getIntent().getStringExtra("userticket");

		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("resultJson", resultJson.toString());
		intent.putExtra("currentMark", currentMark);
		startActivity(intent);
	}

	/**
	 * 补交资料页面
	 */
	public void toSubmitData() {

		Intent intent = new Intent(this, SubmitDataActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("numberSequence", numberSequence);
		intent.putExtra("currentMark", currentMark);
		intent.putExtra("errorType", errorType);
		intent.putExtra("provinceCity", provinceCity);
		// The raw list holds only the type strings added in parseIntentData.
		intent.putStringArrayListExtra("writeList", writeList);
		startActivity(intent);

	}

	/**
	 * 继续提额页面
	 */
	public void toSelectTerminal() {

		Intent intent = new Intent(this, SelectTerminalActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		startActivity(intent);

	}

	/**
	 * 360商户的选择执照页面
	 */
	public void toSelectLicense() {

		Intent intent = new Intent(this, SelectLicenseActivity.class);
		// Takes the ids straight from the Intent. Only the POS check flag is set true.
		intent.putExtra("agentno", getIntent().getStringExtra("agentno"));
		intent.putExtra("userticket", getIntent().getStringExtra("userticket"));
		intent.putExtra("checkPos", true);
		intent.putExtra("checkElf", false);
		intent.putExtra("checkPhone", false);
		intent.putExtra("checkMpos", false);
		startActivity(intent);

	}

	/**
	 * 选择额度
	 */
	public void toSelectAmount() {

		Intent intent = new Intent(this, SelectAmountActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("selectNew", true);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_close:// 关闭按钮，退出整个程序
			// finishAll closes every activity on the stack, not only this screen.
			ActivityStack.getInstance().finishAll();
			break;
		case R.id.button_exit:// 完成
			ActivityStack.getInstance().finishAll();
			break;
		case R.id.button_next_step:// 继续提额
			// Stores the error type under a key that begins with agentNo, so it is kept per agent.
			// The select-amount and submit buttons store it the same way before leaving.
			AppUtils.setStringPref(this, agentNo + "errorType", errorType);
			if ("否".equals(allowRaise)) {// 进行首次提额
				// The merchant type defaults to normal when it was never stored, and the
				// comparison ignores case.
				String merchantType = AppUtils.getStringPref(this, "merchantType", "normal");
				if ("360".equalsIgnoreCase(merchantType)) {// 若360
					toSelectLicense();
				} else {
					toSelectTerminal();
				}
			} else {
				toSelectAmount();
			}
			break;
		case R.id.button_select_amount:// 选择额度
			AppUtils.setStringPref(this, agentNo + "errorType", errorType);
			toSelectAmount();
			break;
		case R.id.button_phone:// 拨打客服电话
			intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL only opens the dialer with the number filled in, so no call permission
			// is needed.
			intent.setData(Uri.parse("tel:4005550100"));
			startActivity(intent);
			break;
		case R.id.button_submit:// 补交照片
			// 保存失败类型
			AppUtils.setStringPref(this, agentNo + "errorType", errorType);

			// A second-audit error always goes to toSecondAudit, whatever the value of selectable.
			if ("二次审核".equals(errorType)) {
				toSecondAudit();
			} else {
				if (!selectable) {
					toSubmitData();
				} else {
					toSelectResources();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		// Back ends the whole stack, like close and finish, and reports the key as handled so the
		// default Back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityStack.getInstance().finishAll();

			handled = true;

		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
