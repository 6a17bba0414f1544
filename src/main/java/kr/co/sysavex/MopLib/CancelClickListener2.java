/*
 * Adds nothing of its own and inherits every step of CancelClickListener.onClick.
 */
package kr.co.sysavex.MopLib;

/** Cancel of the short SSN dialog (sendPay2): ends the payment as cancelled, like the full dialog's. */
class CancelClickListener2 extends CancelClickListener {
	CancelClickListener2(MopPayment pay) {
		super(pay);
	}
}
