/*
 * Reaches into VerifyCodeActivity's noButton and yesButton directly, so both must exist before the
 * timer starts.
 */
package cn.net.caldaria.updatePhone.activity;

import android.os.CountDownTimer;

/**
 * 获取验证码倒计时：倒计时中两个获取按钮不可用
 */
class VerifyCountDownTimer extends CountDownTimer {
	final VerifyCodeActivity host;

	VerifyCountDownTimer(VerifyCodeActivity host, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.host = host;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		host.noButton.setEnabled(false);
		host.yesButton.setEnabled(false);
		// Shows whole seconds, truncated: 59500 ms left shows 59.
		host.noButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		// Both buttons come back together, whatever state they had before the countdown.
		host.noButton.setEnabled(true);
		host.yesButton.setEnabled(true);
		host.noButton.setText("重新获取验证码");
	}
}
