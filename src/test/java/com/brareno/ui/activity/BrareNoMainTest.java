/*
 * Each screen the dashboard asks for is checked through the intent it starts; only the dashboard
 * itself is built from its intent with open. The game info intent must carry the tapped game's id
 * and title, and the tab bar buttons must start the friends and message screens in order.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.ui.PPImpl;
import com.brareno.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * PPImpl.openDashboard shows the Me tab with the member's games; a game opens
 * PPGameInfo; the tab bar's Friend and Etc buttons open PPFriendsFriends and PPMessageMain.
 */
public class BrareNoMainTest extends ScreenTestBase {
	@Test
	public void meTabListsGames() throws Exception {
		login();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PPImpl.getInstance().openDashboard(game);
		Intent i = next(game);
		// The tab travels as a serializable extra, so this compares the enum value itself.
		assertEquals(BrareNoMain.TabId.Me, i.getSerializableExtra("TAB"));
		BrareNoMain main = open(BrareNoMain.class, i);
		assertEquals("Player", ((TextView) main.findViewById(R.id.pp_name)).getText().toString());
		assertEquals("2 games", ((TextView) main.findViewById(R.id.pp_main_me_own_games)).getText().toString());

		// Row 1 is the member's second game; app id 102 and its title come from the local server's
		// data for this member.
		click((ListView) main.findViewById(R.id.pp_main_me_games), 1);
		Intent info = next(main);
		assertEquals(PPGameInfo.class.getName(), info.getComponent().getClassName());
		assertEquals(102L, info.getLongExtra("APP_ID", 0));
		assertEquals("Rowing Cup", info.getStringExtra("APP_TITLE"));

		ViewGroup bar = (ViewGroup) main.findViewById(R.id.pp_title_screen_footer);
		// The bar must be shown with its first button selected, matching the Me tab the screen
		// opened on.
		assertTrue(bar.isShown() && bar.getChildAt(0).isSelected());
		// Each click starts a screen, and next takes that intent off the queue so the following
		// check sees the next one.
		bar.getChildAt(1).performClick();
		assertEquals(PPFriendsFriends.class.getName(), next(main).getComponent().getClassName());
		bar.getChildAt(2).performClick();
		assertEquals(PPMessageMain.class.getName(), next(main).getComponent().getClassName());
	}
}
