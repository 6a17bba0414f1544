/*
 * Walks from the leaderboard's share footer to PPPostOnSns. Picking the share dialog's second item
 * starts the post screen with a CONTENT extra, and the test opens that screen with the same
 * intent. It checks the length limit, posts, and expects the delegate's onPostToSns to get TWT.
 * The delegate writes into a one-element array because the anonymous class can only capture
 * effectively final locals.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brareno.core.model.SnsService;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sharing my rank posts the leaderboard's text to Twitter and tells the delegate. */
public class PPPostOnSnsTest extends ScreenTestBase {
	@Test
	public void shareRankOnTwitter() throws Exception {
		login();
		final SnsService[] told = new SnsService[1];
		PPImpl.getInstance().setDelegate(new PPDelegateImpl() {
			@Override
			public void onPostToSns(SnsService svc) {
				told[0] = svc;
			}
		});
		PPLeaderBoard lb = open(PPLeaderBoard.class, new Intent().putExtra("APP_ID", 101L).putExtra("BOARD_SRL", 1L));
		lb.findViewById(R.id.pp_lb_footer_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent i = next(lb);
		String content = i.getStringExtra("CONTENT");
		assertTrue(content, content.contains("Sprint 2012"));

		final PPPostOnSns post = open(PPPostOnSns.class, i);
		EditText edit = (EditText) post.findViewById(R.id.pp_post_sns_edit);
		assertEquals(content, edit.getText().toString());
		// A 141-character text is expected to disable confirm; putting the shared content back
		// re-enables it before the tap.
		edit.setText(new String(new char[141]).replace('\0', 'x'));
		assertFalse(post.findViewById(R.id.pp_btn_confirm).isEnabled());
		edit.setText(content);
		post.findViewById(R.id.pp_btn_confirm).performClick();
		await(() -> post.isFinishing());
		assertEquals(SnsService.TWT, told[0]);
	}
}
