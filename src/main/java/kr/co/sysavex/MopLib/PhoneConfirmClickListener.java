/*
 * Validates only the back half, then reuses JuminConfirmClickListener.startPayment. A bad entry
 * goes to juminError with mode 2, whose alert reopens this short dialog.
 */
package kr.co.sysavex.MopLib;

import android.content.DialogInterface;

/**
 * OK of the short SSN dialog (sendPay2, a phone the centre knows): needs the 7 back digits, then
 * pays manually (sendPayMop job 1, the digits as its verification code).
 */
class PhoneConfirmClickListener implements DialogInterface.OnClickListener {
	final MopPayment pay;

	PhoneConfirmClickListener(MopPayment pay) {
		this.pay = pay;
	}

	public void onClick(DialogInterface dialog, int which) {
		String back = pay.juminBackField.getText().toString();
		dialog.dismiss();
		if (!back.matches("\\d{7}")) {
			pay.juminError("주민등록번호 뒤 7자리를 정확히 입력해 주세요.", 2);
		} else {
			// gubun and phoneFlag are empty here; the 7 digits travel as the extra code instead.
			JuminConfirmClickListener.startPayment(pay, 1, "", "", back);
		}
	}
}
