/*
 * Asks whether the merchant holds a business license and passes the answer on together with the
 * flags it received. loadData copies the merchant number, ticket and four device flags from the
 * launching intent. A tap on the yes or no row sets checkLicense and calls jumpNext. jumpNext
 * skips the place question when POS was chosen or a license exists, because SelectAmountActivity
 * then sends 经营场所 as 是 whatever checkPlace is.
 */
package cn.net.caldaria.salesamount.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.caldaria.R;
import cn.net.caldaria.base.BaseActivity;

/**
 * 选择商户是否有营业执照
 */
public class SelectLicenseActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private TextView titleView;
	private RelativeLayout yesLayout;
	private RelativeLayout noLayout;
	
	private String agentNo = "";
	private String userTicket = "";
	
	private boolean checkPos = false;
	private boolean checkElf = false;
	private boolean checkPhone = false;
	/**
	 * Not read from the intent. Only the row taps set it, and it is false until then.
	 */
	private boolean checkLicense = false;
	private boolean checkMpos = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_license_activity);
	}

	@Override
	public void initViews() {
		backButton = (Button)findViewById(R.id.button_back);
		backButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.textview_title);
		titleView.setText("选择商户类型");
		
		yesLayout = (RelativeLayout)findViewById(R.id.yes_layout);
		noLayout = (RelativeLayout)findViewById(R.id.no_layout);
		
		noLayout.setOnClickListener(this);
		yesLayout.setOnClickListener(this);
	}

	@Override
	public void bindData() {
	}

	@Override
	public void loadData() {
		Intent intent = getIntent();
		agentNo = intent.getStringExtra("agentno");
		userTicket = intent.getStringExtra("userticket");
		checkPos = intent.getBooleanExtra("checkPos", false);
		checkElf = intent.getBooleanExtra("checkElf", false);
		checkPhone= intent.getBooleanExtra("checkPhone", false);
		checkMpos = intent.getBooleanExtra("checkMpos", false);
	}

	/**
	 * 跳转到选择经营场所
	 */
	public void startSelectPlace() {
		// Taken when neither POS nor a license applies. Example: only 小精灵 chosen and "no" tapped
		// opens the place screen.
		Intent intent = new Intent(this, SelectPlaceActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("checkPos", checkPos);
		intent.putExtra("checkElf", checkElf);
		intent.putExtra("checkPhone", checkPhone);
		intent.putExtra("checkMpos", checkMpos);
		intent.putExtra("checkLicense", checkLicense);
		startActivity(intent);
	}
	
	/**
	 * 跳转到选择额度
	 */
	public void startSelectAmount() {
		// No checkPlace or selectNew extra is sent, so SelectAmountActivity reads both as false.
		// Example: POS chosen and "no" tapped still yields 营业执照 否 and 经营场所 是 there.
		Intent intent = new Intent(this, SelectAmountActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("checkPos", checkPos);
		intent.putExtra("checkElf", checkElf);
		intent.putExtra("checkPhone", checkPhone);
		intent.putExtra("checkMpos", checkMpos);
		intent.putExtra("checkLicense", checkLicense);
		startActivity(intent);
	}
	
	/**
	 * 判断跳转类型：选择了POS或有营业执照时跳转到选择额度，否则跳转到选择经营场所
	 */
	public void jumpNext() {
		if (checkPos || checkLicense) {
			startSelectAmount();
		} else {
			startSelectPlace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.yes_layout:
			// The next screen is started without finishing this one, so going back returns here.
			// Each tap overwrites checkLicense before jumping again.
			checkLicense = true;
			jumpNext();
			break;
		case R.id.no_layout:
			checkLicense = false;
			jumpNext();
			break;
		default:
			break;
		}
	}
	
}
