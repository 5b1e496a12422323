/*
 * On every resume, reloads appView when it shows the bundled account index page and the
 * withdrawMoneyAccount preference is false (its default), then stores false for that preference.
 */
package cn.net.caldaria;

import com.prilalix.framework.ShellActivity;
import com.prilalix.util.AppUtils;

public class MainActivity extends ShellActivity {
	
	@Override
	protected void onResume() {
		super.onResume();
		if (appView != null) {
			boolean withdrawMoneyAccount = AppUtils.getBooleanPref(this, "withdrawMoneyAccount", false);
			if (appView.getUrl() != null && "file:///android_asset/www/account/index.html".equals(appView.getUrl()) && !withdrawMoneyAccount) {
				AppUtils.setBooleanPref(this, "withdrawMoneyAccount", false);
				appView.reload();
			}
		}
	}
}
