/*
 * Dismisses the error alert before sendPay builds the full SSN dialog again, so the retry dialog
 * does not open over the alert.
 */
package kr.co.sysavex.MopLib;

import android.content.DialogInterface;

/** OK of an SSN error on the full SSN dialog: opens that dialog again. */
class JuminErrorClickListener implements DialogInterface.OnClickListener {
	final MopPayment pay;

	JuminErrorClickListener(MopPayment pay) {
		this.pay = pay;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		pay.sendPay();
	}
}
