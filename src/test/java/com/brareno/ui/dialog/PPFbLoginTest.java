/*
 * Logs in through PPFbLogin's connection dialog. The test waits for the web view to load the
 * platform's page and fetches that URL itself without following redirects to read the Location
 * header. It then hands the callback URL to the web view client, as a browser navigation would.
 * The activity is expected to finish with RESULT_OK and FB.
 */
package com.brareno.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.brareno.core.model.SnsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

public class PPFbLoginTest extends SnsLoginTestBase {

	@Test
	public void externLoginFollowsTheOAuthPageRedirectAndLogsInWithItsToken() throws Exception {
		final PPFbLogin fb = Robolectric.buildActivity(PPFbLogin.class, new Intent().putExtra("SNS_LOGIN_REGISTER", "login")).setup().get();
		final PPSNSConnDialog dlg = (PPSNSConnDialog) ShadowDialog.getLatestDialog();
		await(() -> shadowOf(dlg.webView).getLastLoadedUrl() != null);

		// the platform's page answers with a redirect, as a browser would follow it
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(dlg.webView).getLastLoadedUrl()).openConnection();
		// Redirects are not followed so the callback URL can be read from the Location header.
		c.setInstanceFollowRedirects(false);
		String callback = c.getHeaderField("Location");
		assertTrue(callback, callback.startsWith("brareno://facebook?access_token="));
		WebView web = dlg.webView;
		// True means the client takes over the callback URL itself instead of letting the web view
		// load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		await(fb::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(fb).getResultCode());
		assertEquals(SnsService.FB, shadowOf(fb).getResultIntent().getSerializableExtra("SNS"));
	}
}
