/*
 * Bound to the main looper whatever thread sends to it, so the payment threads' results lead to UI
 * calls on the main thread. Each message first closes any showing progress dialog, then picks the
 * next step from what and the code.
 */
package kr.co.sysavex.MopLib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Brings the results of the payment threads to the popups of sendPaymentMop on the main thread. */
class PaymentMessageHandler extends Handler {
	/** The phone check ended; obj is its code. */
	static final int PHONE_CHECKED = 1;
	/** The payment ended with the code in obj. */
	static final int PAY_DONE = 2;

	final MopPayment pay;

	PaymentMessageHandler(MopPayment pay) {
		super(Looper.getMainLooper());
		this.pay = pay;
	}

	@Override
	public void handleMessage(Message msg) {
		if (pay.progressDialog != null && pay.progressDialog.isShowing()) {
			pay.progressDialog.dismiss();
		}
		String code = (String) msg.obj;
		// A phone check answering 9200 opens the full SSN dialog and 0000 the short one; any other
		// phone-check code falls through to the alert.
		if (msg.what == PHONE_CHECKED && code.equals("9200")) {
			pay.sendPay();
		} else if (msg.what == PHONE_CHECKED && code.equals("0000")) {
			pay.sendPay2();
		} else if (msg.what == PAY_DONE && code.equals("0000")) {
			pay.payResult();
		} else {
			// Also reached for every failed payment. For example, PAY_DONE with 9994 shows the
			// trimmed resultMsg followed by (9994).
			pay.showAlertDialog(MopConfig.resultMsg.trim() + " (" + code + ")");
		}
	}

	void send(int what, String code) {
		obtainMessage(what, code).sendToTarget();
	}
}
