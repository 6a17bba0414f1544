/*
 * Runs without login: openLeaderboard lists the app's two boards, and tapping the second passes
 * its LeaderboardMenu and the configured app id to PPLeaderBoard.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.brareno.core.model.LeaderboardMenu;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** PPImpl.openLeaderboard(Activity) lists the app's boards; a board opens PPLeaderBoard. */
public class PPLeaderBoardMainTest extends ScreenTestBase {
	@Test
	public void boardOpensLeaderBoard() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PPImpl.getInstance().openLeaderboard(game);
		PPLeaderBoardMain list = open(PPLeaderBoardMain.class, next(game));

		ListView lv = (ListView) list.findViewById(R.id.boardlist);
		assertEquals(2, lv.getCount());
		// Items are board titles; position 1 is the second board, with serial 2.
		assertEquals("Relay", lv.getItemAtPosition(1));
		click(lv, 1);

		Intent i = next(list);
		assertEquals(PPLeaderBoard.class.getName(), i.getComponent().getClassName());
		// The board travels as a serializable object, so its serial is read back from it.
		assertEquals(2L, ((LeaderboardMenu) i.getSerializableExtra("BOARD")).getBoardSrl());
		assertEquals(101L, i.getLongExtra("APP_ID", 0));
	}
}
