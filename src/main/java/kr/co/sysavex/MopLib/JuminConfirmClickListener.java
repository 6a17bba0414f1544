/*
 * Checks the full SSN entry and starts the payment; PhoneConfirmClickListener also uses
 * startPayment. A failed check goes to juminError with mode 1, whose alert reopens this dialog. A
 * started payment reports its ending to the main thread through PaymentMessageHandler.
 */
package kr.co.sysavex.MopLib;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * OK of the full SSN dialog (sendPay): needs 6 + 7 digits and the agreement, then pays with the
 * automatic authentication (sendPayMop job 2, the SSN as its mode) on a payment thread.
 */
class JuminConfirmClickListener implements DialogInterface.OnClickListener {
	final MopPayment pay;

	JuminConfirmClickListener(MopPayment pay) {
		this.pay = pay;
	}

	public void onClick(DialogInterface dialog, int which) {
		String front = pay.juminFrontField.getText().toString();
		String back = pay.juminBackField.getText().toString();
		dialog.dismiss();
		// Both halves must be all digits at their exact lengths, so a 5-digit front or a back half
		// containing a hyphen fails.
		if (!front.matches("\\d{6}") || !back.matches("\\d{7}")) {
			pay.juminError("주민등록번호 13자리를 정확히 입력해 주세요.", 1);
		} else if (!pay.agreeCheckBox.isChecked()) {
			pay.juminError("약관에 동의해 주세요.", 1);
		} else {
			// The 13 digits are joined without a separator and passed as gubun, with an empty
			// extra code.
			startPayment(pay, 2, front + back, MopConfig.phoneFlag, "");
		}
	}

	/** Shows the progress and runs sendPayMop on its own thread, whose looper the relay check uses. */
	static void startPayment(final MopPayment pay, final int job, final String gubun, final String phoneFlag,
			final String extraCode) {
		pay.progressDialog = ProgressDialog.show(pay.context, "", "결제중...", true);
		new Thread(new Runnable() {
			public void run() {
				// popup stays true for the whole sendPayMop call, so the relay check also posts
				// its result as PAY_DONE. The finally block clears it even if the call throws.
				MopConfig.popup = true;
				String code;
				try {
					code = pay.sendPayMop(job, MopConfig.appId, MopConfig.phoneNumber.trim(), MopConfig.mnoName,
							MopConfig.amount.trim(), gubun, phoneFlag, extraCode, MopConfig.productName,
							MopConfig.description, MopConfig.customerName, MopConfig.extra1, MopConfig.extra2,
							MopConfig.extra3, !MopConfig.live);
				} finally {
					MopConfig.popup = false;
				}
				// Only codes other than 0000 are posted from here. A 0000 is left to the relay
				// check, which posts PAY_DONE itself while popup is set.
				if (!code.equals("0000")) {
					((PaymentMessageHandler) pay.handler).send(PaymentMessageHandler.PAY_DONE, code);
				}
			}
		}).start();
	}
}
