/*
 * Covers the comparison screen reached from a friend's shared-game list. It names who is ahead and
 * shows each side's achievement counts and points. Its send button opens the message list with a
 * dialog prefilled with a rank and achievement summary. That message is sent under the compared
 * game even when the SDK config names another app. A direct test of the static compare pins down
 * which inputs outweigh which.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A game shared with a friend opens PPCompareFriend, which says who is ahead. */
public class PPCompareFriendTest extends ScreenTestBase {
	@Test
	public void sharedGameComparesWithFriend() throws Exception {
		login();
		// Opens Mina's profile as a friend; row 0 of the shared games is app 101, as the next
		// intent shows.
		Intent i = new Intent().putExtra("MEMBER_ID", 2L).putExtra("MEMBER_NAME", "Mina").putExtra("IS_FRIEND", true);
		PPFriendInfo info = open(PPFriendInfo.class, i);
		click((ListView) info.findViewById(R.id.pp_shared_gamelist), 0);

		Intent cmp = next(info);
		assertEquals(101L, cmp.getLongExtra("APP_ID", 0));
		PPCompareFriend c = open(PPCompareFriend.class, cmp);
		assertEquals("Mina is ahead of you.", text(c, R.id.pp_compare_table_profile_header_tv));
		assertEquals("1 / 3", text(c, R.id.pp_compare_my_achv_count));
		assertEquals("40 points", text(c, R.id.pp_compare_frnd_achv_point));
		assertEquals(3, ((android.view.ViewGroup) c.findViewById(R.id.pp_compare_achievment_list)).getChildCount());
	}

	@Test
	public void sendButtonPrefillsTheComparisonAndSendsItFromTheComparedGame() throws Exception {
		login();
		Intent i = new Intent().putExtra("MEMBER_ID", 2L).putExtra("MEMBER_NAME", "Mina").putExtra("IS_FRIEND", true);
		PPFriendInfo info = open(PPFriendInfo.class, i);
		// the SDK runs another game: the message must carry the compared one
		PPCore.getInstance().getConfig().appId = 102;
		click((ListView) info.findViewById(R.id.pp_shared_gamelist), 0);
		PPCompareFriend c = open(PPCompareFriend.class, next(info));
		c.findViewById(R.id.pp_compare_send_msg).performClick();

		// Kept final so the await lambda below can read its adapter.
		final PPMessageList list = Robolectric.buildActivity(PPMessageList.class, next(c)).setup().get();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		String msg = ((EditText) shadowOf(d).getView()).getText().toString();
		assertEquals("Rank in Sprint 2012: me 2 place, you 1 place.\nAchievements: me 1 / 3 (10 points), you 2 / 3 (40 points).\n"
				+ "You are ahead of Player.", msg);

		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The conversation grows from its five rows to seven after the send, with the sent text at
		// position 6.
		await(() -> list.adapter.getCount() == 7);
		assertEquals(msg, PPMessageListTest.text(list, 6, R.id.pp_message));
		// Sprint 2012 is app 101's title, so the message carries the compared game, not the
		// config's 102.
		assertEquals("from Sprint 2012", PPMessageListTest.text(list, 6, R.id.pp_from));
	}

	@Test
	public void rankBeatsPointsAndNoRank() {
		// Traced cases for the first two (rank) and last two (points) arguments: ranks 3 and 0
		// give a positive result although points 0 and 50 favour the other side; ranks 5 and 2
		// give a negative one despite points 90 and 10; with both ranks 0, points decide, and
		// equal points 20 and 20 give 0.
		assertEquals(1, Integer.signum(PPCompareFriend.compare(3, 0, 0, 50)));
		assertEquals(-1, Integer.signum(PPCompareFriend.compare(5, 2, 90, 10)));
		assertEquals(0, PPCompareFriend.compare(0, 0, 20, 20));
	}

	static String text(android.app.Activity a, int id) {
		// Used by other tests through a static import; the view must be a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
