/*
 * Dismisses the error alert before sendPay2 builds the short SSN dialog again, so the retry does
 * not open over the alert.
 */
package kr.co.sysavex.MopLib;

import android.content.DialogInterface;

/** OK of an SSN error on the short SSN dialog: opens that dialog again. */
class JuminErrorClickListener2 implements DialogInterface.OnClickListener {
	final MopPayment pay;

	JuminErrorClickListener2(MopPayment pay) {
		this.pay = pay;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		pay.sendPay2();
	}
}
