/*
 * Declares no members of its own; onClick, the dialog dismissal and pay.finish all come from the
 * parent.
 */
package kr.co.sysavex.MopLib;

/** OK of the payment-complete dialog: closes the payment activity like the failure alert's OK (onPaymentSuccessMop had the result). */
class SuccessClickListener extends FailClickListener {
	SuccessClickListener(MopPayment pay) {
		super(pay);
	}
}
