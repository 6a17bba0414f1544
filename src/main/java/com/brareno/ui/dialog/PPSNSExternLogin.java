/*
 * Builds the callback that an SNS login screen hands to PPCore.externLogin, and turns the answer
 * into that screen's activity result. Success and a merge-required error both finish the screen
 * with result data that the login controllers route on. Other errors show a confirm dialog with a
 * network or generic message. PPDialog screens get their loading indicator stopped on every path.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.ui.R;
import com.brareno.ui.dialog.login.DialogUtil;
import com.brareno.ui.dialog.login.LoginController;
import com.brareno.ui.dialog.login.LoginControllerDataStore;
import com.brareno.ui.internal.UIHelper;

/** Extern (SNS) login or sign-up results for the SNS login screens. */
public class PPSNSExternLogin {

	/**
	 * Callback for PPCore.externLogin from an SNS login screen. Success ends the screen with
	 * RESULT_OK (or LoginController.RESCODE_SIGNUP_ADULT when adult approval is due) and the SNS
	 * token extras; a merge-required answer ends it with 777 and the merge intent; other errors
	 * are shown with RESULT_CANCELED, and a screen that is no PPDialog is then closed.
	 */
	public static ApiCallbackAdapter<RegisterResult> newRegisterCallbackInstance(final String snsCd, final String token, final String tokenSecret, final Activity act) {
		return new ApiCallbackAdapter<RegisterResult>() {
			@Override
			public void onSuccess(RegisterResult result) {
				stopLoading();
				Intent data = new Intent();
				// snsCd must be the name of a SnsService constant, since valueOf throws
				// IllegalArgumentException otherwise.
				data.putExtra("SNS", SnsService.valueOf(snsCd));
				data.putExtra("SNS_LOGIN_TOKEN", token);
				data.putExtra("SNS_LOGIN_TOKEN_SECRET", tokenSecret);
				// Adult approval is checked only after the login succeeded; the result code tells
				// the controller which dialog comes next.
				act.setResult(PPCore.getInstance().isAdultAuthRequired() ? LoginController.RESCODE_SIGNUP_ADULT : Activity.RESULT_OK, data);
				act.finish();
			}

			@Override
			public void onAlreadyRunning() {
				// Another login is already running; the screen keeps its state and its result.
				stopLoading();
			}

			@Override
			public void onError(Throwable e) {
				stopLoading();
				if (e instanceof ApiFailException && ((ApiFailException) e).resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
					// Saved for PPMemberMergeConfirm before finishing; MemberMergeController
					// routes result 777 to that screen with the intent below as its extras.
					LoginControllerDataStore.saveMergedApps(((ApiFailException) e).errorParams.get("apps"));
					Member me = PPCore.getInstance().getLoginMember();
					// The nickname is null when no member is logged in.
					act.setResult(777, DialogUtil.createMemberMergeSNSIntent(me == null ? null : me.getNickname(), snsCd, token, tokenSecret));
					act.finish();
					return;
				}
				// the screen may have set RESULT_OK with the token before this login
				act.setResult(Activity.RESULT_CANCELED);
				int msgId = UIHelper.isNetworkError(e) ? R.string.pp_error_network_diag : R.string.pp_err_message_fail;
				UIHelper.showConfirmDiag(act, act.getString(msgId), false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A PPDialog stays open after the message; other screens close with the
						// cancelled result.
						if (!(act instanceof PPDialog)) {
							act.finish();
						}
					}
				});
			}

			private void stopLoading() {
				if (act instanceof PPDialog) {
					((PPDialog) act).stopLoading();
				}
			}
		};
	}
}
