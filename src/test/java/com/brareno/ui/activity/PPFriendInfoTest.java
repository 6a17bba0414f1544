/*
 * Drives the profile screen for both kinds of member. For a friend it checks the profile counts
 * and sends a request to one of the friend's friends. It then deletes the friend through the
 * confirm dialog and reads the friend list back from the core to see who remains. For a non-friend
 * it checks the guide text and the hidden message button, then sends a request the server accepts
 * at once, which reveals the extra sections. Finally it checks the result intent that reports the
 * request and the list position back to the caller.
 */
package com.brareno.ui.activity;

import static com.brareno.ui.activity.PPCompareFriendTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Friend;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A friend's profile (games, friends of the friend, delete) and a non-friend's (lookup, request). */
public class PPFriendInfoTest extends ScreenTestBase {
	@Test
	public void friendProfileRequestAndDelete() throws Exception {
		login();
		PPFriendInfo a = open(PPFriendInfo.class, new Intent().putExtra("MEMBER_NAME", "Mina").putExtra("MEMBER_ID", 2L)
				.putExtra("IS_FRIEND", true));
		assertEquals("Gold or nothing", text(a, R.id.pp_player_feeling));
		// Joins four views into one string, so a single assertion covers points, done count, total
		// count and title.
		assertEquals("50 points / 3 of 4 / Achievements in 3 games", text(a, R.id.pp_achv_info_achieved_points) + " / "
				+ text(a, R.id.pp_achv_info_achieved_count) + " of " + text(a, R.id.pp_achv_info_achievement_total_count)
				+ " / " + text(a, R.id.pp_achv_info_title));
		assertEquals("2 games in common", text(a, R.id.pp_sharedgames));
		assertEquals("1 game only Mina plays", text(a, R.id.pp_exclusivegames));
		assertEquals("Mina has 2 friends", text(a, R.id.pp_friendsoffriend));

		ListView ff = (ListView) a.findViewById(R.id.pp_friendlist);
		// getView inflates a fresh row bound to the adapter, so clicking its button reaches the
		// same listener as an on-screen row.
		ff.getAdapter().getView(1, null, ff).findViewById(R.id.pp_button).performClick(); // Kate accepts at once
		// Once accepted, Kate leaves this list, so the count drops from 2 to 1 and the header
		// follows.
		await(() -> ff.getAdapter().getCount() == 1);
		assertEquals("Mina has 1 friend", text(a, R.id.pp_friendsoffriend));

		a.findViewById(R.id.pp_delete_frnd).performClick();
		// The delete only runs after the confirm dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(a::isFinishing);
		// The finished screen reports the delete through this result code.
		assertEquals(1123888, shadowOf(a).getResultCode());
		final String[] names = new String[1];
		// Reads the friend list straight from the core, first page, to confirm Mina is gone and
		// Kate, accepted above, is present.
		PPCore.getInstance().listFriends(new ApiCallbackAdapter<PagingList<Friend>>() {
			@Override
			public void onSuccess(PagingList<Friend> r) {
				// Starting from an empty string marks the callback as done for the await below,
				// even for an empty list.
				names[0] = "";
				for (Friend f : r.getList()) {
					names[0] += f.getNickname() + " ";
				}
			}
		}, new PagingParam(0L));
		await(() -> names[0] != null);
		// The trailing space comes from appending one after every name.
		assertEquals("Joon Kate ", names[0]);
	}

	@Test
	public void nonFriendLookupThenAutoAcceptedRequest() throws Exception {
		login();
		// LIST_POSITION is handed back in the result, as the last assertion shows.
		PPFriendInfo a = open(PPFriendInfo.class, new Intent().putExtra("MEMBER_NAME", "Kate").putExtra("MEMBER_ID", 5L)
				.putExtra("LIST_POSITION", 4).putExtra("IS_FRIEND", false).putExtra("IS_FRIEND_REQUESTED", false));
		assertEquals("Kate: Not your friend yet", text(a, R.id.pp_player_nick) + ": " + text(a, R.id.pp_player_feeling));
		assertEquals("Kate is not your friend yet. Send a friend request to see more.", text(a, R.id.pp_request_friend_guide));
		// The message button stays hidden while the member is not a friend.
		assertEquals(View.GONE, a.findViewById(R.id.pp_send_message_to).getVisibility());

		a.findViewById(R.id.pp_send_friend_request_to).performClick();
		View info = a.findViewById(R.id.pp_friend_addition_info);
		// Waits for all three: the extra info shown, the message button visible, and the loading
		// switcher on its content.
		await(() -> info.getVisibility() == View.VISIBLE && a.findViewById(R.id.pp_send_message_to).isShown()
				&& ((ViewAnimator) a.findViewById(R.id.pp_loading_switcher)).getDisplayedChild() == 1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You and Kate are now friends.", ((TextView) d.findViewById(UIHelper.DIAG_MESSAGE_ID)).getText().toString());
		assertEquals("1 game in common", text(a, R.id.pp_sharedgames));
		assertEquals("Kate has 2 friends", text(a, R.id.pp_friendsoffriend));

		d.dismiss();
		// Idles the looper so the dismissal completes before back is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		a.onBackPressed();
		Intent res = shadowOf(a).getResultIntent();
		// The result names member 5 as requested and echoes position 4 from the launch intent.
		assertEquals(5L, res.getLongExtra("DONE_REQUEST_FRIEND", 0));
		assertEquals(4, res.getIntExtra("LIST_POSITION", -1));
	}
}
