/*
 * Collects photos and a video for a second audit, submits them, and then checks the audit status.
 * Progress is kept in preferences keyed by sessionKey(), which is agentNo followed by
 * numberSequence. The photo group id sits under sessionKey()+"group_gid", and the photos count as
 * done when the boolean groupId+"complete" is true. The uploaded video URL sits under
 * sessionKey()+"uploadSucURL". onActivityResult refreshes these after the photo and video screens
 * return, and the submit button checks them before startFetchData. After a successful submit,
 * submitAppeal clears both session preferences and chains straight into queryResult, which
 * replaces resultJson with the status reply.
 */
package cn.net.caldaria.salesamount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.caldaria.R;
import cn.net.caldaria.base.BaseActivity;
import cn.net.caldaria.photoupload.activity.PhotoActivityV2;

import com.prilalix.api.ApiClient;
import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：二次审核页面
 */
@SuppressLint("NewApi")
public class SecondAuditActivity extends BaseActivity implements View.OnClickListener{
	
	//相关资料WIDGET组件
	private RelativeLayout photoLayout,videoLayout;
	private ImageView photoStatusImage,videoStatusImage;
	private Button backButton,submitButton;
	private TextView titleView;
	// 接收传值变量
	private String groupId = "", selectMark = "", userTicket = "", agentNo = "", numberSequence = "",errorType="",readMsg = "",legalPerson="";
	/**
	 * An empty value means no video has been uploaded for this session.
	 */
	private String uploadUrl = "";
	
	// 网络参数
	private JSONObject resultJson = new JSONObject();
	// handler
	private Handler handler = new SecondAuditHandler(SecondAuditActivity.this,Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_audit_activity);
	}

	
	 /* 控件初始化
	 * @see cn.net.caldaria.base.BaseActivity#initViews()
	 */
	@Override
	public void initViews() {
		//返回
		backButton = (Button) findViewById(R.id.rightTopButton);
		backButton.setOnClickListener(this);
		//提交
		submitButton = (Button) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText("二次审核");
		photoLayout = (RelativeLayout) findViewById(R.id.photoLayout);
		photoLayout.setOnClickListener(this);
		videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
		videoLayout.setOnClickListener(this);
		photoStatusImage = (ImageView) findViewById(R.id.photoStatusImage);
		videoStatusImage = (ImageView) findViewById(R.id.videoStatusImage);
	}

	
	 /* 参数初始化
	 * @see cn.net.caldaria.base.BaseActivity#initData()
	 */
	@Override
	public void initData() {
		// An empty groupId still forms the key "complete", so the photo icon depends only on that
		// preference.
		if (AppUtils.getBooleanPref(this, groupId + "complete", false)) {
			photoStatusImage.setBackgroundResource(R.drawable.photo_status_selected);
		}
		if(!"".equals(uploadUrl)){
			videoStatusImage.setBackgroundResource(R.drawable.photo_status_selected);
		}
	}

	
	 /* 读取Intent中参数
	 * @see cn.net.caldaria.base.BaseActivity#readIntentParams()
	 */
	@Override
	public void readIntentParams() {
		userTicket = this.getIntent().getStringExtra("userticket");
		agentNo = this.getIntent().getStringExtra("agentno");
		numberSequence = getIntent().getStringExtra("numberSequence");
		selectMark = this.getIntent().getStringExtra("currentMark");
		errorType = this.getIntent().getStringExtra("errorType");
		readMsg = this.getIntent().getStringExtra("readMsg");
		legalPerson = this.getIntent().getStringExtra("legalPerson");
		// Must come after agentNo and numberSequence are read, because sessionKey() is built from
		// both.
		groupId = AppUtils.getStringPref(this, sessionKey() + "group_gid", "");
		// 判断是否已经上传了视频
		uploadUrl = AppUtils.getStringPref(this, sessionKey()
				+ "uploadSucURL", uploadUrl);
	}

	/*
	 * 打开拍照界面
	 */
	public void openPhotoActivity() {
		Intent intent = new Intent(this, PhotoActivityV2.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		// Falls back to "1" and writes it into the field, so sessionKey() changes from then on. A
		// null sequence is passed through unchanged.
		if ("".equals(numberSequence)) {
			numberSequence = "1";
		}
		intent.putExtra("numberSequence", numberSequence);
		intent.putExtra("callType", "小财神提额二次审核");
		// Request code 1 marks photos and request code 2 marks video; onActivityResult branches on
		// these codes.
		startActivityForResult(intent, 1);
	}
	
	/*
	 * 打开录制视频
	 */
	public void openVideoActivity(){
		Intent intent = new Intent(this, ReadyVieoActivity.class);
		intent.putExtra("readMsg", readMsg);
		intent.putExtra("legalPerson", legalPerson);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("numberSequence", numberSequence);
		// Passes the numberSequence field, which openPhotoActivity may already have changed to
		// "1".
		startActivityForResult(intent, 2);
	}
	
	/*
	 * 根据审核状态进入审核中或审核结果界面
	 */
	public void navigateByStatus() {
		// Does nothing without 状态; any value other than 审核中 goes to the OK screen.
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
	 * 显示转圈
	 */
	public void startFetchData() {
		DialogUtil.showProgressDialog(SecondAuditActivity.this, "正在获取数据...");
		// The dialog is shown first so the handler's reply can dismiss it.
		new SecondAuditThread(SecondAuditActivity.this).start();
	}

	/*
	 * 联网查询审核状态
	 */
	public void queryResult() {
		// Sends the same status query as SalesAmountActivity. It posts 11 when 结果 is "1";
		// otherwise it posts -1 with 结果描述 or the default text. resultJson is replaced in every
		// case that reaches the reply.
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
			resultJson = ApiClient.getInstance().postRequest(SecondAuditActivity.this, postJson);
			
			// An empty response posts -1 without text, which only dismisses the progress dialog.
			if (resultJson.length() == 0) {
				handler.sendEmptyMessage(-1);
				return;
			}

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
		Message message = new Message();
		message.what = -1;
		message.obj = errString;
		handler.sendMessage(message);

	}

	/*
	 * 二次审核提交请求
	 */
	public void submitAppeal() {
		// Sends the failure type, photo group id, sequence, selected limit mark, video URL and
		// location. The remaining fields are blank.
		JSONObject postJson = new JSONObject();
		try {
			postJson.put("schema", "personal");
			postJson.put("type", "小财神提升额度审核_失败提交审核V3");
			postJson.put("@商户编号", agentNo);
			postJson.put("@商户访问凭证", userTicket);
			postJson.put("@失败类型", errorType);
			// 输入参数
			postJson.put("@图片会话标识", groupId);
			postJson.put("@拍照序列编号", numberSequence);
			postJson.put("@选择额度标识", selectMark);
			postJson.put("@选择设备类型", "");
			postJson.put("@经营名称", "");
			postJson.put("@经营地址", "");
			postJson.put("@经营期限", "");
			postJson.put("@营业执照_注册号", "");
			postJson.put("@营业执照_商户名称", "");
			postJson.put("@营业执照_注册地址", "");
			postJson.put("@信用卡卡号", "");
			postJson.put("@省份", "");
			postJson.put("@城市", "");
			postJson.put("@法人录像url", uploadUrl);
			postJson.put("@位置信息", AppUtils.getLocationJson(this));
			postJson.put("@终端信息","");
			postJson.put("@手机设备号","");
			postJson.put("@版本名字","");
			postJson.put("@版本号","");
			//返回结果
			postJson.put("@结果", "?");
			postJson.put("@结果描述", "?");
			resultJson = ApiClient.getInstance().postRequest(SecondAuditActivity.this, postJson);

			// An empty reply posts -1 with no text, as in queryResult.
			if (resultJson.length() == 0) {
				handler.sendEmptyMessage(-1);
				return;
			}

			// When the result is "1", clearing both session preferences resets the photo and video
			// state for this merchant and sequence. queryResult then sends its own handler
			// message. On any other result, a missing 结果描述 throws, which skips to the generic
			// failure message below.
			if (resultJson.has("结果")) {
				if ("1".equals(resultJson.getString("结果"))) {
					AppUtils.setStringPref(this, sessionKey() + "group_gid", "");
					AppUtils.setStringPref(this, sessionKey()+ "uploadSucURL", "");
					queryResult();
				} else {
					Message message = new Message();
					message.what = -1;
					message.obj = resultJson.getString("结果描述");
					handler.sendMessage(message);
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached when the reply has no 结果 key or an exception was thrown before a message was
		// sent.
		Message message = new Message();
		message.what = -1;
		message.obj = "数据获取失败";
		handler.sendMessage(message);
	}

	/**
	 * For example, agentNo "A1" with numberSequence "1" gives "A11", so the group key becomes
	 * "A11group_gid".
	 */
	public String sessionKey() {
		return agentNo + numberSequence;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The video icon is set on RESULT_OK even without data, but uploadUrl is stored only when
		// data carries a URL.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			videoStatusImage.setBackgroundResource(R.drawable.photo_status_selected);
			if (data != null) {
				uploadUrl = data.getStringExtra("uploadSucURL");
				AppUtils.setStringPref(this,sessionKey()+ "uploadSucURL", uploadUrl);
			}
		}
		
		// The result code is not checked here, only that data is present. groupId is reread from
		// the session preference, and the icon is set only if that group is marked complete.
		if (requestCode == 1 && data != null) {
			groupId = AppUtils.getStringPref(this, sessionKey() + "group_gid","");
			if (!"".equals(groupId) && AppUtils.getBooleanPref(this, groupId + "complete", false)) {
				photoStatusImage.setBackgroundResource(R.drawable.photo_status_selected);
			} 
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightTopButton:
			finish();
			break;
		case R.id.photoLayout:
			openPhotoActivity();
			break;
		case R.id.videoLayout:
			openVideoActivity();
			break;
		case R.id.submitButton:
			// Photos are checked first, then the video URL. A null or empty URL blocks the submit.
			if (!AppUtils.getBooleanPref(this, groupId + "complete", false)) {
				showMessage("请拍摄照片");
				return;
			}else{
				if(uploadUrl==null||"".equals(uploadUrl)){
					showMessage("请拍摄视频");
					return;	
				}
			}			
			startFetchData();
			break;
		default:
			break;
		}
	}
	
}
