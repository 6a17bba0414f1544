/*
 * Asks the member already held by PPCore to re-enter the password, then logs in with that member's
 * email. The result code tells the calling controller what comes next: success, adult approval, or
 * a switch to another account. The switch is also chosen at once when no member is held. Wrong
 * credentials raise the dialog DIAG_LOGIN_ERROR, whose text getErrorDiagMsgId supplies.
 */
package com.brareno.ui.dialog.login;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.UIHelper;

/**
 * First run of an auto-login: the saved member confirms the password. RESULT_OK, or
 * LoginController.RESCODE_FIRSTPASSWORD_ADULT when adult approval is due, or
 * RESCODE_FIRSTPASSWORD_LOGIN for another account.
 */
public class PPFirstPassword extends PPDialog {

	/**
	 * Dialog id passed to showDialog; getErrorDiagMsgId maps it to its message.
	 */
	static final int DIAG_LOGIN_ERROR = 931;

	EditText pass;
	Member member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		member = PPCore.getInstance().getLoginMember();
		((TextView) findViewById(R.id.pp_diag_check_passwd_nickname)).setText(member == null ? "" : member.getNickname());
		pass = (EditText) findViewById(R.id.pp_check_passwd_pass);
		findViewById(R.id.pp_diag_check_passwd_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				check();
			}
		});
		findViewById(R.id.pp_diag_btn_other_account).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(LoginController.RESCODE_FIRSTPASSWORD_LOGIN);
				finish();
			}
		});
		// Default result: cancelled for a back press, or the other-account code when there is no
		// member, in which case the dialog finishes before it is used.
		setResult(member == null ? LoginController.RESCODE_FIRSTPASSWORD_LOGIN : RESULT_CANCELED);
		if (member == null) {
			finish();
		}
	}

	private void check() {
		// A blank password is refused locally, without a server call.
		if (pass.getText().length() == 0) {
			pass.setError(getString(R.string.pp_login_blank_password));
			return;
		}
		showLoading(PPCore.getInstance().login(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member result) {
				stopLoading();
				// Adult approval is checked after the login succeeds and decides which code the
				// controller gets.
				setResult(PPCore.getInstance().isAdultAuthRequired() ? LoginController.RESCODE_FIRSTPASSWORD_ADULT : RESULT_OK);
				finish();
			}

			@Override
			public void onError(Throwable e) {
				stopLoading();
				// Only the member-auth error counts as a wrong password; anything else takes the
				// generic error dialog.
				if (e instanceof ApiFailException && ((ApiFailException) e).resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
					showDialog(DIAG_LOGIN_ERROR);
				} else {
					showErrorDiaglog(e);
				}
			}
		}, member.getEmail(), pass.getText().toString(), false, UIHelper.getSDKVersion()));
	}

	@Override
	protected int getErrorDiagMsgId(int id) {
		// Other ids keep PPDialog's own messages.
		return id == DIAG_LOGIN_ERROR ? R.string.pp_login_fail : super.getErrorDiagMsgId(id);
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_diag_firstrun_check_passwd;
	}

	@Override
	protected int getButtonId() {
		return R.layout.pp_diag_firstrun_check_passwd_btn;
	}

	@Override
	protected String getDiagTitle() {
		return getString(R.string.pp_diag_check_passwd);
	}
}
