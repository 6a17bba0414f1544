/*
 * Watches the seven-digit back half of the SSN entry. Clearing it hands focus back to the front
 * field, so a backspace can cross the split into the front half. A full entry hides the soft
 * keyboard through the static helper, which JuminBackTextWatcher2 reuses.
 */
package kr.co.sysavex.MopLib;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * SSN back field of the full dialog: erasing it empty goes back to the front field; its 7th digit
 * closes the keyboard.
 */
class JuminBackTextWatcher implements TextWatcher {
	final MopPayment pay;

	JuminBackTextWatcher(MopPayment pay) {
		this.pay = pay;
	}

	public void afterTextChanged(Editable s) {
		if (s.length() == 0) {
			pay.juminFrontField.requestFocus();
		} else {
			hideKeyboardWhenFull(pay.juminBackField, s);
		}
	}

	/**
	 * Fires on every edit that leaves exactly 7 characters, such as typing the 7th digit or
	 * deleting from 8 back to 7.
	 */
	static void hideKeyboardWhenFull(EditText field, Editable s) {
		if (s.length() == 7) {
			InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
