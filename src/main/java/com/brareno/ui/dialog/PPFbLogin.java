/*
 * Opens the OAuth dialog for Facebook and, when the redirect arrives, reads access_token from its
 * query. Depending on the mode flags the token is returned at once, handed to PPCore.externLogin,
 * whose callback ends this screen, or registered with the server and stored locally before
 * returning. setActResult builds every result and adds the token extras only once a token is held.
 */
package com.brareno.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.model.SnsService;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;

/**
 * Facebook login through the OAuth web dialog. Like PPTwtLogin it has three modes by intent
 * extras: connect the token to the member (default), extern login or sign-up
 * ("SNS_LOGIN_REGISTER"), or only return the token ("SNS_OPEN_POSTING"). The result always
 * carries "SNS" = FB.
 */
public class PPFbLogin extends PPBaseActivity {

	static final String CALLBACK_URL = PPSNSConnDialog.CALLBACK_SCHEME + "://facebook";

	/**
	 * Empty until the redirect supplies a token; setActResult adds the token extras only when it
	 * is non-empty.
	 */
	private String token = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that a back press or a dialog cancel ends with RESULT_CANCELED and "SNS" =
		// FB.
		setActResult(RESULT_CANCELED);
		final boolean isExternLogin = !TextUtils.isEmpty(getIntent().getStringExtra("SNS_LOGIN_REGISTER"));
		final boolean isPosting = !TextUtils.isEmpty(getIntent().getStringExtra("SNS_OPEN_POSTING"));

		Uri authUri = Uri.parse(PPCore.getInstance().getSnsAuthUrl(SnsService.FB, CALLBACK_URL));
		new PPSNSConnDialog(this, SnsService.FB, authUri, new PPSNSConnDialog.PPChineseoAuthListener() {
			@Override
			public void onComplete(Uri uri, SnsService svc) {
				token = uri.getQueryParameter("access_token");
				// Checked in this order: no token fails; posting wins over extern login when both
				// extras are set; otherwise the token is registered.
				if (TextUtils.isEmpty(token)) {
					onError(svc);
				} else if (isPosting) {
					setActResult(RESULT_OK);
					finish();
				} else if (isExternLogin) {
					// The secret is passed as an empty string, as in the result extras; the
					// callback sets this screen's result and finishes it.
					PPCore.getInstance().externLogin(PPSNSExternLogin.newRegisterCallbackInstance(SnsService.FB.name(), token, "", PPFbLogin.this), SnsService.FB.name(), token, "", false);
				} else {
					registerToken();
				}
			}

			@Override
			public void onError(SnsService svc) {
				fail(R.string.pp_err_facebook_conn);
			}

			@Override
			public void onCancel(SnsService svc) {
				finish();
			}
		}).show();
	}

	private void registerToken() {
		PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				// Stored only after the server accepted the token.
				PPCore.getInstance().setSnsConnectionInfo(SnsService.FB, token, "");
				setActResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(Throwable e) {
				fail(R.string.pp_err_reg_sns_token_fb);
			}
		}, SnsServiceToken.getChineseSNSToken(SnsService.FB, token, ""));
	}

	private void fail(int msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
		// Resets the code to cancelled; a token already read still rides along in the extras.
		setActResult(RESULT_CANCELED);
		finish();
	}

	private void setActResult(int resCode) {
		Intent intent = new Intent();
		intent.putExtra("SNS", SnsService.FB);
		if (token.length() > 0) {
			intent.putExtra("SNS_LOGIN_TOKEN", token);
			intent.putExtra("SNS_LOGIN_TOKEN_SECRET", "");
		}
		setResult(resCode, intent);
	}
}
