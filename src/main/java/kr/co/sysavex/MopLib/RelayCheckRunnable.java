/*
 * Each run makes exactly one request to the centre. The waiting branch reposts this same instance
 * to the current thread's looper, so every check runs on the payment thread until a final result
 * quits that looper.
 */
package kr.co.sysavex.MopLib;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs on the looper of the payment thread after an accepted payment request and asks the centre
 * for the result: with an authentication number from an SMS it sends it (1330), otherwise it asks
 * for the approval (1340) and asks again every second while the centre still waits. Past
 * MopConfig.relayTimeout the payment is cancelled (1340 with cancel flag Y). The result reaches
 * onPaymentSuccessMop or onPaymentFailMop (and the popups when sendPaymentMop runs), then the
 * looper ends so sendPayMop returns.
 */
class RelayCheckRunnable implements Runnable {
	static final long INTERVAL = 1000L;

	final MopPayment pay;

	RelayCheckRunnable(MopPayment pay) {
		this.pay = pay;
	}

	public void run() {
		String code;
		// An SMS number takes priority over the timeout check. pending is cleared first, so the
		// same number is sent only once.
		if (MopConfig.pending) {
			MopConfig.pending = false;
			code = pay.send_1330("1", MopConfig.certNo, "N");
		} else if (System.currentTimeMillis() - pay.startTime > MopConfig.relayTimeout) {
			pay.send_1340("1", "Y");
			code = MopConfig.TIMEOUT;
			MopConfig.resultMsg = SocketClient.truncateOrPad("결제 시간이 초과되었습니다", 100);
		} else {
			code = pay.send_1340("1", "N");
			if (code.equals(MopConfig.WAITING)) {
				// new Handler() binds to this thread's looper, so the retry runs here again about
				// one second later.
				new Handler().postDelayed(this, INTERVAL);
				return;
			}
		}
		if (code.equals("0000")) {
			pay.onPaymentSuccessMop(code, MopConfig.trxId);
		} else {
			MopConfig.failCode = code;
			pay.onPaymentFailMop(code, MopConfig.resultMsg);
		}
		if (MopConfig.popup) {
			((PaymentMessageHandler) pay.handler).send(PaymentMessageHandler.PAY_DONE, code);
		}
		// The receiver may never have been registered or may already be unregistered; the
		// IllegalArgumentException that causes is ignored.
		try {
			pay.context.unregisterReceiver(pay.smsReceiver);
		} catch (IllegalArgumentException e) {
		}
		Looper.myLooper().quit();
	}
}
