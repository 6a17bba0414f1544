/*
 * Checks that the default delegate queues banner toasts. A login welcome shows at once.
 * Achievement banners posted while it is on screen wait their turn, then show one after another as
 * each two seconds of main-looper time pass. A banner posted when nothing is showing appears
 * immediately. The test drives shared singletons, so it first resets the delegate and drains the
 * toast queue.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.PPConfig;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.Member;
import com.brareno.ui.internal.ExtendedToastQueueHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PPDelegateImplTest {

	/**
	 * Reads the banner text from the custom layout's welcome text view, not from the toast's own
	 * text, so it only works for toasts built with that view.
	 */
	private static String shown() {
		Toast t = ShadowToast.getLatestToast();
		return ((TextView) t.getView().findViewById(R.id.pp_noti_welcome_text)).getText().toString();
	}

	private static Achievement achievement(String title, String status) throws Exception {
		return Achievement.fromJson(new JSONObject().put("title", title).put("status", status));
	}

	@Test
	public void achievementsWaitForTheWelcomeToastThenShowOneAfterAnother() throws Exception {
		PPImpl.getInstance().init(RuntimeEnvironment.getApplication(), new PPConfig());
		// Removes any delegate a previous test installed, so the one read back next is the
		// fallback this test is about.
		PPImpl.getInstance().setDelegate(null);
		PPDelegate delegate = PPImpl.getInstance().getDelegate();
		// Empties the queue so the asserted order starts with this test's own toasts.
		while (ExtendedToastQueueHelper.getInstance().pollToast(2) != null) {
			// banners another test left waiting
		}

		delegate.onLogin(Member.fromJson(new JSONObject().put("memberId", 2).put("nickname", "Mina")));
		assertEquals("Welcome, Mina!", shown());

		delegate.onPostAchievementStatus(achievement("First run", "DONE"));
		delegate.onPostAchievementStatus(achievement("Gold", "UNLOCK"));
		// Both achievements were only queued: the welcome toast is still the only one shown.
		assertEquals(1, ShadowToast.shownToastCount());

		// Each two-second idle lets the current banner expire and the next queued one appear;
		// after the third idle, all three toasts have been shown and the queue is empty.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("Achievement completed: First run", shown());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("Achievement unlocked: Gold", shown());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(3, ShadowToast.shownToastCount());

		// Nothing on screen any more: the next one shows at once.
		delegate.onPostAchievementStatus(achievement("Silver", "DONE"));
		assertEquals("Achievement completed: Silver", shown());
	}
}
