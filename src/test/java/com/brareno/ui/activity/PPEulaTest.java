/*
 * Checks that showEula starts PPEula with the link item's long title as the window title. The page
 * it loads is the configured server URL followed by the item's URL string.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.UIHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

/** UIHelper.showEula: the terms page is loaded from the platform server under the long title. */
public class PPEulaTest extends ScreenTestBase {
	@Test
	public void loadsTermsFromServer() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		UIHelper.showEula(act, new EulaLinkItem(R.string.pp_eula_loc, R.string.pp_eula_loc_long, R.string.pp_eula_loc_url));
		PPEula eula = open(PPEula.class, next(act));
		assertEquals(act.getString(R.string.pp_eula_loc_long), eula.getTitle().toString());
		// getLastLoadedUrl records the WebView's latest load call, so this proves the request was
		// made, not that the page rendered.
		assertEquals(PPCore.getInstance().getConfig().serverUrl + act.getString(R.string.pp_eula_loc_url),
				shadowOf((WebView) eula.findViewById(R.id.pp_eula_webview)).getLastLoadedUrl());
	}
}
