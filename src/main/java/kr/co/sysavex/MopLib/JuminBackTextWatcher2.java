package kr.co.sysavex.MopLib;

import android.text.Editable;
import android.text.TextWatcher;

/** SSN back field of the short dialog (its only field): its 7th digit closes the keyboard. */
class JuminBackTextWatcher2 implements TextWatcher {
	final MopPayment pay;

	JuminBackTextWatcher2(MopPayment pay) {
		this.pay = pay;
	}

	public void afterTextChanged(Editable s) {
		JuminBackTextWatcher.hideKeyboardWhenFull(pay.cardNumberField2, s);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
