package kr.co.sysavex.MopLib;

import android.content.DialogInterface;

/** OK of the failure alert: closes it (onPaymentFailMop already had the code and message). */
class FailClickListener implements DialogInterface.OnClickListener {
	final MopPayment pay;

	FailClickListener(MopPayment pay) {
		this.pay = pay;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
