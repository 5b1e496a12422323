/*
 * Hosts a JavaScript-enabled WebView that opens the fund entry page with the agent number and
 * ticket from the launching intent. Bridge objects let page script exit, share and call;
 * ShareBridge fills the share fields and opens the bottom share dialog, whose buttons come back
 * through onClick to WechatShare. PageWebViewClient and ProgressChromeClient drive the loading
 * dialog and progress bar, sharing loadCount and the bar with this activity. Back and home walk
 * WebView history before leaving the activity.
 */
package cn.net.caldaria.nanjing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.net.caldaria.R;
import cn.net.caldaria.wechat.WechatShare;

import java.util.Random;

@SuppressLint("SetJavaScriptEnabled")
public class NanJingWebViewActivity extends Activity implements
		OnClickListener {
	/**
	 * Also the reference that PageWebViewClient compares scheme and host against to decide which
	 * links stay inside the WebView.
	 */
	static final String ENTRY_URL = "https://fund.example/PAFundServer/t_enter.do";

	private String agentNo;
	private String userTicket;

	private WebView webView;
	private WechatShare shareHelper;

	/**
	 * Set by ShareBridge from the dialog that showShareDialog returns; the cancel button dismisses
	 * it and does nothing while it is null.
	 */
	Dialog shareDialog;

	/**
	 * Written by ShareBridge on the bridge thread and read by the share threads that onClick
	 * starts.
	 */
	String shareContent;
	String shareUrl;
	String shareTitle;
	String shareImage;

	/**
	 * Reset in onCreate and incremented on each page start by PageWebViewClient, which skips the
	 * loading dialog when it equals 3.
	 */
	int loadCount;

	/**
	 * Builds, shows and returns a dialog pinned to the bottom of the screen holding the share
	 * buttons; it must run on the UI thread.
	 */
	public Dialog showShareDialog(Context context) {

		Dialog dialog = new Dialog(context);

		LinearLayout shareView = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_share, null);

		// 设置横向全屏
		shareView.setMinimumWidth(10000);

		bindDialogButtons(shareView);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.x = 0;
		params.y = -1000;
		// 设置显示位置
		params.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow();
		// requestWindowFeature only takes effect before setContentView, so the title is dropped
		// first.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(shareView);
		dialog.show();

		return dialog;
	}

	public void bindDialogButtons(LinearLayout shareView) {

		RelativeLayout btnSendPY = (RelativeLayout) shareView
				.findViewById(R.id.btnShare2PY);
		btnSendPY.setOnClickListener(this);

		RelativeLayout btnSendPYQ = (RelativeLayout) shareView
				.findViewById(R.id.btnShare2PYQ);
		btnSendPYQ.setOnClickListener(this);

		Button btnCancel = (Button) shareView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

	}

	 @Override
	 public void onBackPressed() {
		 if (webView != null && webView.canGoBack()) {
		 webView.goBack();
		 } else {
		 super.onBackPressed();
		 }
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnShare2PY:
			// Registered before getApi is queried; onDestroy calls unregisterApi to release it.
			shareHelper.registerApi();
			// 判断是否已经安装微信客户端
			if (shareHelper.getApi().isWXAppInstalled()) {
				// 缩略图要下载，放到子线程
				new Thread(new Runnable() {
					public void run() {
						shareHelper.shareToSession(shareUrl, shareTitle, shareContent, shareImage);
					}
				}).start();
			} else {
				Toast.makeText(this, "您的手机未安装'微信'客户端，请安装后再进行分享。",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnShare2PYQ:
			shareHelper.registerApi();
			// 判断是否已经安装微信客户端
			if (shareHelper.getApi().isWXAppInstalled()) {
				// 缩略图要下载，放到子线程
				new Thread(new Runnable() {
					public void run() {
						shareHelper.shareToTimeline(shareUrl, shareTitle, shareContent, shareImage);
					}
				}).start();
			} else {
				Toast.makeText(this, "您的手机未安装'微信'客户端，请安装后再进行分享。",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnCancel:
			if (shareDialog != null) {
				shareDialog.dismiss();
			}
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nanjingwebview);

		// A missing extra gives null, which the string concatenation in the load URL writes out as
		// "null".
		agentNo = getIntent().getStringExtra("agentno");
		userTicket = getIntent().getStringExtra("userticket");

		webView = (WebView) findViewById(R.id.web_content);
		loadCount = 0;

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Hidden until ProgressChromeClient reports progress; PageWebViewClient hides it again
		// whenever a page finishes.
		progressBar.setVisibility(View.GONE);

		WebSettings webSettings = webView.getSettings();
		shareHelper = WechatShare.getInstance(this);

		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);

		webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// Page script reaches these as window.logout, window.share and window.contact.
		webView.addJavascriptInterface(new ExitBridge(this), "logout");
		webView.addJavascriptInterface(new ShareBridge(this),
				"share");
		webView.addJavascriptInterface(new ContactBridge(this),
				"contact");

		webView.setWebViewClient(new PageWebViewClient(this, progressBar));
		webView.setWebChromeClient(new ProgressChromeClient(this, progressBar));

		webView.loadUrl(ENTRY_URL + "?agentNo="+agentNo+"&source=xcs&token="+userTicket+"&platform=android&rand="+new Random().nextInt());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		shareHelper.unregisterApi();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Same history walk as a back press; after handling home it still returns the
			// superclass result.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onBackPressed();
			}

			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
