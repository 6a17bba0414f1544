/*
 * Loads the terms page for the EulaLinkItem passed in the intent into a WebView, titled with the
 * item's long title, from a URL made of the server address plus the item's path string.
 */
package com.brareno.ui.activity;

import android.webkit.WebView;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.EulaLinkItem;

/**
 * Shows the terms page of the "EULA" link item under its long title.
 */
public class PPEula extends PPTitleActivity {
	@Override
	void init() {
		EulaLinkItem item = (EulaLinkItem) getIntent().getSerializableExtra("EULA");
		setTitle(getString(item.getLongTitleResId()));
		// The URL strings are paths on the platform server.
		((WebView) findViewById(R.id.pp_eula_webview)).loadUrl(PPCore.getInstance().getConfig().serverUrl
				+ getString(item.getUrlResId()));
		stopLoadingSplash();
	}

	@Override
	int getContentId() {
		return R.layout.pp_eula;
	}

	@Override
	protected void reloadData() {
		// Reloading repeats init, so the intent is read again and the page loads again.
		init();
	}
}
