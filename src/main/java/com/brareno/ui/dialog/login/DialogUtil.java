/*
 * Provides two callbacks that end a PPDialog with RESULT_OK after a successful email or extern
 * login, and builders for the result intents a merge screen receives. When a login is already
 * running, both callbacks stop the dialog's loading indicator and leave the dialog open. Neither
 * overrides onError.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.model.Member;
import com.brareno.ui.dialog.PPDialog;

/**
 * Login callbacks shared by the membership dialogs, and the intents that carry merge
 * credentials to PPMemberMergeConfirm.
 */
public class DialogUtil {

	/** Ends the dialog with RESULT_OK once the login succeeded. */
	public static class DialogLoginCallback extends ApiCallbackAdapter<Member> {
		protected final PPDialog dialog;

		public DialogLoginCallback(PPDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onSuccess(Member result) {
			finishOk(dialog);
		}

		@Override
		public void onAlreadyRunning() {
			dialog.stopLoading();
		}
	}

	/** As DialogLoginCallback, for extern (SNS) login. */
	public static class DialogLoginCallbackExtern extends ApiCallbackAdapter<RegisterResult> {
		protected final PPDialog dialog;

		public DialogLoginCallbackExtern(PPDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onSuccess(RegisterResult result) {
			finishOk(dialog);
		}

		@Override
		public void onAlreadyRunning() {
			dialog.stopLoading();
		}
	}

	/**
	 * The loading indicator stops and the result is set before finish(), which hands that result
	 * to the caller.
	 */
	static void finishOk(PPDialog dialog) {
		dialog.stopLoading();
		dialog.setResult(Activity.RESULT_OK);
		dialog.finish();
	}

	/** The password travels under "ETC", as PPMemberMergeConfirm reads it. */
	public static Intent createMemberMergeIntent(String email, String passwd, String nickname) {
		Intent intent = new Intent();
		intent.putExtra("EMAIL", email);
		intent.putExtra("ETC", passwd);
		intent.putExtra("MEMBER_NAME", nickname);
		return intent;
	}

	public static Intent createMemberMergeSNSIntent(String nickname, String snsCd, String snsToken, String snsTokenSecret) {
		Intent intent = new Intent();
		intent.putExtra("MEMBER_NAME", nickname);
		// Here "SNS" holds the service code string, while PPSNSExternLogin's success result puts a
		// SnsService under the same key, so readers must expect the type their path sends.
		intent.putExtra("SNS", snsCd);
		intent.putExtra("SNS_LOGIN_TOKEN", snsToken);
		intent.putExtra("SNS_LOGIN_TOKEN_SECRET", snsTokenSecret);
		return intent;
	}
}
