/*
 * Checks the round trip between PPLeaderBoard and PPSelectDistrict. The location button starts the
 * picker for a result with the board's default county. The picker marks the current entry and
 * returns the tapped District, and that result is handed back to the leaderboard through
 * receiveResult. The last await waits for the leaderboard to reload and put the chosen name on its
 * button.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.brareno.core.model.District;
import com.brareno.ui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The leaderboard's area button opens PPSelectDistrict; the chosen "county" narrows the board. */
public class PPSelectDistrictTest extends ScreenTestBase {
	@Test
	public void chosenDistrictGoesBackToLeaderBoard() throws Exception {
		login();
		PPLeaderBoard lb = open(PPLeaderBoard.class, new Intent().putExtra("APP_ID", 101L).putExtra("BOARD_SRL", 1L));
		final Button location = (Button) lb.findViewById(R.id.selectedlocation);
		location.performClick();

		ShadowActivity.IntentForResult req = shadowOf(lb).getNextStartedActivityForResult();
		// The picker is started with the leaderboard's default county,
		// PPLeaderBoard.countyCdDefault.
		assertEquals(PPLeaderBoard.countyCdDefault, req.intent.getIntExtra("county_srl", 0));
		PPSelectDistrict sel = open(PPSelectDistrict.class, req.intent);
		assertTrue(sel.findViewById(R.id.pp_select_dist_curr).isSelected());
		ListView lv = (ListView) sel.findViewById(R.id.pp_select_dist_list);
		assertEquals("Busan Haeundae", lv.getItemAtPosition(3));
		click(lv, 3);

		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
		Intent data = shadowOf(sel).getResultIntent();
		// The tapped row is expected to come back as a Parcelable District with county serial 21.
		assertEquals(21L, ((District) data.getParcelableExtra("county")).getCountySrl());
		shadowOf(lb).receiveResult(req.intent, Activity.RESULT_OK, data);
		await(() -> location.getText().toString().contains("Busan Haeundae"));
	}
}
