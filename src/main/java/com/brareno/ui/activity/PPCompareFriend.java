/*
 * Compares the logged-in member with one friend in one game. init reads the friend and app from
 * the intent, shows both names, wires the send button and calls reloadData, which fetches the
 * comparison and hands it to setCompare. setCompare fills the ranks, the achievement table and the
 * totals, and decides with compare who is ahead. It then builds the message from the texts it has
 * just put on screen, so the message matches what is shown.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.FriendCompare;
import com.brareno.core.model.Achievement;
import com.brareno.ui.R;

import java.util.List;

/**
 * The member and a friend side by side in one game: ranks on the app's board, achievements done
 * and points, and who is ahead. Its send button opens the thread with the comparison as a message
 * from this game.
 */
public class PPCompareFriend extends PPTitleActivity {
	long friendId;
	long appId;
	String friendName;
	/** The comparison as a message to the friend, once it is on the screen. */
	String message;

	@Override
	void init() {
		// Missing extras leave the ids at -1.
		friendId = getIntent().getLongExtra("MEMBER_ID", -1L);
		friendName = getIntent().getStringExtra("MEMBER_NAME");
		appId = getIntent().getLongExtra("APP_ID", -1L);
		setTitle(getIntent().getStringExtra("APP_TITLE"));
		((TextView) findViewById(R.id.pp_compare_my_name)).setText(PPCore.getInstance().getLoginMember().getNickname());
		((TextView) findViewById(R.id.pp_compare_frnd_name)).setText(friendName);
		findViewById(R.id.pp_compare_send_msg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until setCompare has run, message is null and the thread opens with no ETC text.
				Intent i = new Intent(PPCompareFriend.this, PPMessageList.class);
				i.putExtra("MEMBER_ID", friendId);
				i.putExtra("MEMBER_NAME", friendName);
				i.putExtra("ETC", message);
				i.putExtra("APP_ID", appId);
				startActivity(i);
			}
		});
		reloadData();
	}

	@Override
	int getContentId() {
		return R.layout.pp_compare_friend;
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		PPCore.getInstance().compareFriend(new ApiCallbackAdapter<FriendCompare>() {
			@Override
			public void onSuccess(FriendCompare result) {
				setCompare(result);
				stopLoadingSplash();
			}

			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}
		}, friendId, appId);
	}

	void setCompare(FriendCompare c) {
		setRank(R.id.pp_compare_my_rank, c.getMyRanking());
		setRank(R.id.pp_compare_frnd_rank, c.getFriendRanking());
		((TextView) findViewById(R.id.pp_compare_total_players)).setText(
				getString(R.string.pp_player_count_with_format, c.getTotalRankers()));

		List<Achievement> mine = c.getMyAchievements();
		List<Achievement> friends = c.getFriendAchievements();
		ViewGroup table = (ViewGroup) findViewById(R.id.pp_compare_achievment_list);
		table.removeAllViews();
		int myCount = 0, frndCount = 0, myPoint = 0, frndPoint = 0;
		// The friend's list is matched to the member's by index. A friend entry past the end
		// counts as not done, and the friend's points use the member's achievement point values.
		for (int i = 0; i < mine.size(); i++) {
			Achievement a = mine.get(i);
			boolean me = a.getStatus() == Achievement.Status.DONE;
			boolean frnd = i < friends.size() && friends.get(i).getStatus() == Achievement.Status.DONE;
			if (me) {
				myCount++;
				myPoint += a.getPoint();
			}
			if (frnd) {
				frndCount++;
				frndPoint += a.getPoint();
			}
			View row = getLayoutInflater().inflate(R.layout.pp_row_compare_achv, table, false);
			((TextView) row.findViewById(R.id.pp_name)).setText(a.getTitle());
			((TextView) row.findViewById(R.id.pp_point)).setText(String.valueOf(a.getPoint()));
			row.findViewById(R.id.pp_achv_check_me).setVisibility(me ? View.VISIBLE : View.INVISIBLE);
			row.findViewById(R.id.pp_achv_check_frnd).setVisibility(frnd ? View.VISIBLE : View.INVISIBLE);
			table.addView(row);
		}
		setText(R.id.pp_compare_my_achv_count, R.string.pp_achv_count, myCount, mine.size());
		// Both counts are out of the member's list size, because the table rows come from that
		// list.
		setText(R.id.pp_compare_frnd_achv_count, R.string.pp_achv_count, frndCount, mine.size());
		setText(R.id.pp_compare_my_achv_point, R.string.pp_npoints, myPoint);
		setText(R.id.pp_compare_frnd_achv_point, R.string.pp_npoints, frndPoint);

		// Example: ranks 3 and 7 give 1, so the member is ahead; ranks 0 and 5 give -1; equal
		// ranks fall back to points, so 120 against 80 gives 40, also ahead.
		int ahead = compare(c.getMyRanking(), c.getFriendRanking(), myPoint, frndPoint);
		setText(R.id.pp_compare_table_profile_header_tv, ahead > 0 ? R.string.pp_compare_msg_win
				: ahead < 0 ? R.string.pp_compare_msg_lose : R.string.pp_compare_msg_fair, friendName);
		// to the friend, who is ahead reads the other way round, with the member's nickname
		message = getString(R.string.pp_compare_msg_rank, getTitle(), shown(R.id.pp_compare_my_rank),
				shown(R.id.pp_compare_frnd_rank)) + "\n"
				+ getString(R.string.pp_compare_msg_achv, shown(R.id.pp_compare_my_achv_count),
						shown(R.id.pp_compare_my_achv_point), shown(R.id.pp_compare_frnd_achv_count),
						shown(R.id.pp_compare_frnd_achv_point)) + "\n"
				+ getString(ahead > 0 ? R.string.pp_compare_msg_lose : ahead < 0 ? R.string.pp_compare_msg_win
						: R.string.pp_compare_msg_fair, PPCore.getInstance().getLoginMember().getNickname());
	}

	/**
	 * Positive when the member is ahead: a rank beats no rank and a smaller rank beats a larger
	 * one; without ranks to tell them apart, the achievement points decide.
	 */
	static int compare(long myRank, long frndRank, int myPoint, int frndPoint) {
		// Equal ranks, including both unranked, skip straight to the points.
		if (myRank != frndRank) {
			if (frndRank <= 0)
				return 1;
			if (myRank <= 0)
				return -1;
			return myRank < frndRank ? 1 : -1;
		}
		// Zero means a tie and selects the fair message.
		return myPoint - frndPoint;
	}

	private void setRank(int viewId, long rank) {
		TextView tv = (TextView) findViewById(viewId);
		// A rank of zero or below counts as no rank.
		if (rank > 0)
			tv.setText(rank + getString(R.string.pp_rank));
		else
			tv.setText(R.string.pp_rank_not_exist_compare);
	}

	/**
	 * Reads back text already set, so setCompare must fill these views before it builds the
	 * message.
	 */
	private CharSequence shown(int viewId) {
		return ((TextView) findViewById(viewId)).getText();
	}

	private void setText(int viewId, int resId, Object... args) {
		((TextView) findViewById(viewId)).setText(getString(resId, args));
	}
}
