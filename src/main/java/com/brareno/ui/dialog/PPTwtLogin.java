/*
 * Runs a Twitter sign-in dialog that trades the typed id and password for an SNS token through
 * PPCore.getTwitterToken. Depending on the intent extras, it then either returns the token to the
 * caller, continues into an external registration login, or registers the token with the account.
 * onCreate reads the extras into three flags, builds the views and points both the login and agree
 * buttons at one click handler; getDiagTitle and the EULA layout read the same flags.
 * loginAccessToken and loginAccessTokenSecret are filled only on the return-token paths and are
 * copied into the result intent by setActResult. isValidInput shows input errors inline, and
 * EmptyTextWatcher clears them on any edit.
 */
package com.brareno.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.request.UrlRequest;
import com.brareno.core.model.SnsService;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

public class PPTwtLogin extends PPDialog {

	/**
	 * Set when the SNS_LOGIN_REGISTER extra is non-empty; it selects the signup layout with the
	 * EULA and the external registration path after a token is obtained.
	 */
	private boolean isExternLogin = false;
	/**
	 * Set when SNS_OPEN_POSTING is non-empty, whatever its value; the token is then returned to
	 * the caller and the dialog finishes.
	 */
	private boolean isPostingLoginFlow = false;
	/**
	 * True only when SNS_OPEN_POSTING equals "Y", so "Y" gives the posting flow plus the EULA,
	 * while "N" gives the posting flow with the plain login button.
	 */
	private boolean isShowEulaInPostLoginFlow = false;

	/**
	 * Stays empty until a token arrives in the external or posting flow; setActResult adds the
	 * token extras only when this is non-empty.
	 */
	private String loginAccessToken = "";
	private String loginAccessTokenSecret = "";

	EditText idEt;
	EditText passwdEt;

	TextView warnIdTv;
	TextView warnPasswdTv;
	Button loginBtn;
	Button agreeBtn;
	Button cancelBtn;

	private LinearLayout layEula;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The flags are filled before super.onCreate so that overrides reading them, such as
		// getDiagTitle, see their final values if the base class calls them while it builds the
		// dialog.
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			String snsLogin = bundle.getString("SNS_LOGIN_REGISTER");
			if (!TextUtils.isEmpty(snsLogin)) {
				isExternLogin = true;
			}
			String snsPostLogin = bundle.getString("SNS_OPEN_POSTING");
			if (!TextUtils.isEmpty(snsPostLogin)) {
				isPostingLoginFlow = true;
				if (snsPostLogin.equals("Y")) isShowEulaInPostLoginFlow = true;
			}
		}

		super.onCreate(savedInstanceState);

		final PPDialogEditItem idEdit = (PPDialogEditItem) findViewById(R.id.pp_diag_twt_login_id);
		final PPDialogEditItem passwdEdit = (PPDialogEditItem) findViewById(R.id.pp_diag_twt_login_password);

		warnIdTv = (TextView) findViewById(R.id.pp_diag_twt_login_warn_id);
		warnPasswdTv = (TextView) findViewById(R.id.pp_diag_twt_login_warn_pass);
		loginBtn = (Button) findViewById(R.id.pp_diag_twt_login_btn);

		agreeBtn = (Button) findViewById(R.id.pp_diag_signup_apprvBtn);
		cancelBtn = (Button) findViewById(R.id.pp_diag_signup_cancelBtn);

		idEt = idEdit.getEdit();
		passwdEt = passwdEdit.getEdit();

		passwdEt.setTransformationMethod(new PasswordTransformationMethod());
		passwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		passwdEt.setTypeface(Typeface.DEFAULT);
		// return 이벤트 처리
		passwdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The IME Done action and a hardware Enter key both submit through the login
				// button's listener; returning false leaves the editor's default handling in
				// place.
				if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					loginBtn.performClick();
				}
				return false;
			}
		});

		// Signup mode shows the EULA block and the signup buttons and hides loginBtn, so agreeBtn
		// becomes the visible submit control, sharing the same listener.
		if (isExternLogin || isShowEulaInPostLoginFlow) {
			layEula = (LinearLayout) findViewById(R.id.lay_eula);
			layEula.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layEula.getLayoutParams();
			lp.bottomMargin = Utility.convertDpToPx(4, getResources());

			UIHelper.setEulaHyperLink(this);
			findViewById(R.id.lay_twt_signup).setVisibility(View.VISIBLE);
			loginBtn.setVisibility(View.GONE);
		}

		EmptyTextWatcher watcher = new EmptyTextWatcher();
		passwdEt.addTextChangedListener(watcher);
		idEt.addTextChangedListener(watcher);

		View.OnClickListener loginClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent while a field is empty, because isValidInput has already shown
				// the warnings and returned false.
				if (isValidInput()) {
					AsyncTask<UrlRequest<SnsServiceToken, String>, Integer, SnsServiceToken> task = PPCore.getInstance().getTwitterToken(new ApiCallbackAdapter<SnsServiceToken>() {

						@Override
						public void onError(Throwable e) {
							stopLoading();
							// Errors are mapped as follows. An expired token shows a confirm
							// dialog that finishes this screen, and a timeout shows the network
							// error. A RequestFailException with status 401 shows the Twitter
							// login error, while any other status, say 500, shows the network
							// error. Any other exception shows the Twitter login error.
							if (e instanceof TokenExpiredException) {
								UIHelper.showConfirmDiag(PPTwtLogin.this, getString(R.string.pp_err_token_expired), false, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
							} else if (e instanceof TimeoutException) {
								showDialog(DIAG_NETWORK_ERROR);
							} else if (e instanceof RequestFailException) {
								RequestFailException re = (RequestFailException) e;
								if (re.statusLine.getStatusCode() == 401) {
									showDialog(DIAG_TWT_ERROR);
								} else {
									showDialog(DIAG_NETWORK_ERROR);
								}
							} else {
								showDialog(DIAG_TWT_ERROR);
							}
						}

						@Override
						public void onSuccess(final SnsServiceToken result) {
							// In the extern or posting flow, the token is kept and the result set
							// to OK. The posting flow then finishes, and the extern flow starts
							// the external login with the same token and secret. Otherwise the
							// token is registered through PPCore.registerSnsToken.
							if (isExternLogin || isPostingLoginFlow) {
								loginAccessToken = result.getToken();
								loginAccessTokenSecret = result.getTokenSecret();
								setActResult(RESULT_OK);

								if (isPostingLoginFlow) {
									finish();

								} else {
									showDialog(DIAG_LOADING);
									showLoading(PPCore.getInstance().externLogin(PPSNSExternLogin.newRegisterCallbackInstance(SnsService.TWT.name(), loginAccessToken, loginAccessTokenSecret, PPTwtLogin.this), SnsService.TWT.name(), loginAccessToken, loginAccessTokenSecret, false));
								}

							} else {
								PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {
									@Override
									public void onSuccess(Boolean value) {
										// Connection info is stored only after the server accepts
										// the token; on failure the dialog stays open and shows
										// the registration error.
										PPCore.getInstance().setSnsConnectionInfo(SnsService.TWT, result.getToken(), result.getTokenSecret());
										stopLoading();
										setActResult(RESULT_OK);
										finish();
									}

									@Override
									public void onError(Throwable e) {
										stopLoading();
										showDialog(DIAG_REG_ERROR);
									}
								}, result);
							}
						}
					}, idEdit.getEditVal(), passwdEdit.getEditVal());

					showLoading(task);
				}
			}
		};
		loginBtn.setOnClickListener(loginClickListener);
		agreeBtn.setOnClickListener(loginClickListener);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The default result is cancelled, so leaving through cancel or back without a successful
		// login reports RESULT_CANCELED; the success paths overwrite it.
		setActResult(RESULT_CANCELED);
	}

	final int DIAG_TWT_ERROR = 931;
	final int DIAG_REG_ERROR = 933;

	/**
	 * Maps this dialog's two error ids to their messages and hands every other id, such as the
	 * network error, to the base class.
	 */
	@Override
	protected int getErrorDiagMsgId(int diagId) {
		if (diagId == DIAG_REG_ERROR) {
			return R.string.pp_err_reg_sns_token_twt;
		} else if (diagId == DIAG_TWT_ERROR) {
			return R.string.pp_err_twt_login_wrong;
		} else {
			return super.getErrorDiagMsgId(diagId);
		}
	}

	/**
	 * The password is checked before the id, so when both are empty both warnings show and focus
	 * ends on the id field, from the last requestFocus call.
	 */
	protected boolean isValidInput() {
		boolean isValid = true;
		if (passwdEt.getText().length() == 0) {
			warnPasswdTv.setVisibility(View.VISIBLE);
			passwdEt.requestFocus();
			isValid = false;
		}
		if (idEt.getText().length() == 0) {
			warnIdTv.setVisibility(View.VISIBLE);
			idEt.requestFocus();
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Any edit in either field hides both warnings, whichever field was the empty one.
	 */
	class EmptyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			warnIdTv.setVisibility(View.GONE);
			warnPasswdTv.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_diag_twt_login;
	}

	@Override
	protected int getButtonId() {
		return R.layout.pp_diag_twt_login_btn;
	}

	@Override
	protected String getDiagTitle() {
		// The title follows the same condition as the EULA layout in onCreate.
		if (isExternLogin || isShowEulaInPostLoginFlow) {
			return getResources().getString(R.string.pp_twt_signup_pp);
		} else {
			return getResources().getString(R.string.pp_twt_login);
		}
	}

	@Override
	protected boolean useBackgroundImage() {
		return false;
	}

	/**
	 * Builds a result intent that always carries SNS=TWT, and adds the token and secret when one
	 * was stored.
	 */
	private void setActResult(int resCode) {
		Intent intent = new Intent();
		intent.putExtra("SNS", SnsService.TWT);

		if (loginAccessToken.length() > 0) {
			intent.putExtra("SNS_LOGIN_TOKEN", loginAccessToken);
			intent.putExtra("SNS_LOGIN_TOKEN_SECRET", loginAccessTokenSecret);
		}

		setResult(resCode, intent);
	}
}
