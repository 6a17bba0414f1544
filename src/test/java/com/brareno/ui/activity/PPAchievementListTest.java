package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.ui.PPImpl;
import com.brareno.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 17: PPImpl.openAchievement lists the app's achievements and counts what the member has done. */
public class PPAchievementListTest extends ScreenTestBase {
	@Test
	public void countsDoneAchievements() throws Exception {
		login();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PPImpl.getInstance().openAchievement(game);
		PPAchievementList list = open(PPAchievementList.class, next(game));
		assertEquals(3, ((ListView) list.findViewById(R.id.pp_achvs)).getCount());
		assertEquals("1 of 3 done, 10 of 90 points",
				((TextView) list.findViewById(R.id.pp_achv_info_achieved_count)).getText().toString());
	}
}
