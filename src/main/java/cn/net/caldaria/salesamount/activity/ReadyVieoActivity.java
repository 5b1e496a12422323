/*
 * Prepares, records and uploads an authorisation video of the business's legal person reading a
 * given text. parseIntentData reads the text, the person's name and an upload address stored
 * earlier under a key built from the agent number and the photo number sequence; showContent puts
 * the text and the name on screen. Recording runs in MediaRecorderActivity for a result, and the
 * returned file is then uploaded through UploadHelper with a callback built on this activity.
 * finishWithResult returns the current upload address to the caller.
 */
package cn.net.caldaria.salesamount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilalix.captureVideo.MediaRecorderActivity;
import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;
import cn.net.caldaria.R;
import cn.net.caldaria.base.BaseActivity;
import cn.net.caldaria.photoupload.upload.UploadHelper;

@SuppressLint("NewApi")
public class ReadyVieoActivity extends BaseActivity implements View.OnClickListener {

	private Button closeButton;// 关闭按钮
	private TextView titleTv;

	private TextView hintText;
	private TextView messageText;
	private Button smsButton;// 发送短信
	private Button recordButton;// 录制视频
	private Button uploadButton;// 上传视频

	private String readMsg = "";// 需要阅读的文字
	private String legalPerson = "";// 法人姓名
	private String videoPath = "";
	// 上传成功后的地址
	String uploadSucUrl = "";
	

	/**
	 * Bound to the main looper, so the messages it handles run on the UI thread.
	 */
	Handler handler = new ReadyVideoHandler(this, Looper.getMainLooper());

	/**
	 * Returns whatever uploadSucUrl holds when called, starting from the stored value read in
	 * parseIntentData.
	 */
	final void finishWithResult() {
		Intent data = new Intent();
		data.putExtra("uploadSucURL", uploadSucUrl);
		setResult(RESULT_OK, data);// 程序成功处理完返回
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prepare_shoot_video);

	}

	@Override
	public void initViews() {
		closeButton = (Button) findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.tv_title_content);
		titleTv.setText("准备拍摄");

		hintText = (TextView) findViewById(R.id.tv_hint_message);
		messageText = (TextView) findViewById(R.id.tv_submit_message);

		recordButton = (Button) findViewById(R.id.button_record);
		recordButton.setOnClickListener(this);
		uploadButton = (Button) findViewById(R.id.button_upload);
		uploadButton.setVisibility(View.GONE);
		recordButton.setVisibility(View.VISIBLE);
		uploadButton.setOnClickListener(this);

		smsButton = (Button) findViewById(R.id.button_sms);
		smsButton.setOnClickListener(this);

	}

	@Override
	public void showContent() {
		messageText.setText(readMsg);
		hintText.setText("提示：在拍摄授权视频的时候，请营业执照法人" + legalPerson + "阅读以下文字。");

	}

	public void uploadVideo(String uri) {

		// Shows a progress dialog before the upload starts; an exception thrown by upload is only
		// printed.
		DialogUtil.showProgressDialog(this, "正在获取数据...");
		final UploadHelper helper = new UploadHelper();
		// 设置上传回调
		helper.setUploadListener(new ReadyVideoUploadCallback(this));
		// 上传文件地址
		try {
			helper.upload(uri, "http://client.example/upload_server/upload.php");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void parseIntentData() {

		readMsg = getIntent().getStringExtra("readMsg");
		legalPerson = getIntent().getStringExtra("legalPerson");
		// 获取上传成功后存储的URL
		String agentNo = getIntent().getStringExtra("agentno");
		String numberSequence = getIntent().getStringExtra("numberSequence");
		// A missing extra becomes the text null inside the key. The current empty string is the
		// fallback when nothing is stored.
		String key = agentNo + numberSequence + "uploadSucURL";
		uploadSucUrl = AppUtils.getStringPref(this, key, uploadSucUrl);

	}

	public void sendSms() {
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);
		intent.putExtra("sms_body", readMsg);// 短信数据
		intent.setType("vnd.android-dir/mms-sms");
		// onActivityResult does not handle request code 2, so returning from the messaging app
		// changes nothing here.
		startActivityForResult(intent, 2);

	}

	public void startRecording() {
		Intent intent = new Intent(this, MediaRecorderActivity.class);
		// The timemx value 30 is passed to the recorder unchanged.
		intent.putExtra("timemx", 30);
		startActivityForResult(intent, 1);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {

			videoPath = data.getStringExtra("uploadPath");
			uploadVideo("file://" + videoPath);
			uploadButton.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_close:// 关闭按钮
			this.finish();
			break;
		case R.id.button_sms:
			sendSms();
			break;
		case R.id.button_record:
			startRecording();
			break;
		case R.id.button_upload:
			// Re-sends the last recorded path. This button is visible only after a recording has
			// returned.
			uploadVideo("file://" + videoPath);
			break;
		default:
			break;
		}
	}

}
