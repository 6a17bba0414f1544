/*
 * Sends the reset-password mail. send() validates the e-mail through PPSignup.showWarn, which also
 * shows or hides the inline warning, and only then calls PPCore.resetPassword. On success it
 * toasts, sets RESULT_OK and finishes. An unknown member opens DIAG_NOT_MEMBER through the
 * dialog's error-dialog mechanism, other errors go to the generic error dialog, and in both cases
 * the screen stays open.
 */
package com.brareno.ui.dialog.login;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.widget.PPDialogEditItem;

/** Sends the reset-password mail; RESULT_OK once sent, RESULT_CANCELED when left. */
public class PPResetPassword extends PPDialog {

	/**
	 * Has the same value as PPLogin.DIAG_LOGIN_ERROR. Each dialog resolves its own ids in its own
	 * getErrorDiagMsgId, so the shared number maps to a different message here.
	 */
	static final int DIAG_NOT_MEMBER = 931;

	PPDialogEditItem email;
	TextView warn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		email = (PPDialogEditItem) findViewById(R.id.pp_diag_reset_passwd_email);
		email.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		warn = (TextView) findViewById(R.id.pp_diag_reset_passwd_warn);
		findViewById(R.id.pp_diag_reset_passwd_send_code).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// Preset so that leaving before a successful send reports a cancel.
		setResult(RESULT_CANCELED);
	}

	private void send() {
		// Returns before any request when the address fails the EMAIL format check; showWarn has
		// then made the warning visible.
		if (!PPSignup.showWarn(warn, MemberAttribute.EMAIL, email.getEditVal(), R.string.pp_signup_email_wrong)) {
			return;
		}
		showLoading(PPCore.getInstance().resetPassword(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				stopLoading();
				// The toast is shown before finish(), and a toast stays on screen after the dialog
				// that showed it closes.
				Toast.makeText(PPResetPassword.this, R.string.pp_reset_passwd_success, Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(Throwable e) {
				stopLoading();
				if (e instanceof ApiFailException && ((ApiFailException) e).resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
					showDialog(DIAG_NOT_MEMBER);
				} else {
					showErrorDiaglog(e);
				}
			}
		}, email.getEditVal()));
	}

	@Override
	protected int getErrorDiagMsgId(int id) {
		return id == DIAG_NOT_MEMBER ? R.string.pp_err_message_fail_non_reg_email : super.getErrorDiagMsgId(id);
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_diag_reset_passwd;
	}

	@Override
	protected int getButtonId() {
		return R.layout.pp_diag_reset_passwd_btn;
	}

	@Override
	protected String getDiagTitle() {
		return getString(R.string.pp_reset_passwd);
	}
}
