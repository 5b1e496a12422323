/*
 * Lets the user tick any of four device check boxes and forwards the choices to
 * SelectLicenseActivity. A shared listener copies each box's state into a matching boolean field.
 * Confirm requires at least one of them to be true, then passes the four booleans plus the agent
 * number and user ticket taken from the incoming intent. The back button only finishes the
 * activity.
 */
package cn.net.caldaria.salesamount.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.net.caldaria.base.BaseActivity;
import cn.net.caldaria.R;

public class SelectTerminalActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	private Button backButton,confirmButton;
	private TextView titleView;
	private CheckBox posCheckBox,elfCheckBox,phoneCheckBox,mposCheckBox;
	
	/**
	 * These mirror the check boxes and are kept current by onCheckedChanged, so confirm never
	 * reads the views themselves.
	 */
	private boolean posChecked = false;
	private boolean elfChecked = false;
	private boolean phoneChecked = false;
	private boolean mposChecked = false;
	
	@Override
	public void bindViews() {
		confirmButton = (Button) findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.head_back_button);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.head_title_textView);
		titleView.setText("选择设备");
		
		posCheckBox = (CheckBox)findViewById(R.id.pos_quantity_checkbox);
		elfCheckBox = (CheckBox)findViewById(R.id.elf_quantity_checkbox);
		phoneCheckBox = (CheckBox)findViewById(R.id.phone_quantity_checkbox);
		mposCheckBox = (CheckBox)findViewById(R.id.mpos_quantity_checkbox);
	}

	@Override
	public void setupViews() {
		// Needs bindViews to have found the boxes first, or these calls hit null fields.
		posCheckBox.setOnCheckedChangeListener(this);
		elfCheckBox.setOnCheckedChangeListener(this);
		phoneCheckBox.setOnCheckedChangeListener(this);
		mposCheckBox.setOnCheckedChangeListener(this);
	}

	/**
	 * Nothing to read here; the extras are fetched from getIntent only when moving on.
	 */
	@Override
	public void readIntentExtras() {
		
	}
	
	public void openLicenseActivity() {

		Intent intent = new Intent(this, SelectLicenseActivity.class);
		// Agent number and ticket pass straight through from this activity's own intent.
		intent.putExtra("agentno", getIntent().getStringExtra("agentno"));

		intent.putExtra("userticket", getIntent().getStringExtra("userticket"));

		intent.putExtra("checkPos", posChecked);
		intent.putExtra("checkElf", elfChecked);
		intent.putExtra("checkPhone", phoneChecked);
		intent.putExtra("checkMpos", mposChecked);
		
		startActivity(intent);
	}
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The view id picks which field this one shared listener updates.
		switch (buttonView.getId()) {
		case R.id.pos_quantity_checkbox:
			posChecked = isChecked;
			break;
		case R.id.elf_quantity_checkbox:
			elfChecked = isChecked;
			break;
		case R.id.phone_quantity_checkbox:
			phoneChecked = isChecked;
			break;
		case R.id.mpos_quantity_checkbox:
			mposChecked = isChecked;
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.confirm_button:
			// With no box ticked, a message is shown and the screen stays open.
			if(posChecked || elfChecked || phoneChecked || mposChecked)
				openLicenseActivity();
			else
				showMessage("请选择设备");
			break;
		case R.id.head_back_button:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement_view);
		
	}

	
	
}
