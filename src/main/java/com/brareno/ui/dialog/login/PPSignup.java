/*
 * Registers a member from e-mail, nickname and password. Watchers show format warnings while the
 * user types, and checkAndRegister repeats the checks for all three fields before calling
 * PPCore.register. The static showWarn and toggleWarn are shared with PPResetPassword. Each
 * alternative button finishes with its own LoginController result code and a "SNS_LOGIN_REGISTER"
 * extra. Cancel and any other close keep the preset RESULT_CANCELED.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPDialogEditItem;

/**
 * Sign-up screen of the SignUp flow: registers e-mail, nickname and password, or hands over to
 * login, Facebook or Twitter login and the terms (LoginController.RESCODE_SIGNUP_*).
 */
public class PPSignup extends PPDialog {

	PPDialogEditItem email;
	PPDialogEditItem nick;
	PPDialogEditItem pass;
	/**
	 * One inline warning view per field, shown and hidden only through toggleWarn.
	 */
	TextView emailWarn;
	TextView nickWarn;
	TextView passWarn;
	Button apprvBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		email = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_email);
		email.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// setFilters replaces any filters already on the field. The whitespace filter makes typed
		// or pasted addresses lose their spaces before they reach the text.
		email.getEdit().setFilters(new InputFilter[] { new NonSpaceInputFilter() });
		nick = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_nick);
		pass = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_pass);
		pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
		pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		pass.getEdit().setTypeface(Typeface.DEFAULT);

		emailWarn = (TextView) findViewById(R.id.pp_diag_signup_email_warn);
		nickWarn = (TextView) findViewById(R.id.pp_diag_signup_nick_warn);
		passWarn = (TextView) findViewById(R.id.pp_diag_signup_pass_warn);
		apprvBtn = (Button) findViewById(R.id.pp_diag_signup_apprvBtn);

		// While a field is empty the watchers hide its warning, so only text in a wrong format is
		// flagged before approval.
		email.getEdit().addTextChangedListener(new EamilTextWatcher(emailWarn));
		PasswordListener pListener = new PasswordListener(passWarn, apprvBtn);
		pass.getEdit().addTextChangedListener(pListener);
		// The same listener object also turns Enter or Done on the password field into a click on
		// the approve button.
		pass.getEdit().setOnEditorActionListener(pListener);

		apprvBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAndRegister();
			}
		});
		findViewById(R.id.pp_diag_signup_cancelBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() alone, so the preset RESULT_CANCELED is what the caller receives.
				finish();
			}
		});
		// The terms links open the terms; the main one goes back to the notice screen instead.
		UIHelper.setEulaHyperLink(this);
		// These run after setEulaHyperLink because setOnClickListener replaces the listener it
		// set. The main terms link keeps its underlined title but now finishes with
		// RESCODE_SIGNUP_EULA instead of opening the terms.
		setResultOnClick(R.id.pp_diag_signup_loginBtn, LoginController.RESCODE_SIGNUP_LOGIN);
		setResultOnClick(R.id.pp_diag_signup_eula, LoginController.RESCODE_SIGNUP_EULA);
		setResultOnClick(R.id.pp_diag_facebook_signup_loginBtn, LoginController.RESCODE_SIGNUP_FB_LOGIN);
		setResultOnClick(R.id.pp_diag_twitter_signup_loginBtn, LoginController.RESCODE_SIGNUP_TWT_LOGIN);

		if (PPCore.getInstance().isUsingChineseSNS()) {
			findViewById(R.id.lay_sns_login).setVisibility(View.GONE);
		}
		// Preset so that back or an outside close reports a cancel; the buttons overwrite it
		// before finishing.
		setResult(RESULT_CANCELED);
	}

	/** The SNS choices pass "SNS_LOGIN_REGISTER" on, so the SNS screen does an extern login. */
	private void setResultOnClick(int viewId, final int resultCode) {
		findViewById(viewId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every button wired through this method gets the extra with the value "login",
				// including the login and terms buttons, not only the SNS ones.
				Intent extra = new Intent();
				extra.putExtra("SNS_LOGIN_REGISTER", "login");
				setResult(resultCode, extra);
				finish();
			}
		});
	}

	private void checkAndRegister() {
		// The non-short-circuit &= runs all three checks even after one fails. For example, a bad
		// e-mail and a short nickname show both warnings at once, not just the e-mail one.
		boolean canGo = showWarn(emailWarn, MemberAttribute.EMAIL, email.getEditVal(), R.string.pp_signup_email_wrong);
		canGo &= showWarn(nickWarn, MemberAttribute.NICKNAME, nick.getEditVal(), R.string.pp_signup_nick_wrong_length);
		canGo &= showWarn(passWarn, MemberAttribute.PASSWORD, pass.getEditVal(), R.string.pp_signup_pass_wrong);
		if (!canGo) {
			return;
		}
		// Disabled so a second tap cannot start another request while this one runs; onError
		// re-enables it, and success finishes the dialog.
		apprvBtn.setEnabled(false);
		showLoading(PPCore.getInstance().register(new ApiCallbackAdapter<RegisterResult>() {
			@Override
			public void onSuccess(RegisterResult result) {
				stopLoading();
				setResult(PPCore.getInstance().isAdultAuthRequired() ? LoginController.RESCODE_SIGNUP_ADULT : LoginController.RESCODE_SIGNUP_OPTIONINFO);
				finish();
			}

			@Override
			public void onAlreadyRunning() {
				stopLoading();
			}

			@Override
			public void onError(Throwable e) {
				stopLoading();
				apprvBtn.setEnabled(true);
				// Merge required: the same hand-over as in PPLogin. The "apps" parameter is saved
				// and the dialog finishes with 777 and the typed e-mail, password and the login
				// member's nickname.
				if (e instanceof ApiFailException && ((ApiFailException) e).resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
					LoginControllerDataStore.saveMergedApps(((ApiFailException) e).errorParams.get("apps"));
					setResult(777, DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal(),
							PPCore.getInstance().getLoginMember().getNickname()));
					finish();
				} else if (e instanceof ApiFailException && ((ApiFailException) e).resultCode == ErrorCode.API_ERR_REGISTER_DUP_ACCOUNT) {
					showDialog(DIAG_PROCESS_ERROR_DUP_EMAIL);
				} else {
					showErrorDiaglog(e);
				}
			}
		}, email.getEditVal(), nick.getEditVal(), pass.getEditVal()));
	}

	/** Shows or hides the field's warning; returns whether the value passes. */
	static boolean showWarn(TextView warn, MemberAttribute attr, String value, int msgId) {
		// Unlike the live watchers, this path does not exempt an empty value, so a blank field is
		// judged by MemberValidator like any other text.
		boolean ok = MemberValidator.isValidMemberAttrFormat(attr, value);
		toggleWarn(warn, ok, msgId);
		return ok;
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_diag_signup;
	}

	@Override
	protected int getButtonId() {
		return R.layout.pp_diag_signup_btn;
	}

	@Override
	protected String getDiagTitle() {
		return getString(R.string.pp_signup);
	}

	/** Shows the e-mail format warning while the text is not a valid address; empty hides it. */
	public static class EamilTextWatcher implements TextWatcher {
		private final TextView warn;

		public EamilTextWatcher(TextView warn) {
			this.warn = warn;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit. The empty test comes first, so clearing the field hides the
			// warning without calling the validator.
			toggleWarn(warn, s.length() == 0 || MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, s.toString()), R.string.pp_signup_email_wrong);
		}
	}

	/** Password format warning while typing; Enter or Done presses the approve button. */
	public static class PasswordListener implements TextWatcher, TextView.OnEditorActionListener {
		private final TextView warn;
		private final Button apprvBtn;

		public PasswordListener(TextView warn, Button apprvBtn) {
			this.warn = warn;
			this.apprvBtn = apprvBtn;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			toggleWarn(warn, s.length() == 0 || MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, s.toString()), R.string.pp_signup_pass_wrong);
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Accepts the keyboard's Done action, or a hardware Enter only on its ACTION_DOWN
			// event, so one key press clicks the button once rather than again on key up.
			if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
				apprvBtn.performClick();
				// True consumes the action, so the keyboard does not also run its default
				// handling; any other action returns false and falls through.
				return true;
			}
			return false;
		}
	}

	static void toggleWarn(TextView warn, boolean ok, int msgId) {
		if (ok) {
			// GONE rather than INVISIBLE, so a hidden warning takes no space in the layout.
			warn.setVisibility(View.GONE);
		} else {
			warn.setText(msgId);
			warn.setVisibility(View.VISIBLE);
		}
	}
}
