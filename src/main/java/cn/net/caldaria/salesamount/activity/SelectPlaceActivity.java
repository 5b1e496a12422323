/*
 * Asks whether the merchant has a business premises, then opens SelectAmountActivity. loadData
 * copies the merchant number, ticket, device flags and checkLicense from the launching intent.
 * Tapping the yes or no row sets checkPlace and starts the next screen with every flag forwarded.
 * SelectLicenseActivity sends users here when neither POS nor a license was chosen, and in that
 * case this answer is what SelectAmountActivity reports as 经营场所.
 */
package cn.net.caldaria.salesamount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.caldaria.R;
import cn.net.caldaria.base.BaseActivity;

import org.json.JSONObject;

/**
 * 选择商户是否有经营场所
 */
public class SelectPlaceActivity extends BaseActivity implements View.OnClickListener
{
  private Button backButton;
  private TextView titleView;
  private RelativeLayout yesLayout;
  private RelativeLayout noLayout;
  private JSONObject result = new JSONObject();
  private String userTicket = "";
  private String agentNo = "";
  private boolean checkPos = false;
  private boolean checkElf = false;
  private boolean checkPhone = false;
  private boolean checkMpos = false;
  private boolean checkLicense = false;
  /**
   * Not read from the intent. Only the row taps set it, false until then.
   */
  private boolean checkPlace = false;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_select_place_activity);
  }

  @Override
  public void initViews()
  {
    this.backButton = ((Button)findViewById(R.id.button_back));
    this.backButton.setOnClickListener(this);
    this.titleView = ((TextView)findViewById(R.id.textview_title));
    this.titleView.setText("选择经营场所");

    this.yesLayout = ((RelativeLayout)findViewById(R.id.place_yes_layout));
    this.noLayout = ((RelativeLayout)findViewById(R.id.place_no_layout));

    this.yesLayout.setOnClickListener(this);
    this.noLayout.setOnClickListener(this);
  }

  @Override
  public void bindData()
  {
  }

  @Override
  @SuppressLint("NewApi")
  public void loadData()
  {
    Intent intent = getIntent();
    this.agentNo = intent.getStringExtra("agentno");
    this.userTicket = intent.getStringExtra("userticket");
    this.checkPos = intent.getBooleanExtra("checkPos", false);
    this.checkElf = intent.getBooleanExtra("checkElf", false);
    this.checkPhone = intent.getBooleanExtra("checkPhone", false);
    this.checkLicense = intent.getBooleanExtra("checkLicense", false);
    this.checkMpos = intent.getBooleanExtra("checkMpos", false);
  }

  /**
   * Unlike the license screen, this forwards checkPlace. No selectNew is sent, so the flags are
   * used. Example: no POS, no license and "yes" gives 营业执照 否 and 经营场所 是, while "no" gives 否 and 否.
   */
  public void startSelectAmount()
  {
    Intent intent = new Intent(this, SelectAmountActivity.class);
    intent.putExtra("agentno", this.agentNo);
    intent.putExtra("userticket", this.userTicket);
    intent.putExtra("checkPos", this.checkPos);
    intent.putExtra("checkElf", this.checkElf);
    intent.putExtra("checkPhone", this.checkPhone);
    intent.putExtra("checkMpos", this.checkMpos);
    intent.putExtra("checkLicense", this.checkLicense);
    intent.putExtra("checkPlace", this.checkPlace);
    startActivity(intent);
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.button_back:
      finish();
      break;
    case R.id.place_yes_layout:
      // This screen stays on the stack, so after going back a new tap overwrites checkPlace and
      // starts a fresh amount screen.
      this.checkPlace = true;
      startSelectAmount();
      break;
    case R.id.place_no_layout:
      this.checkPlace = false;
      startSelectAmount();
      break;
    default:
      break;
    }
  }
}
