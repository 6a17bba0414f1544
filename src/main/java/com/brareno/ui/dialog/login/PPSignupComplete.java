/*
 * Welcomes the logged-in member by nickname at the end of sign-up or merge, using an empty name
 * when no member is logged in. The find-friends button finishes with RESCODE_SIGNUPOK_FINDFRND.
 * The complete button only calls finish(), so it and any other close report the RESULT_OK preset
 * in onCreate.
 */
package com.brareno.ui.dialog.login;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;

/**
 * Last screen of sign-up or merge: welcomes the member; "find friends" ends with
 * LoginController.RESCODE_SIGNUPOK_FINDFRND, "complete" (or back) with RESULT_OK.
 */
public class PPSignupComplete extends PPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Member member = PPCore.getInstance().getLoginMember();
		((TextView) findViewById(R.id.pp_merge_member_text)).setText(getString(R.string.pp_signup_welcome, member == null ? "" : member.getNickname()));
		findViewById(R.id.pp_diag_signup_ok_find_frnd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(LoginController.RESCODE_SIGNUPOK_FINDFRND);
				finish();
			}
		});
		findViewById(R.id.pp_diag_signup_ok_complete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setResult(RESULT_OK);
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_diag_member_merge_ok;
	}

	@Override
	protected int getButtonId() {
		return R.layout.pp_diag_signup_ok_btn;
	}

	@Override
	protected String getDiagTitle() {
		return getString(R.string.pp_signup_ok_title);
	}
}
