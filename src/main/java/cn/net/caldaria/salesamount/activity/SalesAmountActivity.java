/*
 * Shows a merchant's limit list, with an optional hint below it, from a JSON result passed in the
 * launching intent, and lets the user either check their audit status or start raising the limit.
 * readIntentParams parses that JSON through parseResult into limitList, status and tipText.
 * initData relies on those fields and on the views found in initViews, so both must run before it.
 * The action button's label is chosen from status, and onClick branches on that label. A status
 * check shows a progress dialog and starts a separate thread; queryResult replaces resultJson with
 * the server reply and reports to the handler with message codes.
 */
package cn.net.caldaria.salesamount.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.caldaria.R;
import cn.net.caldaria.base.BaseActivity;
import cn.net.caldaria.salesamount.adapter.SalesAmountAdapter;
import cn.net.caldaria.salesamount.model.SalesInfo;

import com.prilalix.api.ApiClient;
import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：我的额度
 */

public class SalesAmountActivity extends BaseActivity implements View.OnClickListener {

	// 显示界面控件
	private ListView listView;
	private Button actionButton;
	private TextView titleView,hintView;
	private Button backButton;

	// 数据
	private JSONObject resultJson = new JSONObject();
	/**
	 * Raw list of SalesInfo. It stays null if the intent JSON fails to parse, because parseResult
	 * is then never reached.
	 */
	private ArrayList limitList;
	private String userTicket = "";
	private String agentNo = "";
	private String tipText = "";
	/**
	 * Only the exact value 没有数据 selects the raise-limit label in initData; any other value,
	 * including empty, selects the status-check label.
	 */
	private String status = "";
	private String errorType = "";
	
	// 加载提示控件
	private View loadingView;

	// 数据适配器
	private SalesAmountAdapter adapter;

	// handler
	private Handler handler = new SalesAmountHandler(SalesAmountActivity.this,
			Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_details);
	}

	/*
	 * 控件初始化
	 */
	@Override
	public void initViews() {
		listView = (ListView) this.findViewById(R.id.listView);
		actionButton = (Button) findViewById(R.id.actionButton);
		actionButton.setOnClickListener(this);
		// 返回键
		backButton = (Button) this.findViewById(R.id.rightTopButton);
		backButton.setOnClickListener(this);
		titleView = (TextView) this.findViewById(R.id.text_title);
		titleView.setText("我的额度");
		loadingView = this.findViewById(R.id.footerLoadingLayout);
		loadingView.setVisibility(View.VISIBLE);
	}

	/*
	 * 参数初始化
	 */
	@Override
	public void initData() {
		adapter = new SalesAmountAdapter(this);
		// Receives null when parsing never ran.
		adapter.setItems(limitList);
		// The footer is added only for non-empty hint text, and it is added before setAdapter,
		// which older ListView versions require.
		if (!"".equals(tipText)) {
			View footerView = inflateFooterView();
			hintView = (TextView) footerView.findViewById(R.id.hint_text);
			hintView.setText(tipText);
			listView.addFooterView(footerView);
		}
		listView.setAdapter(adapter);
		listView.setDivider(null);
		// onClick compares the button text against 查看审核状态, so the two labels here must stay in
		// sync with that check.
		if ("没有数据".equals(status)) {
			actionButton.setText("提升额度");
		} else {
			actionButton.setText("查看审核状态");
		}
		// Hides the loading footer only after the adapter is set.
		loadingView.setVisibility(View.GONE);
	}

	/*
	 * 读取传递参数
	 */
	@Override
	public void readIntentParams() {
		String result = this.getIntent().getStringExtra("resultJson");
		agentNo = this.getIntent().getStringExtra("agentno");
		userTicket = this.getIntent().getStringExtra("userticket");
		try {
			resultJson = new JSONObject(result);
			parseResult();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 生成listView底部提示文字视图
	 */
	public View inflateFooterView() {
		return getLayoutInflater().inflate(R.layout.sales_footer_text, null);
	}

	/*
	 * 解析数据
	 */
	public void parseResult() {
		// Builds a fresh list on each call. If an item lacks 标题 or 显示, the JSONException stops the
		// loop: earlier items stay, later ones are dropped, and 提示语 is never read.
		limitList = new ArrayList();
		try {
			if (resultJson.has("状态")) {
				status = resultJson.getString("状态");
			}
			// 获取收款限额列表
			if (resultJson.has("收款限额列表")) {
				JSONArray array = resultJson.getJSONArray("收款限额列表");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					SalesInfo salesInfo = new SalesInfo();
					salesInfo.setTitle(json.getString("标题"));
					salesInfo.setDisplayText(json.getString("显示"));
					limitList.add(salesInfo);
				}
			}

			// 获取提示语
			if (resultJson.has("提示语")) {
				tipText = resultJson.getString("提示语");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/*
	 * 根据审核状态进入审核中或审核结果界面
	 */
	public void navigateByStatus() {
		// Does nothing when 状态 is absent. Any value other than 审核中 opens the OK result screen.
		try {
			if (resultJson.has("状态")) {
				if ("审核中".equals(resultJson.getString("状态"))) {
					openDoingResult();
				}else {
					openOkResult();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 打开审核中结果界面
	 */
	public void openDoingResult() {
		Intent intent = new Intent(this, CheckResultDoingActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("resultJson", resultJson.toString());
		startActivity(intent);
	}
	public void openOkResult() {
		Intent intent = new Intent(this, CheckResultOKActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("resultJson", resultJson.toString());
		startActivity(intent);
	}
	/*
	 * 打开开始审核
	 */
	public void openSelectTerminal() {
		Intent intent = new Intent(this, SelectTerminalActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		startActivity(intent);
	}
	/*
	 * 360商户进入经营类型选择
	 */
	public void openSelectLicense() {
		Intent intent = new Intent(this, SelectLicenseActivity.class);
		intent.putExtra("agentno", this.getIntent().getStringExtra("agentno"));
		intent.putExtra("userticket",
				this.getIntent().getStringExtra("userticket"));
		intent.putExtra("checkPos", true);
		intent.putExtra("checkElf", false);
		intent.putExtra("checkPhone", false);
		intent.putExtra("checkMpos", false);
		startActivity(intent);
	}

	/*
	 * 联网查询审核状态
	 */
	public void queryResult() {
		// Runs a synchronous post, so it must be called off the UI thread. resultJson is
		// overwritten even when the reply reports failure.
		JSONObject postJson = new JSONObject();
		String errString = "数据获取失败";
		try {
			postJson.put("schema", "personal");
			postJson.put("type", "小财神提升额度审核_查看审核状态V3");
			postJson.put("@商户编号", agentNo);
			postJson.put("@商户访问凭证", userTicket);
			postJson.put("@内核版本", AppUtils.getAppVersionName(this));
			postJson.put("@手机型号", AppUtils.getDeviceModelInfo()[0]);
			postJson.put("@手机系统", "android");
			postJson.put("@手机系统版本", AppUtils.getDeviceModelInfo()[1]);
			// 输入参数
			postJson.put("@状态", "?");
			postJson.put("@失败类型", "?");
			postJson.put("@拍照编号序列", "?");
			postJson.put("@失败原因", "?");
			postJson.put("@失败建议描述", "?");
			postJson.put("@开始审核时间", "?");
			postJson.put("@已经等待时间", "?");
			postJson.put("@预计完成时间", "?");
			postJson.put("@法人姓名", "?");
			postJson.put("@录音内容", "?");
			postJson.put("@是否提额", "?");
			postJson.put("@匹配程度", "?");
			postJson.put("@是否可选择", "?");
			postJson.put("@选择额度标识", "?");
			postJson.put("@是否可以继续提额", "?");
			postJson.put("@省份列表", "?");
			postJson.put("@照片序号最大位数", "?");
			postJson.put("@提升额度类型列表", "@@1");
			postJson.put("@填写资料列表", "@@2");
			postJson.put("@拍照资料列表", "@@3");
			postJson.put("@结果", "?");
			postJson.put("@结果描述", "?");
			resultJson = ApiClient.getInstance().postRequest(
					SalesAmountActivity.this, postJson);
			// An empty response posts -1 without text, which only dismisses the progress dialog.
			if (resultJson.length() == 0) {
				handler.sendEmptyMessage(-1);
				return;
			}

			// A 结果 of "1" posts message 11 with no payload. Every other outcome falls through to
			// the -1 message below.
			if (resultJson.has("结果") && "1".equals(resultJson.getString("结果"))) {
				handler.sendEmptyMessage(11);
				return;
			}
			if (resultJson.has("结果描述")) {
				errString = resultJson.getString("结果描述");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on a non-"1" result or on any exception. The text is 结果描述 when the reply has it,
		// otherwise the default failure string.
		Message message = new Message();
		message.what = -1;
		message.obj = errString;
		handler.sendMessage(message);

	}

	/*
	 * 网络请求
	 */
	public void startFetchData() {
		// The dialog is shown before the thread starts, so the handler's later message can close
		// it.
		DialogUtil.showProgressDialog(SalesAmountActivity.this, "正在获取数据...");

		new SalesAmountThread(this).start();
	}

	/*
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightTopButton:
			finish();
			break;
		case R.id.actionButton:
			// Saved under agentNo plus "errorType" before any branch, so every button press writes
			// it.
			AppUtils.setStringPref(this, agentNo+"errorType", errorType);
			if ("查看审核状态".equals(actionButton.getText())) {
				startFetchData();
			} else if("360".equalsIgnoreCase(AppUtils.getStringPref(SalesAmountActivity.this, "merchantType", "normal"))){
				openSelectLicense();
			}else{
				openSelectTerminal();
			}
			break;
		default:
			break;
		}

	}

}
