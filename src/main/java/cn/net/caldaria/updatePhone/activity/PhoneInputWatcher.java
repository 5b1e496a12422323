/*
 * Re-checks the whole text after every edit and switches the host's submit state to match.
 */
package cn.net.caldaria.updatePhone.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 新手机号输入监听：号码正确时才能提交
 */
class PhoneInputWatcher implements TextWatcher {
	final SettingUpdatePhoneInput host;

	PhoneInputWatcher(SettingUpdatePhoneInput host) {
		this.host = host;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 11位，1开头
		if (s.toString().matches("1\\d{10}")) {
			// matches needs the whole text: 13800000000 enables, while ten digits or an added
			// space disables.
			host.enableSubmit();
		} else {
			host.disableSubmit();
		}
	}
}
