/*
 * Keeps the parent's keyboard helper but drops the jump back to an empty front field.
 */
package kr.co.sysavex.MopLib;

import android.text.Editable;

/** SSN back field of the short dialog (its only field): its 7th digit closes the keyboard. */
class JuminBackTextWatcher2 extends JuminBackTextWatcher {
	JuminBackTextWatcher2(MopPayment pay) {
		super(pay);
	}

	@Override
	public void afterTextChanged(Editable s) {
		hideKeyboardWhenFull(pay.juminBackField, s);
	}
}
