/*
 * Dialog button handler that records a user-cancel failure in MopConfig's shared fields, reports
 * it to the payment and closes the activity.
 */
package kr.co.sysavex.MopLib;

import android.content.DialogInterface;

/** Cancel of the full SSN dialog: the payment ends as cancelled by the user and the payment activity closes. */
class CancelClickListener implements DialogInterface.OnClickListener {
	final MopPayment pay;

	CancelClickListener(MopPayment pay) {
		this.pay = pay;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		MopConfig.failCode = MopConfig.USER_CANCEL;
		// The message passes through SocketClient.truncateOrPad with length 100 before it is
		// stored and reported.
		MopConfig.resultMsg = SocketClient.truncateOrPad("사용자가 결제를 취소하였습니다.", 100);
		pay.onPaymentFailMop(MopConfig.failCode, MopConfig.resultMsg);
		pay.finish();
	}
}
