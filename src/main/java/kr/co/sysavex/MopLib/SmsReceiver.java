/*
 * Joins the bodies of all PDUs in the broadcast into one text, so a message split across parts is
 * matched whole. The first 4 to 10 digit run after the tag goes into certNo before pending is
 * raised, and the relay check polls pending.
 */
package kr.co.sysavex.MopLib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Auto-auth path: catches the SMS the Mop centre sends during a payment ("[Mop] ... 123456") and
 * hands its authentication number to the relay check.
 */
public class SmsReceiver extends BroadcastReceiver {
	/**
	 * Any non-digits may sit between the tag and the number; "[Mop] code: 4821" yields 4821, and a
	 * 12-digit run yields its first 10 digits.
	 */
	static final Pattern CERT = Pattern.compile("\\[Mop\\]\\D*(\\d{4,10})");

	@Override
	public void onReceive(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		if (pdus == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (Object pdu : pdus) {
			// The format extra tells createFromPdu whether the PDUs are 3GPP or 3GPP2.
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, intent.getStringExtra("format"));
			if (sms != null && sms.getMessageBody() != null) {
				text.append(sms.getMessageBody());
			}
		}
		Matcher m = CERT.matcher(text);
		if (m.find()) {
			MopConfig.certNo = m.group(1);
			MopConfig.pending = true;
		}
	}
}
