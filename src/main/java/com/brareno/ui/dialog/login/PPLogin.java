/*
 * Runs the e-mail and password login dialog. onCreate wires the fields and buttons and presets
 * RESULT_CANCELED. login() rejects blank fields, then calls PPCore login with a callback whose
 * outcome picks the result code and finishes the dialog. Every callback branch calls stopLoading
 * first, ending the loading state begun by showLoading. A rejected member uses the dialog's
 * error-dialog mechanism through DIAG_LOGIN_ERROR and getErrorDiagMsgId. A merge-required failure
 * stores the merged apps and hands the typed credentials back to the caller.
 */
package com.brareno.ui.dialog.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPDialogEditItem;

/**
 * E-mail login. Ends with RESULT_OK, LoginController.RESCODE_LOGIN_ADULT when the app needs adult
 * approval, 777 with the merge credentials, RESCODE_LOGIN_RESETPASSWD, or RESULT_CANCELED.
 */
public class PPLogin extends PPDialog {

	/**
	 * Dialog id passed to showDialog when the member login is rejected; getErrorDiagMsgId maps it
	 * to pp_login_fail and leaves every other id to the superclass.
	 */
	static final int DIAG_LOGIN_ERROR = 931;

	PPDialogEditItem email;
	PPDialogEditItem pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		email = (PPDialogEditItem) findViewById(R.id.pp_diag_login_email);
		email.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		pass = (PPDialogEditItem) findViewById(R.id.pp_diag_login_pass);
		pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
		pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Setting a password input type can switch the EditText to a monospace typeface, so
		// Typeface.DEFAULT is applied after it to keep the text in the normal font.
		pass.getEdit().setTypeface(Typeface.DEFAULT);

		findViewById(R.id.pp_diag_btn_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.pp_diag_btn_forget_passwd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(LoginController.RESCODE_LOGIN_RESETPASSWD);
				finish();
			}
		});
		// Preset so that back or any close other than the handlers here reports a cancel; every
		// handler that finishes sets its own result first.
		setResult(RESULT_CANCELED);
	}

	private void login() {
		// Both fields must be non-empty. The toast tests the e-mail first, so with both fields
		// blank it reports the blank e-mail.
		if (email.getEditVal().length() == 0 || pass.getEditVal().length() == 0) {
			Toast.makeText(this, email.getEditVal().length() == 0 ? R.string.pp_login_blank_email : R.string.pp_login_blank_password, Toast.LENGTH_SHORT).show();
			return;
		}
		// The value PPCore.login returns goes to showLoading, and each callback below calls
		// stopLoading before acting.
		showLoading(PPCore.getInstance().login(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member result) {
				stopLoading();
				// When PPCore reports that adult approval is required, the dialog ends with
				// RESCODE_LOGIN_ADULT instead of RESULT_OK.
				setResult(PPCore.getInstance().isAdultAuthRequired() ? LoginController.RESCODE_LOGIN_ADULT : RESULT_OK);
				finish();
			}

			@Override
			public void onAlreadyRunning() {
				// A login already in progress only clears this dialog's loading state; no result
				// is set and the dialog stays open.
				stopLoading();
			}

			@Override
			public void onError(Throwable e) {
				stopLoading();
				// Checked in order: expired token, then a rejected member (shows DIAG_LOGIN_ERROR
				// and stays open), then merge required (finishes with 777), then everything else
				// through the generic error dialog.
				if (e instanceof TokenExpiredException) {
					handleTokenException();
				} else if (e instanceof ApiFailException && ((ApiFailException) e).resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
					showDialog(DIAG_LOGIN_ERROR);
				} else if (e instanceof ApiFailException && ((ApiFailException) e).resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
					// The "apps" error parameter is saved before the dialog finishes with 777 and
					// an intent carrying the typed e-mail, password and the login member's
					// nickname.
					LoginControllerDataStore.saveMergedApps(((ApiFailException) e).errorParams.get("apps"));
					setResult(777, DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal(),
							PPCore.getInstance().getLoginMember().getNickname()));
					finish();
				} else {
					showErrorDiaglog(e);
				}
			}
		}, email.getEditVal(), pass.getEditVal(), false, UIHelper.getSDKVersion()));
	}

	@Override
	protected int getErrorDiagMsgId(int id) {
		return id == DIAG_LOGIN_ERROR ? R.string.pp_login_fail : super.getErrorDiagMsgId(id);
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_diag_login;
	}

	@Override
	protected int getButtonId() {
		return R.layout.pp_diag_login_btn;
	}

	@Override
	protected String getDiagTitle() {
		return getString(R.string.pp_login);
	}
}
