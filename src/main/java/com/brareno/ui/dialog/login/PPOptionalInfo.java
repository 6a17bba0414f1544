/*
 * Shows, after sign-up, the logged-in member's nickname and e-mail on two lines, skipping the text
 * when no member is logged in; the confirm button finishes the dialog with RESULT_OK.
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

/** Shows the new member's profile after sign-up; confirming goes on with RESULT_OK. */
public class PPOptionalInfo extends PPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Member member = PPCore.getInstance().getLoginMember();
		if (member != null) {
			((TextView) findViewById(R.id.pp_main_me_player_info)).setText(member.getNickname() + "\n" + member.getEmail());
		}
		findViewById(R.id.pp_diag_optionalinfo_confirmBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		// Preset as well, so closing the dialog without the button still reports RESULT_OK to the
		// caller, the same as confirming.
		setResult(RESULT_OK);
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_diag_optional_info;
	}

	@Override
	protected int getButtonId() {
		return R.layout.pp_diag_optionalinfo_btn;
	}

	@Override
	protected String getDiagTitle() {
		return getString(R.string.pp_optionalinfo_title);
	}
}
