/*
 * Checks PPTwtLogin's field checks and connection. Tapping login with empty fields shows both
 * warnings, and typing an id hides its warning. A second tap with both fields filled is expected
 * to finish with RESULT_OK, TWT in the SNS extra, and the member connected to TWT.
 */
package com.brareno.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.internal.PPCore;
import com.brareno.core.model.SnsService;
import com.brareno.ui.R;
import com.brareno.ui.widget.PPDialogEditItem;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PPTwtLoginTest extends SnsLoginTestBase {

	@Test
	public void emptyFieldsWarnThenTheTwitterTokenIsConnectedToTheMember() throws Exception {
		final PPTwtLogin twt = Robolectric.buildActivity(PPTwtLogin.class, new Intent().putExtra("SNS", "TWT")).setup().get();
		twt.findViewById(R.id.pp_diag_twt_login_btn).performClick();
		assertTrue(twt.findViewById(R.id.pp_diag_twt_login_warn_id).isShown());
		assertTrue(twt.findViewById(R.id.pp_diag_twt_login_warn_pass).isShown());

		((PPDialogEditItem) twt.findViewById(R.id.pp_diag_twt_login_id)).getEdit().setText("player_twt");
		((PPDialogEditItem) twt.findViewById(R.id.pp_diag_twt_login_password)).getEdit().setText("twtpass");
		// The id warning goes as soon as the field has text, before any tap.
		assertFalse(twt.findViewById(R.id.pp_diag_twt_login_warn_id).isShown());
		twt.findViewById(R.id.pp_diag_twt_login_btn).performClick();
		await(twt::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(twt).getResultCode());
		assertEquals(SnsService.TWT, shadowOf(twt).getResultIntent().getSerializableExtra("SNS"));
		assertTrue(PPCore.getInstance().isSnsConnected(SnsService.TWT));
	}
}
