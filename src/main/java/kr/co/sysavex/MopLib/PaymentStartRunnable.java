/*
 * Calls checkMop with the app id, the trimmed phone number and mnoName, in test mode when not
 * live, then posts the code as PHONE_CHECKED.
 */
package kr.co.sysavex.MopLib;

/** The phone check of sendPaymentMop, off the main thread; the answer picks the SSN dialog. */
class PaymentStartRunnable implements Runnable {
	final MopPayment pay;

	PaymentStartRunnable(MopPayment pay) {
		this.pay = pay;
	}

	public void run() {
		String code = pay.checkMop(MopConfig.appId, MopConfig.phoneNumber.trim(), MopConfig.mnoName, !MopConfig.live);
		((PaymentMessageHandler) pay.handler).send(PaymentMessageHandler.PHONE_CHECKED, code);
	}
}
