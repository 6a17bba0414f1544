/*
 * Opens the game info screen for app 101 and checks the member's achievement counts, global rank
 * and top ratio. It then picks the second option of the find-friend sheet and expects PPSnsFriend
 * with that service.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brareno.core.model.SnsService;
import com.brareno.ui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** PPGameInfo through PPGameInfoController: the member in the game, and its find-friend sheet. */
public class PPGameInfoTest extends ScreenTestBase {
	@Test
	public void showsMemberInGameAndFindsFriends() throws Exception {
		login();
		PPGameInfo info = open(PPGameInfo.class, new Intent().putExtra("APP_ID", 101L).putExtra("APP_TITLE", "Sprint 2012"));
		assertEquals("1", text(info, R.id.pp_main_game_achv_done));
		assertEquals("3", text(info, R.id.pp_main_game_achv_all));
		assertEquals("Rank 2 of 5 players", text(info, R.id.pp_main_game_rank_global));
		// Rank 2 of 5 players gives 2 / 5 = 40%.
		assertEquals("Top 40%", text(info, R.id.pp_main_game_rank_ratio));

		info.findViewById(R.id.pp_main_game_frnd_search).performClick();
		// Item index 1 of the sheet selects the TWT service, as the extra checked below shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent i = next(info);
		assertEquals(PPSnsFriend.class.getName(), i.getComponent().getClassName());
		assertEquals(SnsService.TWT, i.getSerializableExtra("SNS"));
	}

	static String text(android.app.Activity a, int id) {
		// Same helper as in PPCompareFriendTest, kept local to this class.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
