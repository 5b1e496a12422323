/*
 * Lets a merchant finish two kinds of material, a set of photos and a form of text fields, then
 * sends them for review and routes the server's reply to a handler on the main thread. The session
 * values come from the launching intent, and the form fields come from preferences keyed by
 * getSessionPrefix(). Child screens store their progress under that same prefix and return through
 * onActivityResult. A submit click checks whichever sections are visible, then submitAudit starts
 * a background thread. The request methods store the reply in the shared responseJson and post
 * what codes -1, 3 or 4 to the handler, so checkAuditStatus only has a status to read after a
 * query has filled that field.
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
import cn.net.caldaria.photoupload.db.DbManager;
import cn.net.caldaria.photoupload.c.UploadFile;

import com.prilalix.api.ApiClient;
import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SubmitDataActivity extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	private Button submitButton;
	private TextView titleView;
	private RelativeLayout photoLayout;
	private RelativeLayout writeLayout;
	private ImageView photoStatusIcon;
	private ImageView writeStatusIcon;
	/**
	 * Starts as an empty object, so a checkAuditStatus call before any request finds no 状态 key and
	 * opens nothing.
	 */
	private JSONObject responseJson = new JSONObject();

	// 参数
	private String currentMark = ""; // 选择额度标识
	private String userTicket = ""; // 商户访问凭证
	private String agentNo = ""; // 商户编号
	private String numberSequence = ""; // 拍照序列编号
	String errorType = ""; // 失败类型

	// 信息
	private String provinceCity = "";
	/**
	 * Raw list of field labels for the write screen; it may be null after loadIntentData when the
	 * intent has no such extra.
	 */
	private ArrayList writeList = new ArrayList();

	private String strName = "";
	private String strAddress = ""; // 经营地址
	private String strTime = ""; // 经营期限
	private String strLicenseNo = ""; // 营业执照注册号
	private String strLicenseName = "";
	private String strLicenseAddress = "";
	private String strCredit = "";

	private String province = "";
	private String city = "";

	// 照片
	private String groupGid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_data);

	}

	/**
	 * Bound to the main looper so that messages posted from the submit thread are handled on the
	 * UI thread; the request methods post what codes -1, 3 and 4 to it.
	 */
	private Handler handler = new SubmitDataHandler(this, Looper.getMainLooper());

	/**********************
	 * @function:(1) 初始化界面
	 **********************/
	@Override
	public void initViews() {
		backButton = (Button) this.findViewById(R.id.btn_left);
		backButton.setOnClickListener(this);
		submitButton = (Button) this.findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		titleView.setText("提交资料");
		photoLayout = (RelativeLayout) this.findViewById(R.id.rl_photo);
		photoLayout.setOnClickListener(this);
		writeLayout = (RelativeLayout) this.findViewById(R.id.rl_write);
		writeLayout.setOnClickListener(this);
		photoLayout.setVisibility(View.GONE);
		writeLayout.setVisibility(View.GONE);
		photoStatusIcon = (ImageView) this.findViewById(R.id.iv_photo_status);
		writeStatusIcon = (ImageView) this.findViewById(R.id.iv_write_status);
	}

	/**********************
	 * @function:(2) 刷新界面
	 **********************/
	@Override
	public void refreshViews() {
		// The form row is shown only when there is at least one field to fill; a null or empty
		// list hides it.
		if (writeList == null || writeList.size() == 0) {
			writeLayout.setVisibility(View.GONE);
		} else {
			writeLayout.setVisibility(View.VISIBLE);
		}

		// The photo row is shown by default; a non-empty errorType narrows that, so on a
		// resubmission the row stays only when the failure type is 拍照片.
		photoLayout.setVisibility(View.VISIBLE);
		if (errorType != null && !"".equals(errorType)) {
			if ("拍照片".equals(errorType)) {
				photoLayout.setVisibility(View.VISIBLE);
			} else {
				photoLayout.setVisibility(View.GONE);
			}
		}

		// The check icons are drawn only from saved flags, so a flag left true from an earlier
		// visit already shows the row as done.
		if (AppUtils.getBooleanPref(this, groupGid + "complete", false)) {
			photoStatusIcon
					.setBackgroundResource(R.drawable.shenqing_xinjianshenqing_dadc_gou);
		}
		if (AppUtils.getBooleanPref(this, getSessionPrefix() + "write", false)) {
			writeStatusIcon
					.setBackgroundResource(R.drawable.shenqing_xinjianshenqing_dadc_gou);
		}
	}

	/**********************
	 * @function:(3) 判断所有的照片是否上传成功
	 * @param groupGid
	 * @return
	 **********************/
	public boolean isAllPhotosUploaded(String groupGid) {
		// An empty image list never enters the loop and leaves flag false, so a group with no rows
		// counts as not uploaded. For example, states [2, 2] give true and [2, 1] give false.
		boolean flag = false;
		List<UploadFile> imgList = DbManager.getInstance(this).getImgInfoDao()
				.getImgInfosByGroupGid(groupGid);
		for (int i = 0; i < imgList.size(); i++) {
			if (imgList.get(i).getState() != 2) { // 状态不为"发送成功"
				flag = false;
				break;
			}
			flag = true;
		}

		return flag;
	}

	/**********************
	 * @function:(4) 读取intent数据
	 **********************/
	@Override
	public void loadIntentData() {
		userTicket = getIntent().getStringExtra("userticket");
		agentNo = getIntent().getStringExtra("agentno");
		numberSequence = getIntent().getStringExtra("numberSequence");
		currentMark = getIntent().getStringExtra("currentMark");
		writeList = getIntent().getStringArrayListExtra("writeList");
		provinceCity = getIntent().getStringExtra("provinceCity");
		errorType = getIntent().getStringExtra("errorType");

		// The intent value wins; when it is null or empty, the value saved under agentNo +
		// "errorType" is used. That key has no numberSequence part, unlike the session keys below.
		if (errorType == null || "".equals(errorType)) {
			errorType = AppUtils.getStringPref(this, agentNo + "errorType", "");
		}

		// These keys must match the spelling used where they are written and cleared, including
		// the strLincense prefix, or the fields load as empty strings.
		strName = AppUtils.getStringPref(this, getSessionPrefix() + "strName",
				"");
		strAddress = AppUtils.getStringPref(this, getSessionPrefix()
				+ "strAddress", "");
		strTime = AppUtils.getStringPref(this, getSessionPrefix() + "strTime",
				"");
		strLicenseNo = AppUtils.getStringPref(this, getSessionPrefix()
				+ "strLincenseNo", "");
		strLicenseName = AppUtils.getStringPref(this, getSessionPrefix()
				+ "strLincenseName", "");
		strLicenseAddress = AppUtils.getStringPref(this, getSessionPrefix()
				+ "strLincenseAddress", "");
		strCredit = AppUtils.getStringPref(this, getSessionPrefix()
				+ "strCredit", "");

		groupGid = AppUtils.getStringPref(this, getSessionPrefix()
				+ "group_gid", "");
		province = AppUtils.getStringPref(this, getSessionPrefix() + "province",
				"");
		city = AppUtils.getStringPref(this, getSessionPrefix() + "city", "");

		// && binds tighter than ||, so the test is true when index 6 or index 7 of numberSequence
		// is '1'. For example, "00000010" has '1' at index 6 and adds the card-number field.
		// "0000000" fails both checks because it has no index 7 and its index 6 is '0'.
		if (numberSequence.length() >= 7
				&& numberSequence.charAt(6) == '1'
				|| numberSequence.length() >= 8
				&& numberSequence.charAt(7) == '1') {
			// A null or empty list from the intent is replaced with a new list holding only 信用卡卡号.
			if (writeList != null && writeList.size() > 0) {
				writeList.add("信用卡卡号");
			} else {
				writeList = new ArrayList();
				writeList.add("信用卡卡号");
			}
		}
	}

	/**********************
	 * @function:(5) 打开填写信息界面
	 **********************/
	public void openWriteInformation() {
		Intent intent = new Intent(SubmitDataActivity.this,
				WriteInformationActivity.class);
		intent.putStringArrayListExtra("writeList", writeList);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("numberSequence", numberSequence);
		intent.putExtra("provinceCity", provinceCity);
		// Request code 1 is matched in onActivityResult, which reloads the form fields and sets
		// the write flag.
		startActivityForResult(intent, 1);
	}

	/**********************
	 * @function:(6) 检查返回的状态
	 **********************/
	public void checkAuditStatus() {
		try {
			// A reply without 状态 opens nothing. 审核中 opens the in-progress screen, and any other
			// status opens the result screen. Both screens receive the whole reply as a string.
			if (responseJson.has("状态")) {
				if ("审核中".equals(responseJson.getString("状态"))) {
					openCheckResultDoing();
				} else {
					openCheckResultOk();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 打开审核中的结果界面
	public void openCheckResultDoing() {
		Intent intent = new Intent(SubmitDataActivity.this,
				CheckResultDoingActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("resultJson", responseJson.toString());
		startActivity(intent);
	}

	// 打开审核后的结果界面
	public void openCheckResultOk() {
		Intent intent = new Intent(SubmitDataActivity.this,
				CheckResultOKActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("resultJson", responseJson.toString());
		startActivity(intent);
	}

	/**********************
	 * @function:(7) 查询审核状态
	 **********************/
	public void queryAuditResult() {
		JSONObject requestJson = new JSONObject();
		// Default text for the -1 message. It is kept when the reply lacks 结果描述 or when any
		// exception is thrown while building or reading the request.
		String errorMessage = "数据获取失败";
		try {
			requestJson.put("schema", "personal");
			requestJson.put("type", "小财神提升额度审核_查看审核状态V3");

			// 参数设置
			requestJson.put("@商户编号", agentNo);
			requestJson.put("@商户访问凭证", userTicket);
			// 内核参数
			requestJson.put("@内核版本", AppUtils.getAppVersionName(this));
			requestJson.put("@手机型号", AppUtils.getDeviceModelInfo()[0]);
			requestJson.put("@手机系统", "android");
			requestJson.put("@手机系统版本", AppUtils.getDeviceModelInfo()[1]);

			// 初始值
			requestJson.put("@状态", "?");
			requestJson.put("@失败类型", "?");
			requestJson.put("@拍照编号序列", "?");
			requestJson.put("@失败原因", "?");
			requestJson.put("@失败建议描述", "?");
			requestJson.put("@开始审核时间", "?");
			requestJson.put("@已经等待时间", "?");
			requestJson.put("@预计完成时间", "?");
			requestJson.put("@法人姓名", "?");
			requestJson.put("@录音内容", "?");
			requestJson.put("@是否提额", "?");
			requestJson.put("@匹配程度", "?");
			requestJson.put("@是否可选择", "?");
			requestJson.put("@选择额度标识", "?");
			requestJson.put("@是否可以继续提额", "?");
			requestJson.put("@省份列表", "?");
			requestJson.put("@照片序号最大位数", "?");
			requestJson.put("@提升额度类型列表", "@@1");
			requestJson.put("@填写资料列表", "@@2");
			requestJson.put("@拍照资料列表", "@@3");
			requestJson.put("@结果", "?");
			requestJson.put("@结果描述", "?");

			responseJson = ApiClient.getInstance().postRequest(this,
					requestJson);

			// An empty response posts -1 without text, which only dismisses the progress dialog.
			if (responseJson.length() == 0) {
				handler.sendEmptyMessage(-1);
				return;
			}

			// Only a 结果 of "1" counts as success and posts 4; every other outcome falls through to
			// a -1 message carrying errorMessage.
			if (responseJson.has("结果")
					&& "1".equals(responseJson.getString("结果"))) {
				handler.sendEmptyMessage(4);
				return;
			} else {
				if (responseJson.has("结果描述")) {
					errorMessage = responseJson.getString("结果描述");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Message msg = new Message();
		msg.what = -1;
		msg.obj = errorMessage;
		handler.sendMessage(msg);
	}

	/**********************
	 * @function:(8) 提交审核
	 **********************/
	public void submitAudit() {
		// The progress dialog is shown before the thread starts, so it is already up when any
		// result message arrives.
		DialogUtil.showProgressDialog(this, "正在获取数据...");
		new SubmitDataThread(this).start();
	}

	/**********************
	 * @function:(9) 打开拍照界面
	 **********************/
	public void openPhotoActivity() {
		Intent intent = new Intent(SubmitDataActivity.this,
				PhotoActivityV2.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("numberSequence", numberSequence);
		intent.putExtra("callType", "小财神提额");
		// Request code 2 makes onActivityResult reload group_gid and refresh the photo icon,
		// whatever result code the photo screen returns.
		startActivityForResult(intent, 2);
	}

	/*** 初次审核 ***/
	public void submitFirstAudit() {
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("schema", "personal");
			requestJson.put("type", "小财神提升额度审核_初次提交审核V3");

			// 参数设置
			requestJson.put("@商户编号", agentNo);
			requestJson.put("@商户访问凭证", userTicket);
			// groupGid ties the request to the uploaded photo group and is read from preferences,
			// not from the intent.
			requestJson.put("@图片会话标识", groupGid);
			requestJson.put("@拍照序列编号", numberSequence);
			requestJson.put("@选择额度标识", currentMark);
			requestJson.put("@选择设备类型", AppUtils.getStringPref(this, agentNo
					+ "terminal", ""));
			requestJson.put("@经营名称", strName);
			requestJson.put("@经营地址", strAddress);
			requestJson.put("@经营期限", strTime);
			requestJson.put("@营业执照_注册号", strLicenseNo);
			requestJson.put("@营业执照_商户名称", strLicenseName);
			requestJson.put("@营业执照_注册地址", strLicenseAddress);
			requestJson.put("@信用卡卡号", strCredit);

			requestJson.put("@位置信息", AppUtils.getLocationJson(this));
			requestJson.put("@终端信息",
					AppUtils.getDeviceModelInfo()[0] + "|"
							+ AppUtils.getDeviceModelInfo()[1]);
			requestJson.put("@手机设备号", AppUtils.getDeviceId(this));
			requestJson.put("@版本名字", AppUtils.getAppVersionName(this));
			requestJson.put("@版本号", AppUtils.getAppVersionName(this));

			// 初始值
			requestJson.put("@结果", "?");
			requestJson.put("@结果描述", "?");

			responseJson = ApiClient.getInstance().postRequest(this,
					requestJson);

			if (responseJson.length() == 0) {
				handler.sendEmptyMessage(-1);
				return;
			}

			// On 结果 "1", group_gid and the write flag are cleared so the next visit with the same
			// prefix starts fresh. "3" posts what 3 with the server text, and any other value
			// posts -1. A reply without 结果 ends in the generic failure below. A missing 结果描述 makes
			// getString throw, which is also caught and ends there.
			if (responseJson.has("结果")) {
				if ("1".equals(responseJson.getString("结果"))) {
					AppUtils.setStringPref(this, getSessionPrefix()
							+ "group_gid", "");
					AppUtils.setBooleanPref(this, getSessionPrefix() + "write",
							false);
					handler.sendEmptyMessage(3);
				} else if ("3".equals(responseJson.getString("结果"))) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = responseJson.getString("结果描述");
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = responseJson.getString("结果描述");
					handler.sendMessage(msg);
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Message msg = new Message();
		msg.what = -1;
		msg.obj = "数据获取失败";
		handler.sendMessage(msg);
	}

	/*** 失败请求待提交 ***/
	public void submitFailedAudit() {
		// Builds the same payload as submitFirstAudit with four more fields: 失败类型, 省份, 城市 and an
		// empty 法人录像url. The reply is handled the same way.
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("schema", "personal");
			requestJson.put("type", "小财神提升额度审核_失败提交审核V3");

			// 参数设置
			requestJson.put("@商户编号", agentNo);
			requestJson.put("@商户访问凭证", userTicket);
			requestJson.put("@失败类型", errorType);
			requestJson.put("@图片会话标识", groupGid);
			requestJson.put("@拍照序列编号", numberSequence);
			requestJson.put("@选择额度标识", currentMark);
			requestJson.put("@选择设备类型", AppUtils.getStringPref(this, agentNo
					+ "terminal", ""));
			requestJson.put("@经营名称", strName);
			requestJson.put("@经营地址", strAddress);
			requestJson.put("@经营期限", strTime);
			requestJson.put("@营业执照_注册号", strLicenseNo);
			requestJson.put("@营业执照_商户名称", strLicenseName);
			requestJson.put("@营业执照_注册地址", strLicenseAddress);
			requestJson.put("@信用卡卡号", strCredit);
			requestJson.put("@省份", province);
			requestJson.put("@城市", city);

			requestJson.put("@法人录像url", "");
			requestJson.put("@位置信息", AppUtils.getLocationJson(this));
			requestJson.put("@终端信息",
					AppUtils.getDeviceModelInfo()[0] + "|"
							+ AppUtils.getDeviceModelInfo()[1]);
			requestJson.put("@手机设备号", AppUtils.getDeviceId(this));
			requestJson.put("@版本名字", AppUtils.getAppVersionName(this));
			requestJson.put("@版本号", AppUtils.getAppVersionName(this));

			// 初始值
			requestJson.put("@结果", "?");
			requestJson.put("@结果描述", "?");

			responseJson = ApiClient.getInstance().postRequest(this,
					requestJson);

			if (responseJson.length() == 0) {
				handler.sendEmptyMessage(-1);
				return;
			}

			if (responseJson.has("结果")) {
				if ("1".equals(responseJson.getString("结果"))) {
					AppUtils.setStringPref(this, getSessionPrefix()
							+ "group_gid", "");
					AppUtils.setBooleanPref(this, getSessionPrefix() + "write",
							false);
					handler.sendEmptyMessage(3);
				} else if ("3".equals(responseJson.getString("结果"))) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = responseJson.getString("结果描述");
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = responseJson.getString("结果描述");
					handler.sendMessage(msg);
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Message msg = new Message();
		msg.what = -1;
		msg.obj = "数据获取失败";
		handler.sendMessage(msg);
	}

	/**********************
	 * @function:(10) 清除保存的数据
	 **********************/
	public void clearSavedData() {
		// Only the form field keys are cleared here; group_gid and the write flag are left as they
		// are.
		AppUtils.clearPrefs(this, getSessionPrefix() + "strName");
		AppUtils.clearPrefs(this, getSessionPrefix() + "strAddress");
		AppUtils.clearPrefs(this, getSessionPrefix() + "strTime");
		AppUtils.clearPrefs(this, getSessionPrefix() + "strLincenseNo");
		AppUtils.clearPrefs(this, getSessionPrefix() + "strLincenseName");
		AppUtils.clearPrefs(this, getSessionPrefix() + "strLincenseAddress");
		AppUtils.clearPrefs(this, getSessionPrefix() + "province");
		AppUtils.clearPrefs(this, getSessionPrefix() + "city");
		AppUtils.clearPrefs(this, getSessionPrefix() + "strCredit");

		// deletePhotos works on the current groupGid, so it acts on whichever group that field
		// holds at the time of the call.
		deletePhotos();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 填写资料
		if (requestCode == 1 && resultCode == RESULT_OK) {

			strName = AppUtils.getStringPref(this, getSessionPrefix()
					+ "strName", "");
			strAddress = AppUtils.getStringPref(this, getSessionPrefix()
					+ "strAddress", "");
			strTime = AppUtils.getStringPref(this, getSessionPrefix()
					+ "strTime", "");
			strLicenseNo = AppUtils.getStringPref(this, getSessionPrefix()
					+ "strLincenseNo", "");
			strLicenseName = AppUtils.getStringPref(this, getSessionPrefix()
					+ "strLincenseName", "");
			strLicenseAddress = AppUtils.getStringPref(this, getSessionPrefix()
					+ "strLincenseAddress", "");

			province = AppUtils.getStringPref(this, getSessionPrefix()
					+ "province", "");
			city = AppUtils.getStringPref(this, getSessionPrefix() + "city", "");
			strCredit = AppUtils.getStringPref(this, getSessionPrefix()
					+ "strCredit", "");
			writeStatusIcon
					.setBackgroundResource(R.drawable.shenqing_xinjianshenqing_dadc_gou);
			// This flag is what the submit check and refreshViews read, so it persists the
			// completed state across visits.
			AppUtils.setBooleanPref(this, getSessionPrefix() + "write", true);
		}

		// 拍照
		if (requestCode == 2) {
			groupGid = AppUtils.getStringPref(this, getSessionPrefix()
					+ "group_gid", "");
			// An empty group_gid leaves the photo icon as it is. Otherwise the complete flag
			// chooses between the check icon and the other icon.
			if (!"".equals(groupGid)) {
				if (AppUtils.getBooleanPref(this, groupGid + "complete", false)) {
					photoStatusIcon
							.setBackgroundResource(R.drawable.shenqing_xinjianshenqing_dadc_gou);
				} else {
					photoStatusIcon
							.setBackgroundResource(R.drawable.shenqing_xinjianshenqing_dingwei_dadc);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left: {
			finish();
			break;
		}
		case R.id.rl_photo: {
			openPhotoActivity();
			break;
		}
		case R.id.rl_write: {
			this.openWriteInformation();
			break;
		}
		case R.id.btn_submit: {
			// Each section is checked only while it is visible, so a hidden photo or form row
			// never blocks submission.
			if (photoLayout.getVisibility() == View.VISIBLE) {
				if (!AppUtils
						.getBooleanPref(this, groupGid + "complete", false)) {
					showMessage("请拍摄所需照片并确认");
					break;
				}

				// The complete flag is checked before the database, so an unconfirmed group shows
				// a message without querying upload states.
				if (!isAllPhotosUploaded(groupGid)) {
					DialogUtil
							.showAlert(this, "图片上传失败",
									new SubmitDataResultCallback(this));
					break;
				}
			}

			if (writeLayout.getVisibility() == View.VISIBLE) {
				if (!AppUtils.getBooleanPref(this, getSessionPrefix()
						+ "write", false)) {
					showMessage("请填写所需信息并确认");
					break;
				}
			}

			submitAudit();
			break;
		}
		}

	}

	// 清空拍照图片
	public void deletePhotos() {
		// Files are removed first, then the result rows and the info rows for the group.
		List<UploadFile> imgList = DbManager.getInstance(this).getImgInfoDao()
				.getImgInfosByGroupGid(groupGid);

		for (UploadFile imgInfo : imgList) {
			deleteFile(new File(imgInfo.getPreviewPath()));
			deleteFile(new File(imgInfo.getPreviewPath()));
		}

		DbManager.getInstance(SubmitDataActivity.this).getImgResultDao()
				.deleteByGroupGid(groupGid);
		DbManager.getInstance(SubmitDataActivity.this).getImgInfoDao()
				.deleteByGroupGid(groupGid);
	}

	// 本地保存数据所用键的前缀：商户编号 + 拍照序列编号
	public String getSessionPrefix() {
		// Plain concatenation with no separator. For example, agentNo "A1" and numberSequence
		// "0000001" give "A10000001", so the name key becomes "A10000001strName".
		return agentNo + numberSequence;
	}

	public static void deleteFile(File file) {
		// A path that does not exist is skipped.
		if (file.exists()) {
			file.delete();
		}
	}
}
