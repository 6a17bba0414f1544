/*
 * Collects a real name and a resident number split into a 6-digit and a 7-digit field. It checks
 * their form locally and only then calls PPCore.approveAdult with the name and the 13 digits
 * joined. Form errors and a refused approval are shown in the warning view inside the dialog;
 * other failures appear in an error dialog.
 */
package com.brareno.ui.dialog.login;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;

/**
 * Adult approval with real name and resident number (6 + 7 digits). RESULT_OK once the core
 * approved the member, RESULT_CANCELED on cancel.
 */
public class PPAdultApprove extends PPDialog {

	EditText name;
	EditText ssn1;
	EditText ssn2;
	TextView warn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = (EditText) findViewById(R.id.pp_diag_adult_name);
		ssn1 = (EditText) findViewById(R.id.pp_diag_adult_ssn_1);
		ssn2 = (EditText) findViewById(R.id.pp_diag_adult_ssn_2);
		warn = (TextView) findViewById(R.id.pp_diag_adult_warn);
		findViewById(R.id.pp_diag_adult_approve_confirmBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				approve();
			}
		});
		findViewById(R.id.pp_diag_btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Cancelled until approval succeeds, so a back press or the cancel button reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
	}

	private void approve() {
		// Only the name is trimmed; the number fields must match exactly as typed.
		String realName = name.getText().toString().trim();
		String front = ssn1.getText().toString();
		String back = ssn2.getText().toString();
		boolean nameOk = realName.length() > 0;
		// E.g. "900101" and "1234567" pass; a 5-digit front part or any non-digit fails.
		boolean ssnOk = front.matches("\\d{6}") && back.matches("\\d{7}");
		// When the input is invalid, the message is picked in this order: both wrong, name only,
		// otherwise the number. When the input is valid, toggleWarn gets true as its state.
		PPSignup.toggleWarn(warn, nameOk && ssnOk, !nameOk && !ssnOk ? R.string.pp_adult_wrong_both : !nameOk ? R.string.pp_adult_wrong_name : R.string.pp_adult_wrong_ssn);
		if (!nameOk || !ssnOk) {
			return;
		}
		showLoading(PPCore.getInstance().approveAdult(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				stopLoading();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(Throwable e) {
				stopLoading();
				// An API refusal leaves the dialog open with the warning; other errors go to the
				// error dialog.
				if (e instanceof ApiFailException) {
					PPSignup.toggleWarn(warn, false, R.string.pp_adult_auth_fail);
				} else {
					showErrorDiaglog(e);
				}
			}
		}, realName, front + back));
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_diag_adult_approve;
	}

	@Override
	protected int getButtonId() {
		return R.layout.pp_diag_adult_approve_btn;
	}

	@Override
	protected String getDiagTitle() {
		return getString(R.string.pp_adult_approve);
	}
}
