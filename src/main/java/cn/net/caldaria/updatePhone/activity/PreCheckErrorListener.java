package cn.net.caldaria.updatePhone.activity;

import com.a.a.t;
import com.a.a.z;
import com.prilalix.util.DialogUtil;

/**
 * 验证码预校验失败
 */
class PreCheckErrorListener implements t {
	final VerifyCodeActivity host;

	PreCheckErrorListener(VerifyCodeActivity host) {
		this.host = host;
	}

	@Override
	public void a(z error) {
		// The entered code is left in place, so the user can resubmit after a failure.
		DialogUtil.dismissProgressDialog();
		host.showMessage("网络请求失败");
	}
}
