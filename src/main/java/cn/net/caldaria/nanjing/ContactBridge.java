/*
 * Exposed to page script, it turns the given phone string into a tel: URI and starts an
 * ACTION_VIEW activity from the hosting activity, opening the dialer.
 */
package cn.net.caldaria.nanjing;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

public class ContactBridge {

	final NanJingWebViewActivity activity;

	public ContactBridge(NanJingWebViewActivity activity) {
		this.activity = activity;
	}


	@JavascriptInterface
	public void contactService(String phone) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
				+ phone));
		activity.startActivity(intent);
	}

}
