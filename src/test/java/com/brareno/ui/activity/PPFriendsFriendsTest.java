/*
 * Checks the friends screen: it shows the friend count and the recommended friends. The request
 * button on a recommended row removes that row, whether the request is accepted at once or left
 * pending. After reloadData the accepted member appears among the friends, a friend row opens that
 * member's profile, and back finishes with OK.
 */
package com.brareno.ui.activity;

import static com.brareno.ui.activity.PPCompareFriendTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ViewAnimator;

import com.brareno.ui.R;
import com.brareno.ui.widget.PPFriendItem;

import org.junit.Test;

/** The player's friends with the total; a recommended friend's button sends a request. */
public class PPFriendsFriendsTest extends ScreenTestBase {
	@Test
	public void friendsAndRecommendationsWithRequest() throws Exception {
		login();
		PPFriendsFriends a = open(PPFriendsFriends.class, new Intent());
		assertEquals("2 friends", text(a, R.id.pp_friends_friends_curr_friends));
		assertEquals(2, a.friendAdapter.getCount()); // one page: no "more" row
		assertEquals("3 recommended friends", text(a, R.id.pp_friends_friends_recommended_friends));
		assertEquals("Kate", a.recommAdapter.getItem(1).getMember().getNickname());

		// Row 1 is Kate, as checked above; the row is inflated fresh from the adapter so its
		// button reaches the listener.
		a.recommAdapter.getView(1, null, a.recommLv).findViewById(R.id.pp_button).performClick(); // Kate: accepted
		await(() -> a.recommAdapter.getCount() == 2);
		// With Kate's row gone, row 0 is Alex; a pending request also removes the row, leaving
		// one.
		a.recommAdapter.getView(0, null, a.recommLv).findViewById(R.id.pp_button).performClick(); // Alex: pending
		await(() -> a.recommAdapter.getCount() == 1);
		assertEquals("1 recommended friend", text(a, R.id.pp_friends_friends_recommended_friends));

		// Reloading refetches the friends, which now include Kate, so 2 becomes 3.
		a.reloadData();
		await(() -> ((ViewAnimator) a.findViewById(R.id.pp_loading_switcher)).getDisplayedChild() == 1);
		assertEquals("3 friends", text(a, R.id.pp_friends_friends_curr_friends));
		assertEquals("Kate", ((PPFriendItem) a.friendAdapter.getItem(1)).getFrnd().getNickname());

		click(a.frndsLv, 1);
		Intent i = next(a);
		// Friend row 1 is Kate, member 5, opened as a friend.
		assertEquals(5L, i.getLongExtra("MEMBER_ID", 0));
		assertTrue(i.getBooleanExtra("IS_FRIEND", false));

		a.onBackPressed(); // back to the dashboard with OK
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}
