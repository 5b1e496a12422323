package cn.net.caldaria.updatePhone.activity;

import com.a.a.t;
import com.a.a.z;
import com.prilalix.util.DialogUtil;

/**
 * 账户信息变更请求失败
 */
class UpdateInfoErrorListener implements t {
	final SettingUpdatePhoneInput host;

	UpdateInfoErrorListener(SettingUpdatePhoneInput host) {
		this.host = host;
	}

	@Override
	public void a(z error) {
		// Any failure closes the dialog and shows a fixed message; the error details are dropped.
		DialogUtil.dismissProgressDialog();
		host.showMessage("网络请求失败");
	}
}
