/*
 * Page script calls exitWebView to finish the hosting activity, which closes the web screen.
 */
package cn.net.caldaria.nanjing;

import android.webkit.JavascriptInterface;

public class ExitBridge {

	final NanJingWebViewActivity activity;

	public ExitBridge(NanJingWebViewActivity activity){
		this.activity = activity;
	}
	
	@JavascriptInterface
	public void exitWebView(){
		activity.finish();
	}
}
