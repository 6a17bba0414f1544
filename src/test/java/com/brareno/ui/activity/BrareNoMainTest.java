package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.ui.PPImpl;
import com.brareno.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 17: PPImpl.openDashboard shows the Me tab with the member's games; a game opens PPGameInfo. */
public class BrareNoMainTest extends ScreenTestBase {
	@Test
	public void meTabListsGames() throws Exception {
		login();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PPImpl.getInstance().openDashboard(game);
		Intent i = next(game);
		assertEquals(BrareNoMain.TabId.Me, i.getSerializableExtra("TAB"));
		BrareNoMain main = open(BrareNoMain.class, i);
		assertEquals("Player", ((TextView) main.findViewById(R.id.pp_name)).getText().toString());
		assertEquals("2 games", ((TextView) main.findViewById(R.id.pp_main_me_own_games)).getText().toString());

		click((ListView) main.findViewById(R.id.pp_main_me_games), 1);
		Intent info = next(main);
		assertEquals(PPGameInfo.class.getName(), info.getComponent().getClassName());
		assertEquals(102L, info.getLongExtra("APP_ID", 0));
		assertEquals("Rowing Cup", info.getStringExtra("APP_TITLE"));
	}
}
