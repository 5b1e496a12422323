/*
 * Form screen that shows only the sections named in the writeList extra, fills them from shared
 * preferences and saves them back on submit. readIntentExtras and initViews must run before
 * loadSavedData, which reads writeList, the section layouts and serverProvinces. Section
 * visibility is the only record of which sections apply: submit validates just the visible ones,
 * then writes all seven text values under keys built by getKeyPrefix and returns RESULT_OK. The
 * province and city spinners are wired only when the region section is listed, and they depend on
 * provinceCityArrays, which onCreate fills.
 */
package cn.net.caldaria.salesamount.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.net.caldaria.R;
import cn.net.caldaria.base.BaseActivity;
import com.prilalix.util.AppUtils;

@SuppressLint("NewApi")
public class WriteInformationActivity extends BaseActivity implements
		View.OnClickListener {

	private Button backButton;
	private TextView titleView;
	private Button submitButton;

	/**
	 * Section containers; initViews hides all four, loadSavedData reveals the listed ones, and
	 * submit decides what to validate from their visibility.
	 */
	private LinearLayout baseInfoLayout;
	private LinearLayout licenseLayout;
	private LinearLayout creditLayout;
	private LinearLayout regionLayout;

	private EditText nameEdit;
	private EditText addressEdit;
	private EditText timeEdit;
	private EditText licenseNoEdit;
	private EditText licenseNameEdit;
	private EditText licenseAddressEdit;
	private EditText creditEdit;

	/**
	 * Copied from the edits by submit; a hidden section keeps "" here, so submit saves "" under
	 * its key, replacing any earlier value.
	 */
	private String nameValue = "";
	private String addressValue = "";
	private String timeValue = "";
	private String licenseNoValue = "";
	private String licenseNameValue = "";
	private String licenseAddressValue = "";
	private String creditValue = "";

	private JSONObject jsonData = new JSONObject();
	/**
	 * Both come from intent extras and are joined by getKeyPrefix into the preference key prefix.
	 */
	private String numberSequence = "";
	private String agentNo = "";

	/**
	 * Set up by initProvinceSpinner and read by the province and city listeners, which sit in the
	 * same package.
	 */
	Spinner provinceSpinner;
	Spinner citySpinner;

	private ArrayAdapter provinceAdapter;
	ArrayAdapter cityAdapter;

	/**
	 * Puts a new adapter on the spinner, built from the string-array resource whose id is passed
	 * as cityArrayId. That id comes from provinceCityArrays.
	 */
	final void setSpinnerOptions(Spinner spinner, ArrayAdapter adapter,
			int cityArrayId) {
		ArrayAdapter<CharSequence> cityOptions = ArrayAdapter.createFromResource(
				this, cityArrayId, android.R.layout.simple_spinner_item);
		cityOptions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(cityOptions);
	}

	/**
	 * Set by the province and city listeners from the spinners' selected items; submit checks them
	 * only when the region section is visible.
	 */
	String selectedProvince;
	String selectedCity;

	/**
	 * Maps each province name to its city string-array resource id, stored as an Integer; filled
	 * by initProvinceCityArrays.
	 */
	Hashtable provinceCityArrays;

	/**
	 * 初始化城市控件
	 */
	private void initProvinceSpinner() {

		provinceSpinner = (Spinner) findViewById(R.id.spProvince);
		citySpinner = (Spinner) findViewById(R.id.spCity);

		provinceSpinner.setPrompt("请选择省份");
		citySpinner.setPrompt("请选择城市");

		// A non-empty server list replaces the built-in provinces. Every name offered must be a
		// key in provinceCityArrays, because the selection listener unboxes the id it looks up.
		if (serverProvinces != null&&serverProvinces.length>0) {
			provinceAdapter = new ArrayAdapter(this,
					R.layout.simple_spinner_item, serverProvinces);
			provinceAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			provinceSpinner.setAdapter(provinceAdapter);
		}else{
			provinceAdapter = new ArrayAdapter(this,
					R.layout.simple_spinner_item, provinces);
			provinceAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			provinceSpinner.setAdapter(provinceAdapter);
		}

		// The listener builds the city adapter, so the city spinner has no adapter until a
		// province selection event arrives.
		provinceSpinner.setOnItemSelectedListener(new WriteInformationProvinceListener(this));
	}

	/**
	 * Built from the provinceCity extra by readIntentExtras, so that method must run before
	 * initProvinceSpinner picks a list.
	 */
	private String[] serverProvinces;
	/**
	 * Built-in fallback of 31 names; every one has an entry in provinceCityArrays.
	 */
	private String[] provinces = new String[] { "安徽", "北京", "重庆", "福建", "甘肃", "广东",
			"广西", "贵州", "海南", "河北", "黑龙江", "河南", "湖北", "湖南", "内蒙古", "江苏",
			"江西", "吉林", "辽宁", "宁夏", "青海", "山西", "山东", "上海", "四川", "天津", "西藏",
			"新疆", "云南", "浙江", "陕西" };
	/**
	 * Replaced by the writeList extra in readIntentExtras; loadSavedData iterates it, so that
	 * extra must be supplied.
	 */
	private ArrayList writeList = new ArrayList();


	/**
	 * The result intent carries no extras; submit saves the values to preferences before calling
	 * this.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 读取扩展数据
	 */
	@Override
	public void readIntentExtras() {

		// Each extra read by getStringExtra is null if missing, and a null agentno or
		// numberSequence turns into "null" inside getKeyPrefix.
		writeList = this.getIntent().getStringArrayListExtra("writeList");
		numberSequence = this.getIntent().getStringExtra("numberSequence");
		agentNo = this.getIntent().getStringExtra("agentno");
		String provinceCity = this.getIntent().getStringExtra("provinceCity");
		// provinceCity is a JSON array of strings. If it is absent or empty, serverProvinces stays
		// null and the built-in list is used.
		if (provinceCity != null && !"".equals(provinceCity)) {
			try {
				// For ["河北","山西"] this yields a two-element serverProvinces in the same order.
				JSONArray provinceList = new JSONArray(provinceCity);
				serverProvinces = new String[provinceList.length()];
				for (int i = 0; i < provinceList.length(); i++) {
					serverProvinces[i] = provinceList.getString(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加载已保存的数据
	 */
	@Override
	public void loadSavedData() {
		// Entries are compared with four fixed labels; other entries are ignored, and a repeated
		// region label runs initProvinceSpinner again, rebuilding its adapter.
		for (int i = 0; i < writeList.size(); i++) {
			if ("基础信息".equals(writeList.get(i))) {
				baseInfoLayout.setVisibility(View.VISIBLE);
			}
			if ("营业执照信息".equals(writeList.get(i))) {
				licenseLayout.setVisibility(View.VISIBLE);
			}
			if ("选择地区".equals(writeList.get(i))) {
				regionLayout.setVisibility(View.VISIBLE);
				// This is the only call that wires the spinners, so without the region label they
				// get no adapter or listener.
				initProvinceSpinner();
			}
			if("信用卡卡号".equals(writeList.get(i))){
				creditLayout.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 读取已保存的数据并填写到控件上去
		 */
		nameEdit.setText(AppUtils.getStringPref(this, getKeyPrefix()
				+ "strName", ""));
		// Edits of hidden sections are filled too; these keys must match the ones submit writes,
		// including the strLincense spellings, or the prefill stops working.
		addressEdit.setText(AppUtils.getStringPref(this, getKeyPrefix()
				+ "strAddress", ""));
		timeEdit.setText(AppUtils.getStringPref(this, getKeyPrefix()
				+ "strTime", ""));
		licenseNoEdit.setText(AppUtils.getStringPref(this, getKeyPrefix()
				+ "strLincenseNo", ""));
		licenseNameEdit.setText(AppUtils.getStringPref(this, getKeyPrefix()
				+ "strLincenseName", ""));
		licenseAddressEdit.setText(AppUtils.getStringPref(this, getKeyPrefix()
				+ "strLincenseAddress", ""));
		creditEdit.setText(AppUtils.getStringPref(this,getKeyPrefix()+"strCredit",""));
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initViews() {
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title_content);
		titleView.setText("填写资料");

		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);

		baseInfoLayout = (LinearLayout) findViewById(R.id.baseinfo);
		licenseLayout = (LinearLayout) findViewById(R.id.license);
		creditLayout = (LinearLayout) findViewById(R.id.credit);
		regionLayout = (LinearLayout) findViewById(R.id.region);

		// Hidden until loadSavedData reveals the sections listed in writeList.
		baseInfoLayout.setVisibility(View.GONE);
		licenseLayout.setVisibility(View.GONE);
		creditLayout.setVisibility(View.GONE);
		regionLayout.setVisibility(View.GONE);

		nameEdit = (EditText)findViewById(R.id.name);
		addressEdit = (EditText)findViewById(R.id.address);
		timeEdit = (EditText)findViewById(R.id.time);
		licenseNoEdit = (EditText)findViewById(R.id.licenseno);
		licenseNameEdit = (EditText)findViewById(R.id.licensename);
		licenseAddressEdit = (EditText)findViewById(R.id.licenseaddress);
		creditEdit = (EditText)findViewById(R.id.creditno);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button:
			this.finish();
			break;
		case R.id.submit:
			submit();
			break;
		default:
			break;
		}
	}
	
	public void submit(){

		// Checks run section by section and stop at the first empty required field, with nothing
		// saved; only the address is required in the base section, so name and time may be empty.
		if(baseInfoLayout.getVisibility()==View.VISIBLE){
			// trim is used only for the emptiness test; the saved text keeps its spaces, so "  12
			// Main " is stored as typed.
			if("".equals(addressEdit.getText().toString().trim())){
				showMessage("请填写经营地址");
				return;
			}
			nameValue = nameEdit.getText().toString();
			addressValue = addressEdit.getText().toString();
			timeValue = timeEdit.getText().toString();
		}
		if(licenseLayout.getVisibility()==View.VISIBLE){
			if("".equals(licenseNoEdit.getText().toString().trim())){
				showMessage("请填写营业执照注册号");
				return;
			}
			if("".equals(licenseNameEdit.getText().toString().trim())){
				showMessage("请填写营业执照注商户名称");
				return;
			}
			if("".equals(licenseAddressEdit.getText().toString().trim())){
				showMessage("请填写营业执照注册地址");
				return;
			}
			licenseNoValue = licenseNoEdit.getText().toString();
			licenseNameValue = licenseNameEdit.getText().toString();
			licenseAddressValue = licenseAddressEdit.getText().toString();
		}
		if(regionLayout.getVisibility()==View.VISIBLE){
			if("".equals(selectedProvince)||"".equals(selectedCity)){
				showMessage("请选择使用地区");
				return;
			}
			// Province and city are saved at once, before the credit section is checked, so a
			// later validation failure still leaves them stored.
			AppUtils.setStringPref(this, getKeyPrefix()+"province", selectedProvince);
			AppUtils.setStringPref(this, getKeyPrefix()+"city", selectedCity);
		}
		if(creditLayout.getVisibility()==View.VISIBLE){
			if("".equals(creditEdit.getText().toString().trim())){
				showMessage("请输入信用卡卡号");
				return;
			}
			creditValue = creditEdit.getText().toString();
		}
		
		/**
		 * 保存数据
		 */
		AppUtils.setStringPref(this,getKeyPrefix()+"strName",nameValue);
		// All seven keys are written on every successful submit, whether or not their section was
		// shown.
		AppUtils.setStringPref(this,getKeyPrefix()+"strAddress",addressValue);
		AppUtils.setStringPref(this,getKeyPrefix()+"strTime",timeValue);
		AppUtils.setStringPref(this,getKeyPrefix()+"strLincenseNo",licenseNoValue);
		AppUtils.setStringPref(this,getKeyPrefix()+"strLincenseName",licenseNameValue);
		AppUtils.setStringPref(this,getKeyPrefix()+"strLincenseAddress",licenseAddressValue);
		AppUtils.setStringPref(this,getKeyPrefix()+"strCredit",creditValue);
		
		finishWithResult();
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_write_information);
		// Must run before any province can be selected, because the province listener reads
		// provinceCityArrays.
		initProvinceCityArrays();
	}

	/**
	 * 获取保存数据的key前缀，agentno + numberSequence
	 */
	public String getKeyPrefix() {
		// For agentno "A1" and numberSequence "07" the prefix is "A107", so the name is stored
		// under "A107strName".
		return this.agentNo + this.numberSequence;
	}

	/**
	 * Also covers 香港, 澳门 and 台湾, which are absent from the built-in list, so server lists
	 * naming them still resolve. 山西 and 陕西 map to different resources.
	 */
	public void initProvinceCityArrays() {
		provinceCityArrays = new Hashtable();

		provinceCityArrays.put("北京", R.array.beijing);
		provinceCityArrays.put("天津", R.array.tianjin);
		provinceCityArrays.put("河北", R.array.hebei);
		provinceCityArrays.put("山西", R.array.shanxi);
		provinceCityArrays.put("内蒙古", R.array.neimenggu);
		provinceCityArrays.put("辽宁", R.array.liaoning);
		provinceCityArrays.put("吉林", R.array.jilin);
		provinceCityArrays.put("黑龙江", R.array.heilongjiang);
		provinceCityArrays.put("上海", R.array.shanghai);
		provinceCityArrays.put("江苏", R.array.jiangsu);
		provinceCityArrays.put("浙江", R.array.zhejiang);
		provinceCityArrays.put("安徽", R.array.anhui);
		provinceCityArrays.put("福建", R.array.fujian);
		provinceCityArrays.put("江西", R.array.jiangxi);
		provinceCityArrays.put("山东", R.array.shandong);
		provinceCityArrays.put("河南", R.array.henan);
		provinceCityArrays.put("湖北", R.array.hubei);
		provinceCityArrays.put("湖南", R.array.hunan);
		provinceCityArrays.put("广东", R.array.guangdong);
		provinceCityArrays.put("广西", R.array.guangxi);
		provinceCityArrays.put("海南", R.array.hainan);
		provinceCityArrays.put("重庆", R.array.chongqing);
		provinceCityArrays.put("四川", R.array.sichuan);
		provinceCityArrays.put("贵州", R.array.guizhou);
		provinceCityArrays.put("云南", R.array.yunnan);
		provinceCityArrays.put("西藏", R.array.xizang);
		provinceCityArrays.put("陕西", R.array.shanxi2);
		provinceCityArrays.put("甘肃", R.array.gansu);
		provinceCityArrays.put("青海", R.array.qinghai);
		provinceCityArrays.put("宁夏", R.array.ningxia);
		provinceCityArrays.put("新疆", R.array.xinjiang);
		provinceCityArrays.put("香港", R.array.xianggang);
		provinceCityArrays.put("澳门", R.array.aomen);
		provinceCityArrays.put("台湾", R.array.taiwan);
	}

}
