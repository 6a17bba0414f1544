/*
 * Shows a notice whose single button finishes with RESULT_OK. Unlike the other login dialogs,
 * onCreate presets no result, so closing it any other way does not report RESULT_OK.
 */
package com.brareno.ui.dialog.login;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;

/** The notice shown before sign-up (and from its terms link); its button goes on to sign-up. */
public class PPWelcome extends PPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.pp_diag_noti_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_diag_noti;
	}

	@Override
	protected int getButtonId() {
		// 0 is never a valid Android resource id, so no button layout is supplied; the one button,
		// pp_diag_noti_btn, is found and wired in onCreate.
		return 0;
	}

	@Override
	protected String getDiagTitle() {
		return getString(R.string.pp_welcome);
	}
}
