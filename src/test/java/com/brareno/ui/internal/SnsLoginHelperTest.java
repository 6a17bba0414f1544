/*
 * Checks that SnsLoginHelper opens the login screen that matches each SnsService, and that
 * handleActivityResult routes login results by request code. An OK result with code 1123401 should
 * open the post screen and one with code 1123403 the friend list. A cancelled result should be
 * consumed without opening anything, and an unknown code should be refused. Robolectric records
 * every activity the test activity starts, and opened() pops the oldest recorded intent, so each
 * assertion uses up exactly one launch in order.
 */
package com.brareno.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.model.SnsService;
import com.brareno.ui.activity.PPPostOnSns;
import com.brareno.ui.activity.PPSnsFriend;
import com.brareno.ui.dialog.PPChineseSnsLogin;
import com.brareno.ui.dialog.PPFbLogin;
import com.brareno.ui.dialog.PPTwtLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SnsLoginHelperTest {

	/**
	 * Returns the oldest started intent that no earlier call has taken, or null when none is left;
	 * the KAIXIN check and the last check rely on that null to prove that nothing was launched.
	 */
	private static Intent opened(Activity act) {
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void eachServiceGetsItsLoginScreenAndOkResultsOpenPostOrFriends() {
		// setup() takes the plain Activity through create, start and resume, so it can start other
		// activities.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();

		SnsLoginHelper.openSnsLogin(act, SnsService.FB, 1123401);
		assertEquals(PPFbLogin.class.getName(), opened(act).getComponent().getClassName());
		SnsLoginHelper.openSnsLogin(act, SnsService.WEIBO, 1123403);
		assertEquals(PPChineseSnsLogin.class.getName(), opened(act).getComponent().getClassName());
		// For Twitter, openSnsLoginEx is expected to mark the intent with SNS_LOGIN_REGISTER set
		// to "login".
		SnsLoginHelper.openSnsLoginEx(act, SnsService.TWT, 1123404);
		Intent twt = opened(act);
		assertEquals(PPTwtLogin.class.getName(), twt.getComponent().getClassName());
		assertEquals("login", twt.getStringExtra("SNS_LOGIN_REGISTER"));
		// Under openSnsLoginEx, KAIXIN is expected to launch nothing at all.
		SnsLoginHelper.openSnsLoginEx(act, SnsService.KAIXIN, 1123404);
		assertNull(opened(act));

		SnsLoginAdapter listener = new SnsLoginAdapter();
		Intent data = new Intent().putExtra("SNS", SnsService.TWT);
		assertTrue(SnsLoginHelper.handleActivityResult(1123401, Activity.RESULT_OK, data, act, listener));
		Intent post = shadowOf(act).getNextStartedActivity();
		assertEquals(PPPostOnSns.class.getName(), post.getComponent().getClassName());
		assertEquals(SnsService.TWT, post.getSerializableExtra("SNS"));
		// The same data with a different request code leads to the friend screen, so the request
		// code, not the data, picks the follow-up screen.
		assertTrue(SnsLoginHelper.handleActivityResult(1123403, Activity.RESULT_OK, data, act, listener));
		assertEquals(PPSnsFriend.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// cancelled logins are consumed without a screen; other request codes are not ours
		assertTrue(SnsLoginHelper.handleActivityResult(1123401, Activity.RESULT_CANCELED, null, act, listener));
		// 1123304 is not one of the login codes used above, so false is expected; the null check
		// after it confirms that neither this call nor the cancelled one started anything.
		assertFalse(SnsLoginHelper.handleActivityResult(1123304, Activity.RESULT_OK, data, act, listener));
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
