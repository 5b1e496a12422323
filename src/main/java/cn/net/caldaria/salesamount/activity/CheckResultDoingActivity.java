/*
 * Shows the pending state of a review and lets the user query it again. Intent extras supply the
 * merchant number, the access ticket and a result JSON, whose status and estimated finish time are
 * parsed on load. A refresh opens a progress dialog and starts a CheckResultThread.
 * queryStatusFromServer stores the server reply in resultJson and reports through messages posted
 * to a CheckResultHandler on the main looper. refreshStatus reads that stored reply and either
 * redraws the pending hint or opens CheckResultOKActivity.
 */
package cn.net.caldaria.salesamount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.caldaria.R;
import cn.net.caldaria.base.ActivityStack;
import cn.net.caldaria.base.BaseActivity;

import com.prilalix.api.ApiClient;
import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields hold values taken from the intent and from the latest server reply. Each query
 * replaces resultJson, and both the pending view and the result activity read from it.
 */
@SuppressLint("NewApi")
public class CheckResultDoingActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private Button refreshButton;
	private Button exitButton;
	private Button hiddenButton;
	private TextView statusText;
	private ImageView statusIcon;
	private TextView messageText;
	// 状态
	private String status = "";
	// 访问凭证
	private String userTicket = "";
	// 商户编号
	private String agentNo = "";
	// 服务器返回的结果
	private JSONObject resultJson = new JSONObject();
	// 预计审核完成时间
	private String estimatedFinishTime = "";
	// 等待时的提示信息
	private String hintMessage = "";
	// 主消息处理
	private Handler handler = new CheckResultHandler(this, Looper.getMainLooper());
	
	/**
	 * 初始化控件
	 */
	@Override
	public void initViews() {
		// The title bar's back button is hidden, the right-hand button becomes the refresh button,
		// and the exit button closes every activity on the stack.
		hiddenButton = (Button) findViewById(R.id.book_back);
		hiddenButton.setVisibility(View.GONE);
		refreshButton = (Button) findViewById(R.id.call_phone);
		refreshButton.setOnClickListener(this);
		exitButton = (Button) findViewById(R.id.titlebar_top_exit);
		exitButton.setOnClickListener(this);
		refreshButton.setText("刷新");
		refreshButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("审核结果");
		statusIcon = (ImageView) findViewById(R.id.status_image);
		statusText = (TextView) findViewById(R.id.status_text);
		messageText = (TextView) findViewById(R.id.hint_text);
		// The hint stays hidden until showPendingState finds a pending status.
		messageText.setVisibility(View.GONE);
	}
	
	/**
	 * 显示审核中的状态
	 */
	@Override
	public void showPendingState() {
		// Only the pending status is drawn, and any other status leaves the views unchanged. The
		// finish time sits inside an orange font tag rendered by Html.fromHtml, so it must be
		// parsed before this runs, or the brackets show empty.
		if ("审核中".equals(status)) {
			hintMessage = "预计在<font color=\"#d88213\">【" + estimatedFinishTime + "】</font>审核完成，请您耐心等待。";
			statusIcon.setBackgroundResource(R.drawable.result_status_doing);
			statusText.setText("审核中，请稍候");
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(Html.fromHtml(hintMessage));
		}
	}

	/**
	 * 获取传递过来的参数
	 */
	@Override
	public void loadIntentData() {
		// getStringExtra returns null for a missing extra, and that null is what the query later
		// sends.
		agentNo = getIntent().getStringExtra("agentno");
		userTicket = getIntent().getStringExtra("userticket");
		parseResultJson();
	}
	
	/**
	 * 解析返回的结果
	 */
	public void parseResultJson() {
		String resultString = getIntent().getStringExtra("resultJson");
		try {
			// If parsing throws, status and finish time keep their empty defaults, so
			// showPendingState draws nothing.
			resultJson = new JSONObject(resultString);
			if (resultJson.has("状态")) {
				status = resultJson.getString("状态");
			}
			if (resultJson.has("预计完成时间")) {
				estimatedFinishTime = resultJson.getString("预计完成时间");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 主动刷新状态
	 */
	public void refreshStatus() {
		// Does nothing when resultJson has no status. The pending branch shows the fresh reply's
		// estimated finish time.
		try {
			if (resultJson.has("状态")) {
				if ("审核中".equals(resultJson.getString("状态"))) {
					// optString keeps the previously parsed time when the reply lacks that key.
					estimatedFinishTime = resultJson.optString("预计完成时间", estimatedFinishTime);
					showPendingState();
				} else {
					// Any other status, including an empty string, hands over to the result page.
					openResultActivity();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 审核完成，跳转到结果页面
	 */
	public void openResultActivity() {
		Intent intent = new Intent(this, CheckResultOKActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		// The reply travels under the same three extra keys that loadIntentData reads here.
		intent.putExtra("resultJson", resultJson.toString());
		startActivity(intent);
	}
	
	/**
	 * 使用新的线程查询审核结果
	 */
	public void requestStatus() {
		DialogUtil.showProgressDialog(this, "正在获取数据...");
		new CheckResultThread(this).start();
	}
	
	/**
	 * 向服务器查询审核结果
	 */
	public void queryStatusFromServer() {
		// The generic failure text is replaced only when the reply carries a result description.
		String errorMessage = "数据获取失败";
		JSONObject dataObject = new JSONObject();
		try {
			// Every parameter key starts with '@'. The merchant number, ticket, app version and
			// device info come from this activity, and every other parameter is sent with a
			// literal placeholder value.
			dataObject.put("schema", "personal");
			dataObject.put("type", "小财神提升额度审核_查看审核状态V3");
			dataObject.put("@商户编号", agentNo);
			dataObject.put("@商户访问凭证", userTicket);
			
			dataObject.put("@内核版本", AppUtils.getAppVersionName(this));
							
			// getDeviceModelInfo is called twice: element 0 gives the model and element 1 the
			// system version.
			dataObject.put("@手机型号", AppUtils.getDeviceModelInfo()[0]);
			dataObject.put("@手机系统", "android");
			dataObject.put("@手机系统版本", AppUtils.getDeviceModelInfo()[1]);
			
			dataObject.put("@状态", "?");
			dataObject.put("@失败类型", "?");
			dataObject.put("@拍照编号序列", "?");
			
			dataObject.put("@失败原因", "?");
			dataObject.put("@失败建议描述", "?");
			dataObject.put("@开始审核时间", "?");
			dataObject.put("@已经等待时间", "?");
			dataObject.put("@预计完成时间", "?");
			dataObject.put("@法人姓名", "?");
			dataObject.put("@录音内容", "?");
			dataObject.put("@是否提额",  "?");
			dataObject.put("@匹配程度",  "?");
			dataObject.put("@是否可选择", "?");
			dataObject.put("@选择额度标识", "?");
			dataObject.put("@是否可以继续提额", "?");
			dataObject.put("@省份列表", "?");
			dataObject.put("@照片序号最大位数", "?");
			dataObject.put("@提升额度类型列表", "@@1");
			dataObject.put("@填写资料列表", "@@2");
			dataObject.put("@拍照资料列表", "@@3");
			
			dataObject.put("@结果", "?");
			dataObject.put("@结果描述", "?");
			
			// The reply replaces resultJson even when it reports failure, so later refreshes read
			// this latest reply.
			resultJson = ApiClient.getInstance().postRequest(this, dataObject);
			// An empty reply posts -1 without text, which only dismisses the progress dialog.
			if (resultJson.length() == 0) {
				handler.sendEmptyMessage(-1);
				return;
			}
			// A result of "1" posts 11 and skips the error path. Any other result, or none, falls
			// through to post -1 with the description or the default text.
			if (resultJson.has("结果")) {
				if ("1".equals(resultJson.getString("结果"))) {
					handler.sendEmptyMessage(11);
					return;
				}
			}
			if (resultJson.has("结果描述")) {
				errorMessage = resultJson.getString("结果描述");
			}
		} catch (Exception e) {
			// Any exception is printed and still reaches the -1 post below with whatever error
			// text was set so far.
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = -1;
		msg.obj = errorMessage;
		handler.sendMessage(msg);
	}

	/**
	 * 点击按钮时处理事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_top_exit:
			// Exit closes the whole activity stack, the same as the back key below, not just this
			// screen.
			ActivityStack.getInstance().finishAll();
			break;
		case R.id.call_phone:
			requestStatus();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_activity);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityStack.getInstance().finishAll();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
