package cn.net.caldaria.updatePhone.activity;

import com.a.a.t;
import com.a.a.z;
import com.prilalix.util.DialogUtil;

/**
 * 获取手机验证码失败
 */
class SmsCodeErrorListener implements t {
	final VerifyCodeActivity host;

	SmsCodeErrorListener(VerifyCodeActivity host) {
		this.host = host;
	}

	@Override
	public void a(z error) {
		// The countdown keeps running after a failure; only the message is shown.
		DialogUtil.dismissProgressDialog();
		host.showMessage("网络请求失败");
	}
}
