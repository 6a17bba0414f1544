/*
 * Starts from PPFriendsFriends' find-friend sheet with no SNS connected. Picking the first item
 * starts an SNS login for a result, which the test answers with RESULT_OK and SNS FB. The screen
 * then starts PPSnsFriend, which is opened and expected to list one friend.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.model.SnsService;
import com.brareno.ui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The find-friend sheet logs in to an unconnected SNS first, then lists its members. */
public class PPSnsFriendTest extends ScreenTestBase {
	@Test
	public void findFriendOnFacebookAfterLogin() throws Exception {
		login();
		PPFriendsFriends frnds = open(PPFriendsFriends.class, new Intent());
		frnds.findViewById(R.id.pp_findfriend).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		ShadowActivity.IntentForResult req = shadowOf(frnds).getNextStartedActivityForResult();
		assertEquals(1123403, req.requestCode);
		assertEquals("FB", req.intent.getStringExtra("SNS"));
		// Replaying a successful login carrying SnsService.FB is what lets the sheet go on to the
		// friend list instead of stopping at login.
		shadowOf(frnds).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("SNS", SnsService.FB));

		PPSnsFriend sns = open(PPSnsFriend.class, next(frnds));
		assertEquals("1 Facebook friend plays", ((TextView) sns.findViewById(R.id.pp_facebook_n_friends)).getText().toString());
		assertEquals(1, ((ListView) sns.findViewById(R.id.pp_snsfriendlist)).getAdapter().getCount());
	}
}
