/*
 * Watches WebView page events: it counts page starts in the activity's loadCount to show and
 * dismiss a shared loading dialog, hides the progress bar on finish, toasts load errors, and keeps
 * only links on the entry URL's scheme and host inside the WebView, handing others to outside
 * apps.
 */
package cn.net.caldaria.nanjing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prilalix.util.DialogUtil;

class PageWebViewClient extends WebViewClient {
	
	final NanJingWebViewActivity activity;
	final ProgressBar progressBar;

	PageWebViewClient(NanJingWebViewActivity activity, ProgressBar progressBar){
		this.activity = activity;
		this.progressBar = progressBar;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Log.i("haha", "onPageFinished url = " + url);
		progressBar.setVisibility(View.GONE);
		if (activity.loadCount != 3) {
			DialogUtil.dismissProgressDialog();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Log.i("haha", "onPageStart url = " + url);
		activity.loadCount += 1;
		// Counted before the check, so the third page start skips the dialog and its finish skips
		// the dismissal, while the second and fourth both show and dismiss it.
		if (activity.loadCount != 3) {
			DialogUtil.showProgressDialog(activity, "加载中...");
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true means the WebView never loads a link by itself; entry-site links load
		// explicitly, the rest go to an ACTION_VIEW handler and are only logged when none exists.
		if (isEntrySite(url)) {
			view.loadUrl(url);
		} else {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				Log.i("haha", "no activity for url = " + url);
			}
		}
		return true;
	}

	private static boolean isEntrySite(String url) {
		if (url == null) {
			return false;
		}
		Uri entry = Uri.parse(NanJingWebViewActivity.ENTRY_URL);
		Uri target = Uri.parse(url);
		return entry.getScheme().equalsIgnoreCase(target.getScheme())
				&& entry.getHost().equalsIgnoreCase(target.getHost());
	}
}
