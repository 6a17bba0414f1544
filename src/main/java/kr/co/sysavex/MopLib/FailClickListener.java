/*
 * Dismisses the alert first and then finishes the MopPayment activity it was built with;
 * SuccessClickListener reuses this behaviour.
 */
package kr.co.sysavex.MopLib;

import android.content.DialogInterface;

/** OK of the failure alert: the popup flow is over, so the payment activity closes (onPaymentFailMop had the code). */
class FailClickListener implements DialogInterface.OnClickListener {
	final MopPayment pay;

	FailClickListener(MopPayment pay) {
		this.pay = pay;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		pay.finish();
	}
}
