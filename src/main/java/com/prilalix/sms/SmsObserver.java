/*
 * Reacts to SMS provider changes by rereading the inbox, newest first, keeping only messages that
 * contain a fixed keyword. The newest such body goes to extractCode, which hands the first run of
 * four to six digits to the listener.
 */
package com.prilalix.sms;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听类
 */
public class SmsObserver extends ContentObserver {

	private Activity activity;
	private List messages;
	private SmsCodeListener listener;

	public SmsObserver(Handler handler, Activity activity) {
		super(handler);
		this.activity = activity;
	}

	/* 从短信内容中获取验证码 */
	public String extractCode(String body) {

		String code = "";

		// Greedy matching takes at most six digits of a longer run; for example, "12345678" yields
		// 123456. With no match, the listener still gets an empty string.
		Pattern p = Pattern.compile("\\d{4,6}");
		Matcher matcher = p.matcher(body);
		while (matcher.find()) {
			/** 跳过空的匹配结果 */
			if (!"".equals(matcher.group())) {
				/** 将第一个匹配项设置为返回值 */
				code = matcher.group();
				break;
			}
		}
		if (listener != null) {
			listener.onCodeReceived(code);
		}
		return code;
	}

	public void setListener(SmsCodeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onChange(boolean selfChange) {

		Uri inboxUri = Uri.parse("content://sms/inbox");

		messages = new SmsReader(activity, inboxUri).readMessages();

		if (messages.size() > 0) {
			// Index 0 is the newest keyword message, because SmsReader sorts by date descending
			// and keeps only keyword bodies.
			String body = ((SmsInfo) messages.get(0)).getBody();
			if (body == null) {
			} else {
				if (body.contains("钱袋")) {
					// 在这里调用从短信内容中获取验证码方法
					extractCode(((SmsInfo) messages.get(0))
							.getBody());
				}
			}
		}

		super.onChange(selfChange);

	}

}
