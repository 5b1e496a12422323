/*
 * Lets the merchant pick a credit-limit tier, then opens the screen for the matching photo
 * materials. loadData copies the merchant number, ticket and device, license and place flags from
 * the launching intent and posts the limit-list request. bindData turns that reply into
 * SalesSummary rows for the list. For a chosen tier, requestPhotoList posts a second request into
 * the same response field and signals the handler with what 11 or -1. parsePhotoList then reads
 * that reply, builds the photo and form lists, and opens SubmitDataActivity or
 * SelectResourcesActivity. Because both requests share response, parseAmountList sees the limit
 * list only until a photo request overwrites it.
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
import android.widget.ListView;
import android.widget.TextView;

import cn.net.caldaria.R;
import cn.net.caldaria.base.BaseActivity;
import cn.net.caldaria.salesamount.adapter.DetailAdapter;
import cn.net.caldaria.salesamount.model.SalesDetail;
import cn.net.caldaria.salesamount.model.SalesSummary;

import com.prilalix.api.ApiClient;
import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择拍摄资料界面
 */
@SuppressLint("NewApi")
public class SelectAmountActivity extends BaseActivity implements View.OnClickListener{
	
	private Button backButton;
	private TextView titleView;
	private View loadingView; // 加载界面
	private ListView listView; // 商户额度列表
	private DetailAdapter adapter;
	
	private ArrayList photoList;
	/**
	 * Holds the non-blank 资料类型 strings from the photo reply. After parsePhotoList it is at least
	 * an empty list, and it is handed to SubmitDataActivity.
	 */
	private ArrayList writeList;
	/**
	 * Starts empty, so bindData binds an empty list when the reply is empty or its 结果 is not "1".
	 */
	ArrayList amountList = new ArrayList();
	
	/**
	 * Set only when the reply's 是否可选择 is "否". Otherwise it keeps its earlier value, "" at first.
	 */
	private String numberSequence = "";
	private boolean selectable = false;
	String currentMark = "";
	/**
	 * Shared by both requests. It holds the limit-list reply after requestAmountList and the
	 * photo-list reply after requestPhotoList.
	 */
	private JSONObject response = new JSONObject(); 
	
	//商户编号参数
	private String agentNo = ""; 
	private String userTicket = "";
	
	//设备类型及商户类型
	private boolean checkPos = false;
	private boolean checkElf = false;
	private boolean checkPhone = false;
	private boolean checkLicense = false;
	private boolean checkPlace = false;
	private boolean checkMpos = false;
	/**
	 * When true, requestAmountList sends blank device, license and place fields and ignores every
	 * check flag.
	 */
	private boolean selectNew = false;
	
	/**
	 * requestPhotoList reports through this handler: what 11 for a 结果 of "1", and -1 otherwise.
	 */
	private Handler handler = new SelectAmountHandler(this, Looper.getMainLooper());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_amount_activity);
	}

	@Override
	public void initViews() {
		backButton = (Button)findViewById(R.id.button_back);
		backButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.textview_title);
		titleView.setText("选择拍摄资料");
		
		loadingView = findViewById(R.id.loading_view_include);
		loadingView.setVisibility(View.VISIBLE);
		
		listView = (ListView)findViewById(R.id.sales_listview);
		listView.setDivider(null);
	}

	@Override
	public void bindData() {
		//解析商户额度列表
		parseAmountList();
		adapter = new DetailAdapter(SelectAmountActivity.this);
		adapter.setItems(amountList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SelectAmountItemClickListener(SelectAmountActivity.this));
	
		// The loading view was made visible in initViews and is hidden once the adapter is bound,
		// even if the list is empty.
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * 开启线程请求数据
	 */
	public void startPhotoRequest(String mark) {
		DialogUtil.showProgressDialog(this, "正在获取数据...");
		new SelectAmountSearchThread(this, mark).start();
	}

	@Override
	public void loadData() {
		
		//从上一个界面获取商户编号
		Intent intent = getIntent();
		agentNo = intent.getStringExtra("agentno");
		userTicket = intent.getStringExtra("userticket");
		checkPos = intent.getBooleanExtra("checkPos", false);
		checkElf = intent.getBooleanExtra("checkElf", false);
		checkPhone= intent.getBooleanExtra("checkPhone", false);
		checkMpos = intent.getBooleanExtra("checkMpos", false);
		checkLicense = intent.getBooleanExtra("checkLicense", false);
		checkPlace = intent.getBooleanExtra("checkPlace", false);
		selectNew = intent.getBooleanExtra("selectNew", false);
	
		// postRequest returns the reply directly, so response already holds the limit list, or
		// stays empty on failure, when parseAmountList later reads it.
		requestAmountList();
	}
	
	/**
	 * 根据额度标识获取拍照资料列表
	 */
	public void requestPhotoList(String mark) {
		String errorMessage = "数据获取失败";
		JSONObject params = new JSONObject();
		try {
			params.put("schema", "personal");
			params.put("type", "小财神提升额度审核_获取拍照资料列表");
			params.put("@商户编号", agentNo);
			params.put("@商户访问凭证", userTicket);
			params.put("@额度标识", mark);
			params.put("@内核版本", AppUtils.getAppVersionName(this));
			params.put("@手机型号", AppUtils.getDeviceModelInfo()[0]);
			params.put("@手机系统", "android");
			params.put("@手机系统版本", AppUtils.getDeviceModelInfo()[1]);
			params.put("@位置", AppUtils.getLocationJson(this));
			
			// Each "?" or "@@n" entry names a field that parsePhotoList reads back from the reply
			// under the same name without the leading @, e.g. @拍照序列编号 → 拍照序列编号.
			params.put("@拍照序列编号", "?");
			params.put("@是否可选择", "?");
			params.put("@照片序号最大位数", "?");
			params.put("@结果", "?");
			params.put("@结果描述", "?");

			params.put("@拍照资料列表", "@@1");
			params.put("@填写资料列表", "@@2");

			
			// This replaces the limit-list reply in the shared response field.
			response = ApiClient.getInstance().postRequest(this, params);
			
			// An empty reply posts -1 without text, which only dismisses the progress dialog.
			if (response.length() == 0) {
				handler.sendEmptyMessage(-1);
				return;
			}
			// Only 结果 "1" posts what=11. Any other reply shows its 结果描述.
			if ("1".equals(response.optString("结果"))) {
				handler.sendEmptyMessage(11);
				return;
			} else if (response.has("结果描述")) {
				errorMessage = response.getString("结果描述");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for a non-"1" reply or after any exception.
		Message message = new Message();
		message.what = -1;
		message.obj = errorMessage;
		handler.sendMessage(message);
	}

	/**
	 * 获取商户额度列表
	 */
	public void requestAmountList() {
	
		JSONObject params = new JSONObject();
		try {
			params.put("schema", "personal");
			params.put("type", "小财神提升额度审核_获取商户额度列表");
			params.put("@商户编号", agentNo);
			params.put("@商户访问凭证", userTicket);
			// A "new" selection sends the three fields as empty strings.
			if (selectNew) {
				params.put("@设备类型", "");
				params.put("@是否有营业执照", "");
				params.put("@是否有经营场所", "");
			} else {
				params.put("@设备类型", buildDeviceType());
				// Example: POS chosen and no license sends 营业执照 否 and 经营场所 是. The POS flag alone
				// implies a place, even though checkPlace is false.
				if (checkLicense) {
					params.put("@是否有营业执照", "是");
					params.put("@是否有经营场所", "是");
				} else {
					params.put("@是否有营业执照", "否");
					if (checkPos || checkPlace) {
						params.put("@是否有经营场所", "是");
					} else {
						params.put("@是否有经营场所", "否");
					}
				}
			}
			params.put("@内核版本", AppUtils.getAppVersionName(this));
			params.put("@手机型号", AppUtils.getDeviceModelInfo()[0]);
			params.put("@手机系统", "android");
			params.put("@手机系统版本", AppUtils.getDeviceModelInfo()[1]);
			params.put("@位置", AppUtils.getLocationJson(this));
			params.put("@结果", "?");
			params.put("@结果描述", "?");
			params.put("@商户额度列表", "@@1");
			// If building the params or the request throws, response keeps its previous value, an
			// empty JSONObject at first, so parseAmountList returns early.
			response = ApiClient.getInstance().postRequest(this, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析商户额度列表数据
	 */
	public void parseAmountList() {
		try {
			// An empty reply shows no message and leaves amountList as it was.
			if (response.length() == 0) {
				return;
			}
			if (response.has("结果")) {
				if ("1".equals(response.getString("结果"))) {
					if (response.has("商户额度列表")) {
						// A fresh list per reply. An entry missing any of the four keys throws out
						// of the loop to the catch, keeping the rows already added.
						amountList = new ArrayList();
						JSONArray array = response.getJSONArray("商户额度列表");
						for (int i = 0; i < array.length(); i++) {
							SalesSummary summary = new SalesSummary();
							JSONObject json = array.getJSONObject(i);
							summary.setAmountDisplay(json.getString("额度显示"));
							summary.setRequiredMaterials(json.getString("所需资料"));
							summary.setRemark(json.getString("资料备注"));
							summary.setMark(json.getString("标识"));
							amountList.add(summary);
						}
					}
				} else {
					// If 结果描述 is also absent, getString throws and no message is shown.
					showMessage(response.getString("结果描述"));
				}
			} else {
				showMessage("数据获取失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 组装设备数据
	 */
	public String buildDeviceType() {
		// Example: POS and MPOS give "小财神POS|MPOS", and POS alone gives "小财神POS|". Every name
		// except MPOS carries its own trailing separator.
		StringBuilder build = new StringBuilder();
		if (checkPos) {
			build.append("小财神POS|");
		}
		if (checkElf) {
			build.append("小精灵|");
		}
		if (checkPhone) {
			build.append("刷卡手机|");
		}
		if (checkMpos) {
			build.append("MPOS");
		}
		
		//保存数据到本地
		AppUtils.setStringPref(SelectAmountActivity.this, agentNo + "terminal", build.toString());
		return build.toString();
	}
	
	/**
	 * 非可选拍摄状态,直接跳转到提交拍摄资料的界面
	 */
	public void startSubmitData() {
		Intent intent = new Intent(this, SubmitDataActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("numberSequence", numberSequence);
		intent.putExtra("currentMark", currentMark);
		intent.putStringArrayListExtra("writeList", writeList);
		startActivity(intent);
	}
	
	/**
	 * 解析拍照数据
	 */
	public void parsePhotoList() {
		try {
			//判断是否可选择拍摄资料
			if (response.has("是否可选择")) {
				// Only an exact "否" makes the tier non-selectable, and any other value makes it
				// selectable. If the key is absent, selectable keeps its previous value, false at
				// first.
				if ("否".equals(response.getString("是否可选择"))) {
					numberSequence = response.getString("拍照序列编号");
					selectable = false;
				} else {
					selectable = true;
				}
			}
			
			//获取拍照资料列表
			if (response.has("拍照资料列表")) {
				photoList = new ArrayList();
				JSONArray list = response.getJSONArray("拍照资料列表");

				for (int i = 0; i < list.length(); i++) {
					JSONObject json = list.getJSONObject(i);
					
					// Single-choice items are skipped before any other field is read, so they need
					// none of the later keys.
					if ("单选".equals(json.getString("选择类型"))) {
						continue;
					}
					SalesDetail photo = new SalesDetail();
					
					photo.setPhotoNo(json.getString("照片序号"));
					photo.setTitle(json.getString("照片名称"));
					photo.setRequired(json.getString("是否必拍"));
					photo.setAuditStatus(json.getString("审核状态"));
					photo.setCategory(json.getString("照片类别"));
					photo.setChoiceType(json.getString("选择类型"));
					// Photos already audited as 成功 are dropped after being built, leaving only the
					// ones still to shoot.
					if ("成功".equals(photo.getAuditStatus())) {
						continue;
					}
					photoList.add(photo);
				}
			}
			
			//获取填写资料列表
			if (response.has("填写资料列表")) {
				writeList = new ArrayList();
				JSONArray writeArray = response.getJSONArray("填写资料列表");

				for (int i = 0; i < writeArray.length(); i++) {
					JSONObject json = writeArray.getJSONObject(i);
					
					// Entries with a missing or blank 资料类型 are left out.
					if (json.has("资料类型") && ! "".equals(json.getString("资料类型"))) {
						writeList.add(json.getString("资料类型"));
					}
				}
			} else {
				writeList = new ArrayList();
			}
			
			//判断跳转类型
			if (!selectable) {
				startSubmitData();
			} else {
				startSelectResources();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 可选状态,跳转到选择拍摄资料界面
	 */
	public void startSelectResources() {
		Intent intent = new Intent(this, SelectResourcesActivity.class);
		// Re-reads the same intent extras loadData stored, so the values match the fields already
		// held.
		agentNo = getIntent().getStringExtra("agentno");
		userTicket = getIntent().getStringExtra("userticket");
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("resultJson", response.toString());
		intent.putExtra("currentMark", currentMark);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}
}
