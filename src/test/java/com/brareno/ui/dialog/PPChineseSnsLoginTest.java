/*
 * Runs the WEIBO login through PPChineseSnsLogin with a member logged in. A normal run ends with
 * RESULT_OK. A run whose request token is replaced after it arrives ends with RESULT_CANCELED.
 * Both runs return WEIBO in the SNS extra. OAuthConstant is one shared instance, so the second
 * test first clears its request token to tell when a new one arrives.
 */
package com.brareno.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.model.SnsService;

import org.junit.Test;
import org.robolectric.Robolectric;

import weibo4android.OAuthConstant;
import weibo4android.http.RequestToken;

public class PPChineseSnsLoginTest extends SnsLoginTestBase {

	@Test
	public void weiboGoesThroughTheOAuthDialogAndRegistersItsToken() throws Exception {
		final PPChineseSnsLogin weibo = Robolectric.buildActivity(PPChineseSnsLogin.class, new Intent().putExtra("SNS", "WEIBO")).setup().get();
		await(weibo::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(weibo).getResultCode());
		assertEquals(SnsService.WEIBO, shadowOf(weibo).getResultIntent().getSerializableExtra("SNS"));
	}

	@Test
	public void aRefusedWeiboVerifierEndsTheLoginAsCanceled() throws Exception {
		OAuthConstant.getInstance().setRequestToken(null);
		// Only create() is run, leaving the looper idle, so the loop below can swap the token
		// before the page is handled.
		final PPChineseSnsLogin weibo = Robolectric.buildActivity(PPChineseSnsLogin.class, new Intent().putExtra("SNS", "WEIBO")).create().get();
		// the request token arrives off the main thread; its page is shown only once the looper runs
		for (int n = 0; n < 2000 && OAuthConstant.getInstance().getRequestToken() == null; n++) {
			Thread.sleep(10);
		}
		// the service no longer knows the verifier that its page gave
		OAuthConstant.getInstance().setRequestToken(new RequestToken("t", "s", "brareno://weibo", "other"));
		await(weibo::isFinishing);

		assertEquals(Activity.RESULT_CANCELED, shadowOf(weibo).getResultCode());
		assertEquals(SnsService.WEIBO, shadowOf(weibo).getResultIntent().getSerializableExtra("SNS"));
	}
}
