/*
 * Moves focus to the back field when the front text reaches exactly six characters, so all 13
 * digits can be typed in one go. JuminBackTextWatcher moves focus back when the back field is
 * emptied.
 */
package kr.co.sysavex.MopLib;

import android.text.Editable;
import android.text.TextWatcher;

/** SSN front field: after its 6th digit the focus moves on to the back field. */
class JuminFrontTextWatcher implements TextWatcher {
	final MopPayment pay;

	JuminFrontTextWatcher(MopPayment pay) {
		this.pay = pay;
	}

	public void afterTextChanged(Editable s) {
		if (s.length() == 6) {
			pay.juminBackField.requestFocus();
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
