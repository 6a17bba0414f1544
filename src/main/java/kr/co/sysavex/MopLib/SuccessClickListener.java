package kr.co.sysavex.MopLib;

import android.content.DialogInterface;

/** OK of the payment-complete dialog: the popup flow is over, so the payment activity closes (onPaymentSuccessMop had the result). */
class SuccessClickListener implements DialogInterface.OnClickListener {
	final MopPayment pay;

	SuccessClickListener(MopPayment pay) {
		this.pay = pay;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		pay.finish();
	}
}
