/*
 * Turns WebView load progress into the activity's progress bar: at 20 or below the bar shows at 20
 * at once, and higher values are applied one second later through ProgressRunnable.
 */
package cn.net.caldaria.nanjing;

import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class ProgressChromeClient extends WebChromeClient {
	final NanJingWebViewActivity activity;
	final ProgressBar progressBar;

	ProgressChromeClient(NanJingWebViewActivity activity, ProgressBar progressBar){
		this.activity = activity;
		this.progressBar = progressBar;
	}
	
	@Override
	public void onProgressChanged(WebView view, final int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (newProgress <= 20) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(20);
		} else if (newProgress > 20) {
			Handler handler = new Handler();
			// Each call posts its own delayed update, so reports of 60 and then 100 each land one
			// second after they arrive.
			handler.postDelayed(new ProgressRunnable(this, newProgress), 1000);
		}
	}
}
