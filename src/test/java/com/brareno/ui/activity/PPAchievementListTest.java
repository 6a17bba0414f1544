/*
 * Verifies the achievement list's summary line and how posting changes it. Posting achievement 2
 * as done moves the summary from 1 of 3 and 10 points to 2 of 3 and 40 points, so that achievement
 * is worth 30. Posting unknown id 99 reports a failure to the delegate with that same id.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.model.Achievement;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** PPImpl.openAchievement lists the app's achievements and counts what the member has done. */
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

	@Test
	public void postedAchievementShowsItsBannerAndCountsInTheList() throws Exception {
		login();
		final long[] failed = new long[1];
		// The delegate only records the failed id, so the test can wait for the failure callback.
		PPImpl.getInstance().setDelegate(new PPDelegateImpl() {
			@Override
			public void onPostAchievementStatusFail(long achvSrl, Throwable t) {
				failed[0] = achvSrl;
			}
		});
		PPImpl.getInstance().postAchievementStatus(2, Achievement.Status.DONE);
		// The banner appears asynchronously; await polls until the first toast is counted.
		await(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Achievement completed: Record Breaker", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.pp_noti_welcome_text)).getText().toString());
		PPImpl.getInstance().postAchievementStatus(99, Achievement.Status.DONE);
		// The failure arrives asynchronously; matching 99 also shows the id is passed through
		// unchanged.
		await(() -> failed[0] == 99);

		// A new list is opened after the posts, so its counts reflect both posts.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PPImpl.getInstance().openAchievement(game);
		PPAchievementList list = open(PPAchievementList.class, next(game));
		assertEquals("2 of 3 done, 40 of 90 points",
				((TextView) list.findViewById(R.id.pp_achv_info_achieved_count)).getText().toString());
	}
}
