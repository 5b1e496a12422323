package com.prilalix.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * @description: 短信监听类
 */
public class SmsReceiver extends BroadcastReceiver {

	private String smsBody = "";
	private String verifyCode = "";
	private SmsCodeListener listener;

	/* 从短信内容中获取验证码 */
	public String extractCode(String body) {

		String code = "";

		// In a longer digit run this takes the first six digits, so "1234567" yields "123456".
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
		// The listener is called even when nothing matched, with an empty string.
		if (listener != null) {
			listener.onCodeReceived(code);
		}
		return code;
	}

	public void setListener(SmsCodeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!intent.getAction().equals(
				"android.provider.Telephony.SMS_RECEIVED")) {
			return;
		}

		/* 读取短信内容 */
		StringBuilder body = new StringBuilder();// 短信内容
		Bundle bundle = intent.getExtras();// 通过Bundle对象存储数据

		if (bundle != null) {
			// Each entry is the raw byte[] PDU of one message part.
			Object[] pdus = (Object[]) bundle.get("pdus");// 提取短信消息
			SmsMessage[] messages = new SmsMessage[pdus.length];// 构建短信对象数组
			for (int i = 0; i < pdus.length; i++) {
				byte[] pdu = (byte[]) pdus[i];
				messages[i] = SmsMessage.createFromPdu(pdu);
			}

			// The parts are joined into one text before the keyword is looked for. smsBody is a
			// field, so it keeps an earlier value when the text lacks the keyword.
			for (SmsMessage message : messages) {
				String content=message.getDisplayMessageBody();
				if (content != null) {
					body.append(content);
				}
			}
			if (body.toString().contains("钱袋")) {
				smsBody = body.toString();
			}
			if (!"".equals(smsBody)) extractCode(smsBody);
		}

	}
}
