/*
 * Covers the ranking screen for board 1 of app 101. Logged in, it shows global and friend rankings
 * and a footer with the player's place and score. The first period tab reloads with that period's
 * data. Submitted scores show a banner and change the player's place. Logged out, only the global
 * ranking appears and the footer is hidden.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.ui.PPImpl;
import com.brareno.ui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** PPLeaderBoard shows global and friend rankings and my rank; a period tab reloads them. */
public class PPLeaderBoardTest extends ScreenTestBase {
	/**
	 * Shared by all tests, so none may add extras to it.
	 */
	static final Intent BOARD = new Intent().putExtra("APP_ID", 101L).putExtra("BOARD_SRL", 1L);

	static String text(PPLeaderBoard lb, int id) {
		return ((TextView) lb.findViewById(id)).getText().toString();
	}

	@Test
	public void rankingsOfMyAreaAndPeriodTab() throws Exception {
		login();
		final PPLeaderBoard lb = open(PPLeaderBoard.class, BOARD);
		// weekly board of "Seoul": Mina 9850, Player 8700, both friends
		assertEquals("Global ranking (2 players)", text(lb, R.id.pp_lb_rank_txt_total));
		assertEquals("Friend ranking (2 players)", text(lb, R.id.pp_lb_rank_txt_frnd));
		PPLeaderBoard.PPLB first = (PPLeaderBoard.PPLB) ((ListView) lb.findViewById(R.id.pp_lb_rank_total_list))
				.getItemAtPosition(0);
		assertEquals("Mina", first.getTopString());
		// The footer puts place and score on two lines, and the score has a grouping separator:
		// 8700 shows as 8,700.
		assertEquals("2 place\n8,700 pts", text(lb, R.id.pp_lb_footer_rank));

		Button daily = (Button) ((ViewGroup) lb.findViewById(R.id.pp_lb_event_tab)).getChildAt(0);
		assertEquals("Daily", daily.getText().toString());
		daily.performClick();
		// The reload is asynchronous, so the test waits on the header; the daily board has one
		// player, the logged-in one, with 2,900 points.
		await(() -> text(lb, R.id.pp_lb_rank_txt_total).equals("Global ranking (1 player)"));
		assertEquals("Friend ranking (1 player)", text(lb, R.id.pp_lb_rank_txt_frnd));
		assertEquals("1 place\n2,900 pts", text(lb, R.id.pp_lb_footer_rank));
	}

	@Test
	public void postedScoresShowTheScoreBannerAndTheNewRanking() throws Exception {
		login();
		PPImpl.getInstance().submitScore(1, 9900);
		// Each submit shows a banner, so two submits give two toasts; the lower 9000 does not
		// replace 9900, as the footer below shows.
		PPImpl.getInstance().submitScore(1, 9000);
		await(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Your score has been registered.", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.pp_noti_welcome_text)).getText().toString());

		PPLeaderBoard lb = open(PPLeaderBoard.class, BOARD);
		// 9900 beats Mina's 9850, so the player moves from 2nd to 1st place and tops the friend
		// ranking.
		assertEquals("1 place\n9,900 pts", text(lb, R.id.pp_lb_footer_rank));
		assertEquals("Player", ((PPLeaderBoard.PPLB) ((ListView) lb.findViewById(R.id.pp_lb_rank_friend_list))
				.getItemAtPosition(0)).getTopString());
	}

	@Test
	public void loggedOutShowsGlobalOnly() throws Exception {
		final PPLeaderBoard lb = open(PPLeaderBoard.class, BOARD);
		assertEquals("Global ranking (5 players)", text(lb, R.id.pp_lb_rank_txt_total));
		// Logged out, the friend list is empty and the footer is gone.
		assertEquals(0, ((ListView) lb.findViewById(R.id.pp_lb_rank_friend_list)).getCount());
		assertEquals(View.GONE, lb.findViewById(R.id.pp_title_screen_footer).getVisibility());

		((ViewGroup) lb.findViewById(R.id.pp_lb_event_tab)).getChildAt(0).performClick(); // Daily
		// Waits only until the header changes, since the guest daily count is not asserted; the
		// global list must still be visible.
		await(() -> !text(lb, R.id.pp_lb_rank_txt_total).equals("Global ranking (5 players)"));
		assertEquals(View.VISIBLE, lb.findViewById(R.id.pp_lb_rank_total_list).getVisibility());
	}
}
